package snapshots

/** Marker for objects whose value is read through snapshot records. */
interface StateObject
