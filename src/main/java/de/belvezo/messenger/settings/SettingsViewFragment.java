package de.belvezo.messenger.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabFragment;
import de.belvezo.messenger.util.FragmentManager;

/**
 * Tab fragment hosting the {@link SettingsFragment}.
 */
public class SettingsViewFragment extends TabFragment {

    /**
     * Reference to the {@link SettingsFragment}.
     */
    private SettingsFragment settingsFragment;

    /**
     * Creates a new {@link SettingsViewFragment} instance.
     *
     * @return The new {@link SettingsViewFragment} instance.
     */
    public static SettingsViewFragment create() {
        return new SettingsViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_settings_view, container, false);

        // Lets this tab take part in the options menu.
        super.setHasOptionsMenu(true);

        // A new SettingsFragment is created on every onCreateView and placed into the
        // settings_fragment container of this layout.
        this.settingsFragment = new SettingsFragment();

        FragmentManager.openFragment(this.getChildFragmentManager(), R.id.settings_fragment, this.settingsFragment);

        return (root);
    }
}
