package apps

import config.Instance
import options.Options
import java.util.function.Supplier

/** An app whose options a caller asks for; once deleted it is no longer valid. */
class AppRequest(val name: String?, val options: Options, val configProvider: Supplier<Instance>) {
    var deleted = false

    fun ensureValid() = check(!deleted) { "App $name was deleted" }
}
