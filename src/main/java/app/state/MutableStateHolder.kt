/*
 * Keeps a value in a StateRecord that is read through Snapshots. readValue looks for the record
 * readable in the current snapshot and retries once under the global lock. If neither attempt
 * finds one, it throws IllegalStateException. toString bypasses the snapshot and uses the first
 * readable record.
 */
package app.state

import snapshots.Snapshots
import snapshots.StateObject

abstract class MutableStateHolder<T>(value: T, val parent: MutationPolicy): StateObject {
  var current = StateRecord(value)

  fun readValue(): Any? {
    val snapshot = Snapshots.current()
    val record = Snapshots.readable(current, snapshot.id, snapshot.invalid) ?:
    // Retry under the lock before reporting the state as unreadable
    synchronized(Snapshots.lock) {
      val lockedSnapshot = Snapshots.current()
      Snapshots.readable(current, lockedSnapshot.id, lockedSnapshot.invalid)
        ?: throw IllegalStateException("Reading a state that was created after the " +
          "snapshot was taken or in a snapshot that has not yet been applied")
    }
    return record.value
  }

  override fun toString(): String = "MutableState(value=${Snapshots.firstReadable(current).value})@${hashCode()}"
}
