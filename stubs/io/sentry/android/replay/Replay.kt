// Stand-ins for Sentry's session replay cache and screenshot recorder (crash reporting): the
// recorder keeps what each call was handed, by call name.
package io.sentry.android.replay

import android.view.View
import android.view.Window
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode

class ReplayCache

class ScreenshotRecorder {
    val handed = HashMap<String, List<Any?>>()

    companion object {
        fun a(recorder: ScreenshotRecorder?, view: View?, views: ArrayList<*>?) {
            recorder!!.handed["a"] = listOf(view, views)
        }

        fun b(recorder: ScreenshotRecorder?, node: ViewHierarchyNode?, view: View?) {
            recorder!!.handed["b"] = listOf(node, view)
        }

        fun c(recorder: ScreenshotRecorder?, window: Window?, view: View?) {
            recorder!!.handed["c"] = listOf(window, view)
        }
    }
}
