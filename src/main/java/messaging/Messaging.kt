package messaging

import android.content.Intent
import channels.Messenger
import java.util.concurrent.Executor
import webview.Codec
import webview.Listener

/** A named channel that sends messages encoded with its codec over the host's Messenger. */
class MessageChannel(private val messenger: Messenger, val name: String, private val codec: Codec, taskQueue: Executor?) {
    fun send(message: List<Any?>, listener: Listener) = messenger.send(name, codec.encode(message), listener)
}

/** The app's receiver. */
interface Receiver {
    fun onReceive(intent: Intent?)
}
