package playback

import analytics.Adapter
import core.TaskType
import lists.ItemUtils
import records.Record

/** The records being played; its worker is a session made once for them, and update keeps the timeline. */
class Session(val scope: Adapter?, var records: ItemUtils?, var firstRecord: Record?, var taskType: TaskType?) {
    var owner: Record? = null
    var worker: Session? = null
    var timeline: Any? = null
        private set

    fun update(timeline: Any?) {
        this.timeline = timeline
    }

    companion object {
        fun create(scope: Adapter?, records: ItemUtils?, firstRecord: Record?, taskType: TaskType?) = Session(scope, records, firstRecord, taskType)
    }
}
