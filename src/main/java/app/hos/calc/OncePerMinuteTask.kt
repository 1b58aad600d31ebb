package app.hos.calc

/**
 * Task that runs once per minute.
 *
 * Performs the periodic check and status sending.
 */
internal class OncePerMinuteTask(
    private val manager: HosAlgUpdateManagerImpl
) {
    suspend operator fun invoke() {
        val userSession = manager.getUserSession()
        // Both the violation check and the status send are skipped while updates are suppressed or
        // the rule is disabled.
        if (!userSession.isUpdatesSuppressed() && manager.isRuleEnabled()) {
            manager.triggerCheckViolations()
            // third argument left at its default value
            manager.getDriverStatusSender().sendDriverStatuses(
                listOf(userSession),
                false
            )
        }
    }
}
