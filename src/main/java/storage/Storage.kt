/*
 * A binding owns a store, and flush copies the store's cache map into saved under the binding's
 * key only while dirty is set; Owner reaches the binding through a Ref.
 */
package storage

class Owner(val ref: Ref)

class Ref(var value: Any?)

class Binding {
    var key: String? = null
    val store = Store(this)
}

/** A binding's cache; flush saves a dirty cache under the binding's key. */
class Store(private val binding: Binding) {
    val stats = Stats()
    var dirty = false
    val saved = HashMap<String?, Map<Any?, Any>>()

    fun flush() {
        if (dirty) {
            // Copies the cache map, so later edits to the cache leave the saved entry unchanged.
            saved[binding.key] = HashMap(stats.cache.map)
            dirty = false
        }
    }
}

class Stats {
    val cache = Cache()
}

class Cache {
    val map = HashMap<Any?, Any>()
}

class Entry(private val id: Any?, private val snapshot: Any?) {
    fun id() = id

    fun snapshot() = snapshot
}
