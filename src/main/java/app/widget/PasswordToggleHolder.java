package app.widget;

import android.widget.EditText;

/**
 * The password toggle end icon of a text field (Material's PasswordToggleEndIconDelegate): the
 * field whose masking is toggled and the icon refresh after toggling.
 */
public abstract class PasswordToggleHolder {
    public EditText passwordField;

    public abstract void onToggled();
}
