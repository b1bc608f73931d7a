/*
 * Builds the settings screen from the root_preferences XML. The start-URL entry shows its stored
 * value, with a resource default, and gets a ClipboardCopyListener as its change listener. A
 * version row is added to the about category when that category exists. The list background
 * follows the device's night-mode setting.
 */
package com.qualevik.dsppoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.webview.ClipboardCopyListener;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import kotlin.jvm.internal.Reflection;

import androidx.preference.PreferenceFragmentCompat;

public final class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Created once per fragment, and used as the click listener of the version row.
     */
    public final ClipboardCopyListener listener;

    public static final int DEFAULT_FLAG;

    public SettingsFragment() {
        super();
        this.listener = new ClipboardCopyListener(this);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            Context prefContext = this.requireContext();
            // Opens the package-name-plus-"_preferences" file in private mode (0), the default
            // file the preference library writes to.
            SharedPreferences sharedPreferences = prefContext.getSharedPreferences(prefContext.getPackageName() + "_preferences", 0);

            Preference aboutPreference = findPreference("about_cat");
            // May be null if the XML has no about_cat entry; the version row is then dropped.
            PreferenceCategory about = (PreferenceCategory) aboutPreference;

            Preference startUrlPreference = findPreference("start_url");
            EditTextPreference startUrl = (EditTextPreference) startUrlPreference;
            // The start_url entry must exist; a missing one fails here, before any listener is
            // set.
            ArgChecks.requireNotNull(startUrl);

            startUrl.setOnPreferenceChangeListener(new ClipboardCopyListener(this));
            // The summary shows the saved URL, or default_start_url when none has been stored.
            startUrl.setSummary(sharedPreferences.getString("start_url", getString(R.string.default_start_url)));
            Preference version = new Preference(this.requireContext(), null);
            String title = getString(R.string.version);
            version.setTitle(title);

            // The version text is a fixed string, not read from the package.
            version.setSummary("1.6.4");
            version.setOnPreferenceClickListener(this.listener);
            if (about != null) {
                about.addPreference(version);
            }

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArgChecks.requireParam(inflater, "inflater");
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Resources resources = requireContext().getResources();
        Integer theme = null;
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                // night mode bits of the UI mode
                theme = configuration.uiMode & 0x30;
            }
        }

        int color;
        // Night mode gets black. Day and undefined get white. Anything else, including missing
        // resources or configuration, falls back to black.
        if (theme != null && theme == 32) {
            color = R.color.black;
        } else if (theme != null && (theme == 16 || theme == 0)) {
            color = R.color.white;
        } else {
            color = R.color.black;
        }
        // The colour ID is resolved through the fragment's resources and painted on the view
        // returned by the superclass.
        v.setBackgroundColor(getResources().getColor(color));
        return v;
    }

    static {
        DEFAULT_FLAG = 0;
        Reflection.getOrCreateKotlinClass(SettingsFragment.class).getSimpleName();
    }
}
