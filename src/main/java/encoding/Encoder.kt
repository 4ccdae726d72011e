package encoding

import events.Payload

/** Encodes a payload's extras as message data, "name=value" pairs joined by '&'. */
class Encoder {
    fun decorate(payload: Payload?) = payload?.extras.orEmpty().entries.joinToString("&")
}
