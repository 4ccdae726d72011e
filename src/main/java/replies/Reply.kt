package replies

/** The caller's pending answer. */
interface Reply {
    fun success(value: Any?)
    fun error(exception: Exception)
}
