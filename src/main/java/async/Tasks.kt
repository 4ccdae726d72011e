/*
 * Waits on the calling thread for a future and returns its result.
 */
package async

import java.util.concurrent.Future

object Tasks {
    fun await(task: Future<*>): Any? = task.get()
}
