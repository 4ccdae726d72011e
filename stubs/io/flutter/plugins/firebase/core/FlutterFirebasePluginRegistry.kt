// Stand-in for the Flutter Firebase plugin registry: no plugins are registered here, so an app's
// plugin constants are an empty map.
package io.flutter.plugins.firebase.core

import apps.AppRequest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future

object FlutterFirebasePluginRegistry {
    fun getPluginConstantsForFirebaseApp(app: AppRequest?): Future<Map<String, Any>> = CompletableFuture.completedFuture(HashMap())
}
