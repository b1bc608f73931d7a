package app.buffer;

import java.nio.ByteBuffer;

import androidx.emoji2.text.flatbuffer.Utf8;

/**
 * Base for a view over a table stored in a ByteBuffer; offset and vtable stay unset until init is
 * called.
 */
public abstract class BufferTable {
    public int offset;
    public int vtable;
    public int vtableLength;
    public Object bb;

    public BufferTable() {
        Utf8.getDefault();
    }

    // Reads the vtable entry for the field, or 0 when the vtable does not reach it.
    public final int fieldOffset(int fieldIndex) {
        return fieldIndex < vtableLength ? ((ByteBuffer) bb).getShort(vtable + fieldIndex) : 0;
    }

    // Points this table at the given position; the vtable lies at a signed offset stored there.
    public final void init(int absIndex, ByteBuffer bb) {
        this.bb = bb;
        if (bb != null) {
            offset = absIndex;
            // A positive stored int puts the vtable before the table: absIndex 40 holding 12 gives
            // vtable 28.
            vtable = absIndex - bb.getInt(absIndex);
            vtableLength = ((ByteBuffer)this.bb).getShort(vtable);
        } else {
            // With no buffer, vtableLength 0 makes fieldOffset return 0 for every non-negative
            // index.
            offset = 0;
            vtable = 0;
            vtableLength = 0;
        }
    }
}
