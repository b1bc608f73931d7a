package app.webview;

import android.util.Log;
import android.view.View;

import com.qualevik.dsppoc.NetworkErrorFragment;

import ie.dsp.mygovid.R;

import app.runtime.ArgChecks;
import app.runtime.NavigationExtensions;

import app.navigation.HistoryEntry;
import app.navigation.HistoryStack;

/**
 * action picks the behaviour. 0 retries the page on top of the history stack, and any other value
 * opens the settings screen.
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
                String str = NetworkErrorFragment.CLASS_NAME;
                ArgChecks.checkNotNullParameter(networkErrorFragment, "this$0");
                HistoryStack historyStackFindNavController = NavigationExtensions.findNavController(networkErrorFragment);
                // With empty history there is nothing to retry, so the click does nothing.
                if (!historyStackFindNavController.entries.isEmpty()) {
                    HistoryEntry historyEntryPeek = historyStackFindNavController.peek();
                    ArgChecks.checkNotNull(historyEntryPeek);
                    // The page is reloaded only when navigateTo reports true. Otherwise the screen
                    // is left as it is.
                    if (historyStackFindNavController.navigateTo(historyEntryPeek.url, true, false)) {
                        historyStackFindNavController.reloadCurrent();
                        break;
                    }
                }
                break;
            default:
                // Every action other than 0 lands here.
                String str2 = NetworkErrorFragment.CLASS_NAME;
                ArgChecks.checkNotNullParameter(networkErrorFragment, "this$0");
                Log.d(NetworkErrorFragment.CLASS_NAME, "onCreateView: Opening preferences...");
                NavigationExtensions.findNavController(networkErrorFragment).navigate(R.id.action_networkErrorFragment_to_settingsFragment);
                break;
        }
    }
}
