/*
 * Event names its target backend, and Payload holds the extras that are encoded as message data.
 */
package events

class Event(val backendName: String)

class Payload(val extras: Map<String, Any?>)
