// Stand-in for Sentry's scope persistence (crash reporting): keeps what its call was handed.
package io.sentry.cache

import io.sentry.IScope
import io.sentry.SpanContext

class PersistingScopeObserver {
    var handed: List<Any?>? = null

    companion object {
        fun b(observer: PersistingScopeObserver?, spanContext: SpanContext?, scope: IScope?) {
            observer!!.handed = listOf(spanContext, scope)
        }
    }
}
