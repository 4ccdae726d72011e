package work

import connection.ConnectionState
import connection.Result

/** The callback a scheduler runs, by kind; kind 9 records the handled result on the state. */
class Task(val state: ConnectionState, val result: Result, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            9 -> state.result = result
        }
    }
}
