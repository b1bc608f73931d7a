package snapshots

import app.state.StateRecord

/**
 * The single global snapshot: every record is readable in it, so readable hands back the record
 * it is given.
 */
object Snapshots {
  class Snapshot(val id: Int, val invalid: Set<Int>)

  val lock: Any = Any()

  private val global = Snapshot(0, emptySet())

  fun current(): Snapshot = global

  // Records carry no snapshot id of their own, so none is ever newer than or invalid in the global
  // snapshot.
  @Suppress("UNUSED_PARAMETER")
  fun readable(record: StateRecord, id: Int, invalid: Set<Int>): StateRecord? = record

  fun firstReadable(record: StateRecord): StateRecord {
    val snapshot = current()
    return readable(record, snapshot.id, snapshot.invalid)
      ?: throw IllegalStateException("Reading a state that was created after the " +
        "snapshot was taken or in a snapshot that has not yet been applied")
  }
}
