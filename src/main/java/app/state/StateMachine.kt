/*
 * Runs a machine whose states are functions that take an event and return a Boolean, holding the
 * current one in _state. start must run before dispatch or transitionTo, because _state is
 * lateinit. On each transition the outgoing state gets CANCEL and the incoming one gets NONE.
 */
package app.state

abstract class StateMachine {
    open class State(val code: Int)

    var started = false

    lateinit var _state: (State) -> Boolean

    fun dispatch(event: State = NONE): Boolean {
        return _state(event)
    }

    fun start() {
        // A second call does nothing, so the initial state gets NONE only once.
        if (started) return

        _state = initialState()
        dispatch() // the initial state receives NONE
        started = true
    }

    fun transitionTo(targetState: (State) -> Boolean): Boolean {
        dispatch(CANCEL) // the outgoing state receives CANCEL
        _state = targetState
        dispatch() // the incoming state receives NONE
        return true
    }

    fun restart(): Boolean {
        // Passing the current state makes it receive CANCEL and then NONE.
        transitionTo(_state)
        return true
    }

    abstract fun initialState(): (State) -> Boolean

    abstract fun setState(targetState: (State) -> Boolean)

    fun isDone() = false

    companion object {
        const val CODE_NONE = -1
        const val CODE_CANCEL = -2

        val NONE = State(CODE_NONE)
        val CANCEL = State(CODE_CANCEL)
    }
}
