// Stand-in (stubs/): ML Kit's recognized Text (its text blocks) under the name the app uses.
package app.recognition;

import java.util.List;

import vision.RecognizedBlock;

public final class TextResult {
    public final List<RecognizedBlock> blocks;

    public TextResult(List<RecognizedBlock> blocks) {
        this.blocks = blocks;
    }
}
