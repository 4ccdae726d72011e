package example

import app.tasks.DispatchTask
import dispatch.Dispatcher
import encoding.Encoder
import events.Event
import events.Payload
import options.Options
import transport.Backend

/** Plays the caller: sends one event to a registered backend and one to an unknown one. */
fun main() {
    val backend = Backend(mapOf("cct" to Encoder()), Dispatcher())
    for (name in listOf("cct", "unknown")) {
        DispatchTask(backend, Event(name), Options(emptyMap()), Payload(mapOf("id" to 1, "type" to "open"))).run()
    }
    backend.delivered.forEach { (event, data) -> println("delivered to ${event.backendName}: $data") }
}
