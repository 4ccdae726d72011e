package transport

import dispatch.Dispatcher
import encoding.Encoder
import events.Event
import java.util.logging.Logger

/** Sends events to the backends registered by name, through its executor; delivered holds what was sent. */
class Backend(val registry: Map<String, Encoder>, val executor: Dispatcher) {
    val delivered = ArrayList<Pair<Event, Any?>>()

    companion object {
        val logger: Logger = Logger.getLogger(Backend::class.java.name)
    }
}
