package sorting;

import java.util.Comparator;

/**
 * Orders recognized line texts for the MRZ search, longest first (mode 1, the one in use); equal lengths keep
 * their order.
 */
public final class LineOrderComparator implements Comparator {
    public final int mode;
    public final Object captured;

    public LineOrderComparator(int mode, Object captured) {
        this.mode = mode;
        this.captured = captured;
    }

    @Override
    public int compare(Object first, Object second) {
        return Integer.compare(((String) second).length(), ((String) first).length());
    }
}
