/*
 * Wraps a Sink so that a dispatched frame can reach its onFrame.
 */
package frames

import connection.Sink

class Wrapper(val sink: Sink)
