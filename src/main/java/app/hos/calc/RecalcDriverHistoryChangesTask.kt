package app.hos.calc

import org.joda.time.DateTime
import kotlin.jvm.internal.Ref

/**
 * Task that recalculates driver logs on history changes.
 *
 * @property logs Current driver logs
 * @property timeRef Reference to time for recalculations
 */
@Suppress("UNCHECKED_CAST")
internal class RecalcDriverHistoryChangesTask(
    private val manager: HosAlgUpdateManagerImpl,
    private val logs: ArrayList<*>,
    private val timeRef: Ref.ObjectRef<DateTime>
) {
    suspend operator fun invoke() {
        // The time is read from the shared reference when the task runs, not when it is created,
        // so later assignments are seen.
        val time = timeRef.element
        manager.processHistory(logs as ArrayList<ULog>, time)
    }
}
