/*
 * Copies a preference's shown summary to the clipboard when it is tapped, and keeps that summary
 * in step with edits, so a later tap copies the latest value, labelled with the preference key.
 */
package app.webview

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.preference.Preference
import com.qualevik.dsppoc.SettingsFragment

class ClipboardCopyListener(private val fragment: SettingsFragment) :
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val clipboard =
            fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val copiedText = preference.summary
        clipboard.setPrimaryClip(ClipData.newPlainText(preference.key, copiedText))
        Toast.makeText(
            fragment.requireContext(),
            "${preference.title} copied to clipboard",
            Toast.LENGTH_SHORT
        ).show()
        // Returning false marks the click as unhandled, so the preference's own click handling
        // still runs after the copy.
        return false
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The summary shows the new value; returning true lets the preference save it.
        preference.summary = newValue.toString()
        return true
    }
}
