/*
 * DataSource holds an item list that store replaces, and ItemUtils wraps a list and is built only
 * through wrap.
 */
package lists

class DataSource(private var items: List<*>) {
    fun items() = items

    fun store(items: List<*>) {
        this.items = items
    }
}

class ItemUtils private constructor(val items: List<*>) {
    companion object {
        fun wrap(list: List<*>) = ItemUtils(list)
    }
}
