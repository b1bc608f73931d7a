/*
 * Serves several unrelated click handlers through one class: action selects the branch, and target
 * is cast to the type that branch expects, so a mismatched pair fails with ClassCastException.
 * Among its branches are opening settings from the web view screen, clearing a text field, running
 * a list action and toggling password masking.
 */
package app.webview;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.widget.EditTextHolder;
import app.widget.ListActionController;
import app.widget.PasswordToggleHolder;

import com.qualevik.dsppoc.WebViewFragment;
import com.google.android.material.datepicker.DatePickerItem;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import androidx.navigation.fragment.NavHostFragment;

public final class WebViewClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public WebViewClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        Object obj = this.target;
        switch (action) {
            case 0:
                WebViewFragment webViewFragment = (WebViewFragment) obj;
                // Throws if the fragment is null, before navigating.
                ArgChecks.checkNotNullParameter(webViewFragment, "this$0");
                Log.d(WebViewFragment.logTag, "onCreateView: Opening preferences...");
                NavHostFragment.findNavController(webViewFragment).navigate(R.id.action_webViewFragment_to_settingsFragment);
                break;
            case 1:
                DatePickerItem datePickerItem = (DatePickerItem) obj;
                datePickerItem.i();
                throw null;
            case 2:
                EditTextHolder editTextHolder = (EditTextHolder) obj;
                EditText editText = editTextHolder.editText;
                // With no field nothing happens and the holder is not told, while a null Editable
                // still triggers onTextCleared.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    editTextHolder.onTextCleared();
                }
                break;
            case 3:
                ((ListActionController) obj).performAction();
                break;
            default:
                PasswordToggleHolder passwordToggleHolder = (PasswordToggleHolder) obj;
                TextView textView = passwordToggleHolder.passwordField;
                if (textView != null) {
                    // The cursor position is read before the masking change so it can be put back
                    // afterwards. A negative value means there was no selection, and nothing is
                    // restored.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggleHolder.passwordField;
                    // Masked text becomes plain, and any other state, including no transformation
                    // at all, becomes masked, so each click flips the state.
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggleHolder.passwordField.setTransformationMethod(null);
                    } else {
                        passwordToggleHolder.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        passwordToggleHolder.passwordField.setSelection(selectionEnd);
                    }
                    // The holder is told only after the field has been changed.
                    passwordToggleHolder.onToggled();
                }
                break;
        }
    }
}
