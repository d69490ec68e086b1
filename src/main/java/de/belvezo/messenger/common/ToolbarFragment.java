package de.belvezo.messenger.common;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.belvezo.messenger.R;

import java.util.Objects;

/**
 * ToolbarFragment
 * <p>
 * This provides the functionality of adding Toolbars to fragments. It requires fragments
 * to extend this class if a Toolbar should be used, the toolbar itself is located inside the specific
 * xml layout. In order to set a specific String as Title, it expects the subclasses to return a string
 * resource when calling getToolbarTitle, alternatively if the Title is set dynamically,
 * it might also return an id of 0, this requires the caller to manually set
 * the title itself.
 * </p>
 * The methods should be called in the following order:<br>
 * 1. {@link #initToolbar(View) initToolbar}.<br>
 * 2. {@link #getToolbarTitle() getToolbarTitle}.
 **/
public abstract class ToolbarFragment extends Fragment {

    /**
     * Set only after initToolbar finds a host of type AbstractToolbarActivity, and stays null
     * otherwise.
     */
    private AbstractToolbarActivity toolbarActivity;

    /**
     * This adds a Toolbar to a fragment if the hosting activity is of type
     * AbstractToolbarActivity and the fragments View has an activated Toolbar with the id
     * "toolbar" inside the corresponding xml layout, in case no Toolbar is present, this just
     * returns silently.
     *
     * @param view The view of the rendered fragment which has a Toolbar located at the id toolbar.
     */
    protected void initToolbar(View view) {
        initToolbar(view, true, false);
    }

    /**
     * This adds a Toolbar to a fragment if the hosting activity is of type
     * AbstractToolbarActivity and the fragments View has an activated Toolbar with the id
     * "toolbar" inside the corresponding xml layout, in case no Toolbar is present, this just
     * returns silently.
     *
     * @param view                    The view of the rendered fragment which has a Toolbar located at the id toolbar.
     * @param showToolbarNavigationUp Is there a navigation up icon inside the toolbar.
     * @param hideToolbar             Should the toolbar be hidden.
     */
    protected void initToolbar(View view, boolean showToolbarNavigationUp, boolean hideToolbar) {
        FragmentActivity activity = getActivity();

        // Hosts of any other type get no toolbar setup and leave toolbarActivity unset.
        if (!(activity instanceof AbstractToolbarActivity)) {
            return;
        }
        this.toolbarActivity = (AbstractToolbarActivity) activity;
        // A layout without a view with id toolbar returns here, but the host activity has already
        // been stored.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // Hiding only changes the visibility. The activity's title, insets and up-navigation are
        // left untouched.
        if (hideToolbar) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            // The toolbar is handed to the activity first, then the title and up flag are set.
            // requireNonNull throws if getSupportActionBar still returns null at that point.
            toolbarActivity.initToolbar(toolbar);
            toolbarActivity.applyToolbarInsets(toolbar);
            // getToolbarTitle is called during initToolbar, so subclasses must be able to answer
            // it by then.
            toolbarActivity.setToolbarTitle(getToolbarTitle());
            Objects.requireNonNull(toolbarActivity.getSupportActionBar()).setDisplayHomeAsUpEnabled(showToolbarNavigationUp);
        }
    }

    /**
     * Change toolbar subtitle at runtime
     *
     * @param title subtitle as string format
     */
    public void setToolbarSubTitle(String title) {
        toolbarActivity.setToolbarSubtitle(title);
    }

    /**
     * Returns the Title of the Toolbar, this method is expected to return the id of the According
     * string resource for the Toolbar title.
     *
     * @return id of the String resource representing the Toolbar title.
     */
    public abstract int getToolbarTitle();
}
