/*
 * Handles button clicks on the network error screen by navigating with the fragment's
 * NavController, with the branch chosen by an int fixed at construction.
 */
package app.webview;

import android.util.Log;
import android.view.View;

import com.qualevik.dsppoc.NetworkErrorFragment;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import androidx.navigation.fragment.NavHostFragment;

/**
 * action picks the behaviour. 0 pops the error screen, so the main screen below it reloads, and any
 * other value opens the settings screen.
 */
public final class NetworkErrorClickListener implements View.OnClickListener {
    public final int action;
    public final NetworkErrorFragment fragment;

    public NetworkErrorClickListener(NetworkErrorFragment networkErrorFragment, int action) {
        this.action = action;
        this.fragment = networkErrorFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        NetworkErrorFragment networkErrorFragment = this.fragment;
        switch (action) {
            case 0:
                // Throws if no fragment was supplied, before any navigation is attempted.
                ArgChecks.checkNotNullParameter(networkErrorFragment, "this$0");
                NavHostFragment.findNavController(networkErrorFragment).popBackStack();
                break;
            default:
                ArgChecks.checkNotNullParameter(networkErrorFragment, "this$0");
                Log.d(NetworkErrorFragment.CLASS_NAME, "onCreateView: Opening preferences...");
                // The action is declared on the network error destination, so navigation needs
                // that fragment to be the current destination.
                NavHostFragment.findNavController(networkErrorFragment).navigate(R.id.action_networkErrorFragment_to_settingsFragment);
                break;
        }
    }
}
