package webview

import channels.Messenger

class ViewBridge(val api: Api)

class Api(val registrar: Registrar)

class Registrar(val messenger: Messenger) {
    private val codec = Codec()

    fun codec() = codec
}

/** Encodes a channel's messages; they stay in this process, so the list is handed on as a copy. */
class Codec {
    fun encode(message: List<Any?>): List<Any?> = message.toList()
}

/** What a forwarded call does with its reply, by kind; kind 3 expects no answer and only keeps the reply. */
class Callback(val kind: Int) {
    var reply: Any? = null
        private set

    fun onReply(reply: Any?) {
        when (kind) {
            3 -> this.reply = reply
        }
    }
}

/** The reply handler of a channel send, by kind; kinds 6 and 7 hand the reply on to the callback. */
class Listener(val kind: Int, val callback: Callback) {
    fun reply(reply: Any?) {
        when (kind) {
            6, 7 -> callback.onReply(reply)
        }
    }
}
