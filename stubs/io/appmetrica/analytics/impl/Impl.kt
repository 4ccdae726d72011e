// Stand-ins for AppMetrica's internal reporters and activators (analytics service): each keeps what
// its call was handed, in handed.
package io.appmetrica.analytics.impl

import android.content.Context
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.plugins.PluginErrorDetails

class B0_2 {
    var handed: List<Any?>? = null

    companion object {
        fun a(reporter: B0_2?, details: PluginErrorDetails?, message: String?) {
            reporter!!.handed = listOf(details, message)
        }
    }
}

class U_2 {
    var handed: List<Any?>? = null

    companion object {
        fun a(adapter: U_2?, context: Context?, config: AppMetricaLibraryAdapterConfig?) {
            adapter!!.handed = listOf(context, config)
        }
    }
}

class k1_2 {
    var handed: List<Any?>? = null

    fun b(context: Context?, config: AppMetricaConfig?) {
        handed = listOf(context, config)
    }
}
