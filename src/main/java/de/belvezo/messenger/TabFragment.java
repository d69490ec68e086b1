/*
 * Base fragment for a tab page. Subclasses supply a layout and a title resource. It inflates the
 * layout and stores a subtitle, pushing it to a hosting TabLayoutActivity only while this page is
 * current and visible.
 */
package de.belvezo.messenger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class TabFragment extends Fragment {

    private String toolbarSubTitle;

    public abstract int getToolbarTitle();

    public String getToolbarSubtitle() {
        return toolbarSubTitle;
    }

    public void setToolbarSubtitle(int stringRes) {
        // getString throws IllegalStateException if the fragment is not attached to a context.
        setToolbarSubtitle(getString(stringRes));
    }

    public void setToolbarSubtitle(String subtitle) {
        // The subtitle is stored even when it is not shown, so getToolbarSubtitle can still return
        // it later.
        this.toolbarSubTitle = subtitle;
        TabLayoutActivity activity = getTabLayoutActivity();
        if (activity != null
                && activity.isSelected(activity.viewPager.getCurrentItem()) && isFragmentVisible())
            activity.setToolbarSubtitle(subtitle);
    }

    public void setToolbarSubtitle(String subtitle, int duration) throws InterruptedException {
        setToolbarSubtitle(subtitle);
        // Blocks the calling thread for the given number of milliseconds after the update; an
        // interrupt propagates to the caller.
        Thread.sleep(duration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getLayout(), container, false);
    }

    protected abstract int getLayout();

    private TabLayoutActivity getTabLayoutActivity() {
        // getActivity returns null when the fragment is detached, so the instanceof check fails
        // and null is returned.
        if (getActivity() instanceof TabLayoutActivity)
            return (TabLayoutActivity) getActivity();
        return null;
    }

    private boolean isFragmentVisible(){
        return isResumed() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }
}
