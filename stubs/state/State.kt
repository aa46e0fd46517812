// Stand-in for the view-state library: its repository interface and its states.
package state

import flow.DataFlow

interface DataRepository {
    suspend fun collectWith(block: suspend (Any?) -> Any?): Any?
    fun getData(): DataFlow<Any>
}

open class ViewState(val version: Int = 0)

class StateInitial : ViewState()

object StateIdle : ViewState()

class StateData(version: Int) : ViewState(version)

class StateActive : ViewState()
