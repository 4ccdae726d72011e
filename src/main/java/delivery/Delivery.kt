package delivery

import events.Event
import transport.Backend

/** A job chosen by kind; kind 1 hands the event and its data to the backend. */
class Delivery(val backend: Backend, val event: Event, val data: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> backend.delivered.add(event to data)
        }
    }
}
