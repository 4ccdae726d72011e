package dispatch

import java.util.concurrent.Executor

/** Runs enqueued jobs on its executor, by default on the calling thread. */
class Dispatcher(private val executor: Executor = Executor { it.run() }) {
    fun enqueue(job: Runnable) = executor.execute(job)
}
