/*
 * A type with no members, so records compare by identity, which the session tests rely on.
 */
package records

class Record
