/*
 * Holds five constant int arrays of attribute ids, one per named group, each filled once in the
 * static initializer and never reassigned by this class. The class is abstract and has only static
 * members, so callers reach the arrays through its fields and cannot instantiate it directly.
 */
package app.resources;

public abstract class StyleableIds {
    public static final int[] sliderStyleables;
    public static final int[] sideSheetStyleables;
    public static final int[] toggleStyleables;
    public static final int[] cardStyleables;
    public static final int[] checkStyleables;

    static {
        sliderStyleables = new int[]{
                16842960,
                2130903435,
                2130903499,
                2130903512,
                2130903705,
                2130903990,
                2130903991,
                2130903992,
                2130903993,
                2130903994,
                2130904040,
        };
        sideSheetStyleables = new int[]{
                16842755,
                16843245,
                2130903105,
                2130903943,
        };
        toggleStyleables = new int[]{
                16844014,
                2130903042,
                2130903871,
                2130904355,
        };
        cardStyleables = new int[]{
                2130904125,
        };
        // The same id sits at index 1 here and at index 0 in sliderStyleables, so a value's
        // position depends on which array is read.
        checkStyleables = new int[]{
                16842753,
                16842960,
                2130904046,
        };
    }
}
