package app.tasks

import options.Options

object AppCore {
    /** The options as the message map that a reply carries. */
    fun toMessage(options: Options): Map<String, String> = LinkedHashMap(options.values)
}

/** The app reply that kind 0 answers with. */
class AppOptionsBuilder {
    var name: String? = null
    var options: Map<String, String>? = null
    var dataCollectionEnabled: Boolean? = null
    var pluginConstants: Map<String, Any>? = null
}
