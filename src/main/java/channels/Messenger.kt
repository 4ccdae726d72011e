package channels

import webview.Listener

/** The host's message transport: delivers a message on a channel and hands the answer to reply. */
interface Messenger {
    fun send(channel: String, message: Any?, reply: Listener)
}
