package async

import java.util.concurrent.Future

object Json {
    fun await(task: Future<*>): Any? = task.get()
}
