/*
 * Base for preference screens: a subclass supplies the XML resource, optional list padding and
 * whether dividers show, and this class applies the preference theme, inflates the resource, then
 * adjusts the list. PreferenceFragmentCompat calls onCreatePreferences before onCreateView, so the
 * list view exists when padding, bottom-inset padding and the divider are added.
 */
package de.belvezo.messenger.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.InsetsUtil;
import de.belvezo.messenger.util.list.DefaultDividerItem;

public abstract class AbstractSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The theme is set before the resource is inflated so the preference items are built with
        // it.
        getActivity().setTheme(R.style.PreferenceTheme);
        super.setPreferencesFromResource(getPreferencesLayout(), rootKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // apply padding
        RecyclerView list = getListView();
        int[] padding = getPadding();
        // Null or any length other than four leaves the list's own padding unchanged.
        if (padding != null && padding.length == 4) {
            list.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }

        // add insets
        InsetsUtil.INSTANCE.applyBottomInsetAsPadding(list, false);

        // add divider
        if (isDividerVisible())
            list.addItemDecoration(new DefaultDividerItem(getContext()));

        return view;
    }

    public abstract int getPreferencesLayout();

    /**
     *
     * @return int[4] with left, top, right, bottom padding
     */
    public abstract int[] getPadding();

    public abstract boolean isDividerVisible();
}
