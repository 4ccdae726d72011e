// Stand-in for Firebase Cloud Messaging's client: it only keeps the auto-init flag, in memory.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val e = AutoInit()

    fun i(enabled: Boolean) {
        e.enabled = enabled
    }

    class AutoInit {
        var enabled = true

        fun b() = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        fun c() = instance
    }
}
