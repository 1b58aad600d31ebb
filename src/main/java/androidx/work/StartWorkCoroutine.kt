/*
 * Runs the worker's doWork and completes its future with the result or the thrown error.
 */
package androidx.work

private class StartWorkCoroutine(
    private val worker: CoroutineWorker
) {

    suspend operator fun invoke() {
        try {
            val result = worker.doWork()
            worker.future.set(result)
        } catch (t: Throwable) {
            worker.future.setException(t)
        }
    }
}
