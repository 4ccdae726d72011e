package connection

import android.graphics.Bitmap
import core.Handle
import core.Request
import jobs.Job
import lists.DataSource

/** Takes frames; the caller hands it in. */
interface Sink {
    fun onFrame(bitmap: Bitmap?, timestamp: Handle?)
}

class Model(val holder: Holder)

class Holder(val state: ConnectionState)

class Result(val code: Int)

class ConnectionState(val worker: Worker, val scheduler: Scheduler) {
    var stage = 0
    var pendingRequest: Request? = null
    var pendingJob: Job? = null
    var result: Result? = null

    companion object {
        /** The state last published, for whoever watches the connection. */
        @Volatile
        var published: ConnectionState? = null

        fun publish(state: ConnectionState) {
            published = state
        }
    }
}

class Worker(val source: DataSource) {
    var state = 0

    fun reset() {
        source.store(emptyList<Any>())
        state = 0
    }
}

/** Holds tasks by delay until process runs them, shortest delay first. */
class Scheduler {
    private val tasks = ArrayList<Pair<Long, Runnable>>()

    fun schedule(delay: Long, task: Runnable) {
        tasks.add(delay to task)
    }

    fun process() {
        val due = tasks.sortedBy { it.first }
        tasks.clear()
        due.forEach { it.second.run() }
    }
}
