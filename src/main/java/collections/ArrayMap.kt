package collections

class ArrayMap<K, V>(capacity: Int) : MutableMap<K, V> by android.util.ArrayMap(capacity)
