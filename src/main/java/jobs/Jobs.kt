package jobs

import core.Handle
import core.Request

class Job(val request: Request?, val handle: Handle?)

/** Keeps the submitted jobs for running. */
class Runner {
    val jobs = ArrayList<Job>()

    fun submit(job: Job) {
        jobs.add(job)
    }
}

class RunnerHost(val handle: Handle?)
