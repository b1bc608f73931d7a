// Stand-in (stubs/): ML Kit's Text.Line (its text).
package vision;

public final class RecognizedLine {
    public final String text;

    public RecognizedLine(String text) {
        this.text = text;
    }
}
