package app.state

/** One recorded value of a state object. */
open class StateRecord(val value: Any?)
