/*
 * Base AsyncTask bound to a tab fragment that lets background work change the fragment's toolbar
 * subtitle; each setter posts the change to the UI thread of the fragment's activity.
 */
package de.belvezo.messenger.task;

import android.os.AsyncTask;
import android.util.Log;

import de.belvezo.messenger.TabFragment;

public abstract class AbstractToolbarTask<F extends TabFragment, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "AbstractToolbarTask";

    private F fragment;

    public AbstractToolbarTask(F fragment) {
        this.fragment = fragment;
    }

    public void setToolbarSubTitle(int resourceId) {
        // The string is resolved on the calling thread, then passed on to the overload that posts
        // it.
        setToolbarSubTitle(getFragment().getString(resourceId));
    }

    public void setToolbarSubTitle(String string) {
        fragment.getActivity().runOnUiThread(() -> fragment.setToolbarSubTitle(string));
    }

    public void setToolbarSubTitle(String string, int duration) {
        fragment.getActivity().runOnUiThread(() -> {
            try {
                // The timed variant can throw InterruptedException; it is caught and logged here,
                // not rethrown.
                fragment.setToolbarSubtitle(string, duration);
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to delay sub title.", e);
            }
        });
    }

    public F getFragment() {
        return fragment;
    }
}
