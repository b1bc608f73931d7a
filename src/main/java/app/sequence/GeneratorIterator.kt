/*
 * Lazily walks a GeneratorSequence, starting from getInitialValue and feeding each value to
 * getNextValue, until the first null ends it. Both hasNext and next compute only while the state
 * is negative, so repeated hasNext calls never advance.
 */
package app.sequence

import java.util.NoSuchElementException

@Suppress("UNCHECKED_CAST")
class GeneratorIterator<T: Any>(val source: GeneratorSequence<T>) : Iterator<T> {
  // -2: not started, -1: value handed out, 0: exhausted, 1: value ready
  var nextState: Int = -2
  var nextValue: T? = null

  fun computeNext() {
    // State -1 is set only after a non-null value was returned, so the previous value is present
    // here.
    nextValue = if (nextState == -2) source.getInitialValue() else source.getNextValue(nextValue!!)

    nextState = if (nextValue == null) 0 else 1
  }

  override fun next(): T {
    if (nextState < 0) {
      computeNext()
    }

    if (nextState == 0) {
      throw NoSuchElementException()
    } else {
      val result = nextValue
      nextState = -1
      return result as T
    }
  }

  override fun hasNext(): Boolean {
    if (nextState < 0) {
      computeNext()
    }

    return nextState == 1
  }
}
