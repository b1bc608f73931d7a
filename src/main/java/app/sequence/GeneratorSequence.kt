package app.sequence

/**
 * Sequence of values from getInitialValue, each later one derived from the previous by
 * getNextValue; the first null ends it.
 */
class GeneratorSequence<T: Any>(val getInitialValue: () -> T?, val getNextValue: (T) -> T?) : Sequence<T> {
  override fun iterator(): Iterator<T> = GeneratorIterator(this)
}
