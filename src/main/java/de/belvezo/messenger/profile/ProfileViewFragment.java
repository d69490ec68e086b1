/*
 * Shows the profile tab by filling an empty container with a ProfileImageFragment and passing
 * every picture and edit callback on to a ContactPictureChangeListener. onCreateView registers the
 * profile menu on the activity and builds the image fragment from the current profile picture and
 * the account JID. It then wraps that fragment in the listener and opens it as a child fragment.
 * onDestroyView removes the menu again. setEditable, onPreExecuteEditButton, setProfilePicture and
 * downloadProfilePicture all use the listener created in onCreateView, so they may only be called
 * once the view exists.
 */
package de.belvezo.messenger.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuHost;
import androidx.lifecycle.Lifecycle;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabFragment;
import de.belvezo.messenger.manager.ProfilePictureManager;
import de.belvezo.messenger.menu.ProfileMenuProvider;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.util.FragmentManager;

public class ProfileViewFragment extends TabFragment implements ProfilePictureChangeListener {
    private ContactPictureChangeListener contactPictureChangeListener;
    private MenuHost menuHost;
    private final AccountRepository accountRepository;
    private final ProfileMenuProvider profileMenuProvider;

    /**
     * The repository and the menu provider are created once per fragment instance and kept across
     * view recreations. Only the menu registration and the listener are tied to the view.
     */
    public ProfileViewFragment() {
        accountRepository = ServiceManager.getInstance().getAccountRepository();
        profileMenuProvider = new ProfileMenuProvider(this);

    }

    public static ProfileViewFragment create(){
        return new ProfileViewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        menuHost = requireActivity();
        // Binding to the view lifecycle owner with RESUMED means the menu shows only while this
        // fragment's view is resumed. It is dropped when that view is destroyed.
        menuHost.addMenuProvider(profileMenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        Class clazz = ProfileFragment.class;
        ProfilePicture profilePicture = ProfilePictureManager.INSTANCE.get();
        // Passing this as the change listener sends picture events from the image fragment back
        // through this fragment's overrides. Those overrides then forward them to
        // contactPictureChangeListener.
        ProfileImageFragment profile = ProfileImageFragment.create(clazz, R.string.profile, R.drawable.user, profilePicture, accountRepository.getJID(), false, true, true, this);
        this.contactPictureChangeListener = new ContactPictureChangeListener(requireContext(), profile);

        // The image fragment goes into the child fragment manager, so it is kept and removed
        // together with this fragment.
        FragmentManager.openFragment(getChildFragmentManager(), R.id.empty_layout, profile);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The provider is removed explicitly as well, because menuHost is the activity and
        // outlives this view.
        menuHost.removeMenuProvider(profileMenuProvider);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_empty;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.profile;
    }

    @Override
    public void setEditable(boolean state) {
        contactPictureChangeListener.setEditable(state);
    }

    @Override
    public boolean onPreExecuteEditButton() {
        return this.contactPictureChangeListener.onPreExecuteEditButton();
    }

    @Override
    public void setProfilePicture(String jid, ProfilePicture profilePicture) {
        this.contactPictureChangeListener.setProfilePicture(jid, profilePicture);
    }

    @Override
    public void downloadProfilePicture(String jid) {
        this.contactPictureChangeListener.downloadProfilePicture(jid);
    }
}
