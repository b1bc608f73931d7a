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
import intrinsics.ClassNameUtils;

import preferences.PreferenceFragment;
import preferences.ScreenInflater;
import preferences.ScreenManager;

public final class SettingsFragment extends PreferenceFragment {

    public final ClipboardCopyListener listener;

    public static final int DEFAULT_FLAG;

    public SettingsFragment() {
        super();
        this.listener = new ClipboardCopyListener(this);
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        // This requires super.onCreate to have set preferenceManager; otherwise it throws
        // RuntimeException.
        ScreenManager preferenceManager = this.preferenceManager;
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        } else {
            Context prefContext = this.requireContext();
            // isInflating stays true while the XML is inflated and pending edits are applied.
            preferenceManager.isInflating = true;
            ScreenInflater inflater = new ScreenInflater(prefContext, preferenceManager);
            XmlResourceParser parser = prefContext.getResources().getXml(R.xml.root_preferences);

            PreferenceGroup inflated;
            try {
                inflated = inflater.inflate(parser);
            } finally {
                // The parser is closed in finally, even when inflation throws.
                parser.close();
            }

            PreferenceScreen screen = (PreferenceScreen) inflated;
            ((Preference) screen).k(preferenceManager);
            SharedPreferences.Editor editor = preferenceManager.editor;
            if (editor != null) {
                editor.apply();
            }

            preferenceManager.isInflating = false;
            Preference selected;
            // A null rootKey shows the whole screen. Otherwise the key must name a nested
            // PreferenceScreen, or IllegalArgumentException is thrown.
            if (rootKey == null) {
                selected = screen;
            } else {
                selected = screen.z(rootKey);
                if (!(selected instanceof PreferenceScreen)) {
                    throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
                }
            }

            PreferenceScreen screen1 = (PreferenceScreen) selected;
            preferenceManager = this.preferenceManager;
            PreferenceGroup currentScreen = preferenceManager.currentScreen;
            boolean screenSet = false;
            // Only a different screen replaces the current one; passing the same screen sends no
            // message.
            if (screen1 != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.n();
                }

                preferenceManager.currentScreen = screen1;
                screenSet = true;
            }

            if (screenSet && screen1 != null) {
                this.screenChanged = true;
                if (this.isHandlerReady) {
                    Handler handler = this.handler;
                    // At most one message 1 is queued, so screen changes made before it runs share
                    // one message. When the handler is not ready, only screenChanged is set.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            prefContext = this.requireContext();
            // This is the default preferences file name: package name plus "_preferences", opened
            // in mode 0, private. Package a.b gives "a.b_preferences".
            SharedPreferences sharedPreferences = prefContext.getSharedPreferences(prefContext.getPackageName() + "_preferences", 0);

            ScreenManager aboutManager = this.preferenceManager;
            PreferenceGroup aboutScreen;
            Preference aboutPreference;
            if (aboutManager != null && (aboutScreen = aboutManager.currentScreen) != null) {
                aboutPreference = aboutScreen.z("about_cat");
            } else {
                aboutPreference = null;
            }
            // The about category may be absent; the version entry is added only when it exists.
            PreferenceCategory about = (PreferenceCategory) aboutPreference;

            ScreenManager startUrlManager = this.preferenceManager;
            PreferenceGroup startUrlScreen;
            Preference startUrlPreference;
            if (startUrlManager != null && (startUrlScreen = startUrlManager.currentScreen) != null) {
                startUrlPreference = startUrlScreen.z("start_url");
            } else {
                startUrlPreference = null;
            }
            EditTextPreference startUrl = (EditTextPreference) startUrlPreference;
            // start_url must exist in the current screen, unlike about_cat, which is optional.
            ArgChecks.requireNotNull(startUrl);

            startUrl.e = new ClipboardCopyListener(this);
            // default_start_url is used when no value has been saved.
            startUrl.v(sharedPreferences.getString("start_url", getString(R.string.default_start_url)));
            Preference version = new Preference(this.requireContext(), null);
            String title = getString(R.string.version);
            // The title is assigned, and the follow-up call made, only when the text differs.
            if (!TextUtils.equals(title, version.h)) {
                version.h = title;
                version.h();
            }

            version.v("1.6.4");
            version.f = this.listener;
            if (about != null) {
                about.y(version);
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
        // 32 (night yes) gives black, 16 (night no) or 0 (undefined) gives white, and any other
        // value, including a missing configuration, gives black.
        if (theme != null && theme == 32) {
            color = R.color.black;
        } else if (theme != null && (theme == 16 || theme == 0)) {
            color = R.color.white;
        } else {
            color = R.color.black;
        }
        v.setBackgroundColor(getResources().getColor(color));
        return v;
    }

    static {
        DEFAULT_FLAG = 0;
        ClassNameUtils.forClass(SettingsFragment.class).tagName();
    }
}
