package app.util;

/**
 * A mutable holder shared between a caller and its callbacks (a captured Kotlin var).
 */
public final class ResultSink {
    public Object value;
}
