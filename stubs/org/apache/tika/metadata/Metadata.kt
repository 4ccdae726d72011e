// Stand-in for Tika's metadata: names and their values.
package org.apache.tika.metadata

class Metadata {
    private val values = LinkedHashMap<String, String>()

    fun set(name: String, value: String) {
        values[name] = value
    }

    fun get(name: String) = values[name]
}
