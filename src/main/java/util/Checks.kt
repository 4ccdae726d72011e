/*
 * Returns the handle, or throws IllegalStateException with "Missing handle" when it is null.
 */
package util

import core.Handle

object Checks {
    fun requireHandle(handle: Handle?) = checkNotNull(handle) { "Missing handle" }
}
