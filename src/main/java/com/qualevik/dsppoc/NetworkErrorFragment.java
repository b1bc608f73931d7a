/*
 * Shows the network error screen. onCreateView inflates the layout, and onViewCreated wires up the
 * controls. The retry text gets a NetworkErrorClickListener built with this fragment and 0. The
 * settings image is disabled and removed from the layout.
 */
package com.qualevik.dsppoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;

import app.webview.NetworkErrorClickListener;

/**
 * Shows the network error screen with a retry action.
 */
public final class NetworkErrorFragment extends Fragment {
    /**
     * Fully qualified class name, set in the static block below.
     */
    public static final String CLASS_NAME;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArgChecks.requireParam(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_network_error, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ArgChecks.requireParam(view, "view");

        TextView retryText = (TextView) view.findViewById(R.id.retry_text);
        retryText.setOnClickListener(new NetworkErrorClickListener(this, 0));
        View settingsView = view.findViewById(R.id.open_settings_img);
        // Fails fast if the layout lacks the settings image, before the cast below.
        ArgChecks.requireNotNull(settingsView);
        ImageView imageView = (ImageView) settingsView;

        imageView.setEnabled(false);
        // 8 is View.GONE, so the image takes no space. It is also disabled, so it cannot take
        // clicks.
        imageView.setVisibility(8);
        super.onViewCreated(view, savedInstanceState);
    }

    static {
        CLASS_NAME = NetworkErrorFragment.class.getName();
    }
}
