// Stand-in (stubs/): ML Kit's Text.TextBlock (its lines).
package vision;

import java.util.List;

public final class RecognizedBlock {
    public final List<RecognizedLine> lines;

    public RecognizedBlock(List<RecognizedLine> lines) {
        this.lines = lines;
    }
}
