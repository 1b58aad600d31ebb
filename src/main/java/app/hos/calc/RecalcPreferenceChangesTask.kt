package app.hos.calc

import org.joda.time.DateTime

/**
 * Task that recalculates driver logs on preference changes.
 *
 * @property logs Current driver logs
 * @property time Reference time for recalculations
 */
@Suppress("UNCHECKED_CAST")
internal class RecalcPreferenceChangesTask(
    private val manager: HosAlgUpdateManagerImpl,
    private val logs: ArrayList<*>,
    private val time: DateTime
) {
    suspend operator fun invoke() {
        // Unlike the daily and history tasks, the time here is fixed when the task is constructed.
        manager.processHistory(logs as ArrayList<ULog>, time)
    }
}
