package app.hos.calc

import org.joda.time.DateTime

/**
 * Task that recomputes HOS algorithm rules and recalculates violations.
 *
 * Updates algorithm instance, recalculates HOS algorithm state,
 * processes history, posts updated algorithm state and sends the
 * driver status when the event type changed.
 *
 * @property logs Current driver logs
 * @property time Reference time for recalculations
 */
@Suppress("UNCHECKED_CAST")
internal class RecomputeRulesTask(
    private val manager: HosAlgUpdateManagerImpl,
    private val logs: List<*>,
    private val time: DateTime
) {
    suspend operator fun invoke() {
        val country = manager.getUserSession().getSettings().getCountry()
        val newAlg = manager.getDriverCalc().createAlgorithm(
            country,
            logs as List<ULog>
        )
        // The new algorithm is installed before the suppression check, so it replaces the old one
        // even when recalculation is skipped.
        manager.setHosAlgorithm(newAlg)

        val userSession = manager.getUserSession()
        if (!userSession.isUpdatesSuppressed()) {
            manager.recalculate(
                manager.getAlgorithm(),
                manager.getDailyCache(),
                time
            )
            manager.getHistoryCalc().processHistory(
                logs as List<ULog>,
                time
            )
        }
        // Posted whether or not updates are suppressed, so a skipped recalculation still publishes
        // the new algorithm.
        manager.postAlgorithm(manager.getAlgorithm())
        // Statuses are sent only when the event type changes; the stored type is updated before
        // sending.
        if (manager.getEventType() != manager.getAlgorithm().getCurrentStatus().getEventType()) {
            manager.setEventType(manager.getAlgorithm().getCurrentStatus().getEventType())
            manager.getDriverStatusSender()
                .sendDriverStatuses(listOf(manager.getUserSession()), true, true)
        }
    }
}
