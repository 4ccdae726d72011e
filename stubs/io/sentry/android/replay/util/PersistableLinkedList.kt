// Stand-in for Sentry's persisted replay list (crash reporting): keeps what its call was handed.
package io.sentry.android.replay.util

import io.sentry.ReplayRecording
import io.sentry.android.replay.ReplayCache

class PersistableLinkedList {
    var handed: List<Any?>? = null

    companion object {
        fun a(list: PersistableLinkedList?, recording: ReplayRecording?, cache: ReplayCache?) {
            list!!.handed = listOf(recording, cache)
        }
    }
}
