package analytics

import playback.Session

class Controller(val container: Container)

class Container(val scope: Adapter, val session: Session)

/** The scope that gives the current timeline. */
class Adapter(var timeline: Any?) {
    fun current() = timeline
}
