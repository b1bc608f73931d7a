package callbacks;

/**
 * A cancel step: runs its callback, or cancels and runs the fallback when there is none.
 */
public interface OcrStep {
    void runOrFallback();
}
