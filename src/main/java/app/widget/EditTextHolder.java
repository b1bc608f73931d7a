package app.widget;

import android.widget.EditText;

/**
 * The clear-text end icon of a text field (Material's ClearTextEndIconDelegate): the field it clears
 * and the icon refresh after clearing.
 */
public abstract class EditTextHolder {
    public EditText editText;

    public abstract void onTextCleared();
}
