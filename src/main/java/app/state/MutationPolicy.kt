package app.state

/** Decides whether a written value counts as a change of the state. */
interface MutationPolicy
