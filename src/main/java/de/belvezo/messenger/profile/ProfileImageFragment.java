/*
 * Shows a profile picture above an optional child fragment and lets the user replace the picture
 * through the gallery or the camera followed by a crop step, or remove it. The static create
 * methods put every setting into the arguments bundle, and onCreateView reads them back to lay out
 * the toolbar, the image, the edit button, the support badge and the child fragment, and to
 * register two broadcast receivers. Editing runs from a permission request to the gallery or
 * camera, then to the crop activity, then to thumbnail compression. The intermediate images are
 * held in sourceFile, cropFile and cropThumbFile and are deleted as each step ends. Results go to
 * a ProfilePictureChangeListener, which is either passed to create or taken from the attaching
 * context. All activity-result launchers are registered in onAttach, so they exist before any
 * click can start the flow.
 */
package de.belvezo.messenger.profile;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yalantis.ucrop.UCrop;

import de.belvezo.messenger.R;
import de.belvezo.messenger.command.ProfilePictureImageView;
import de.belvezo.messenger.command.ShowProfilePictureCommand;
import de.belvezo.messenger.common.ToolbarFragment;
import de.belvezo.messenger.manager.ProfilePictureManager;
import de.belvezo.messenger.media.camera.IntentParamKey;
import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.media.util.AudioFocusManager;
import de.belvezo.messenger.media.util.BitmapUtil;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.util.ActivityManager;
import de.belvezo.messenger.util.BroadcastManager;
import de.belvezo.messenger.util.DialogUtil;
import de.belvezo.messenger.util.FragmentManager;
import de.belvezo.messenger.util.PermissionUtil;
import de.belvezo.messenger.util.ToastUtil;
import de.belvezo.messenger.util.UriUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Hosts the picture header and an optional child fragment; all configuration comes from the
 * arguments bundle filled by create, except the change listener, which is kept in a field.
 */
public class ProfileImageFragment extends ToolbarFragment {
    private static final String TAG = ProfileImageFragment.class.getName();

    private NestedScrollView scrollContainer;
    private ImageView pictureImageView;
    private FloatingActionButton supportBadge;
    private FloatingActionButton editProfileImageButton;
    /**
     * Created by reflection from the "subFragment" argument and shown in fragmentContainer; stays
     * null when no class was given or instantiation failed.
     */
    private Fragment subFragment;

    /**
     * Current picture, where null means the placeholder is shown; the edit dialog offers removal
     * only while this is non-null.
     */
    private ProfilePicture profilePicture;
    /**
     * Built in onCreateView before the first setProfilePicture call, which needs it; set to null
     * in onDestroy.
     */
    private ShowProfilePictureCommand showProfilePictureCommand;

    /**
     * Picked or captured image copied to the cache; kept only until the crop finishes, fails or is
     * cancelled.
     */
    private File sourceFile;
    /**
     * Output target handed to the crop activity; after a successful crop the stored profilePicture
     * points at it, so it is kept until the next crop or onDestroy.
     */
    private File cropFile;
    /**
     * JPEG thumbnail compressed from cropFile and referenced as the picture's thumb; deleted
     * together with cropFile.
     */
    private File cropThumbFile;

    /**
     * Set either by create before attach or from the context in onAttach; onAttach fills it only
     * while it is still null, so a listener passed to create wins.
     */
    private ProfilePictureChangeListener profilePictureChangeListener;
    private PictureChangeReceiver pictureChangeReceiver;
    private SubscriptionUpdateReceiver subscriptionUpdateReceiver;

    /**
     * Fetched from the ServiceManager singleton in the constructor, so ServiceManager must be
     * usable whenever this fragment is instantiated.
     */
    private final ConfigService configService;
    private final FileSystemService fileSystemService;
    private final AccountRepository accountRepository;

    /**
     * The two permission launchers reopen the gallery or camera once the permission result is
     * handled successfully.
     */
    private ActivityResultLauncher<String[]> startForGalleryPermissionResult;
    private ActivityResultLauncher<String[]> startForCameraPermissionResult;

    /**
     * The gallery and camera launchers both end in crop(), and the crop launcher completes the
     * change.
     */
    private ActivityResultLauncher<Intent> startForImageResult;
    private ActivityResultLauncher<Intent> startForCameraResult;
    private ActivityResultLauncher<Intent> startForCropResult;

    /**
     * The public no-arg constructor is the one the framework uses to recreate fragments; all
     * settings therefore have to travel in the arguments.
     */
    public ProfileImageFragment() {
        this.configService = ServiceManager.getInstance().getConfigService();
        this.fileSystemService = ServiceManager.getInstance().getFileSystemService();
        this.accountRepository = ServiceManager.getInstance().getAccountRepository();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_image, container, false);

        Bundle arguments = getArguments();

        // Without arguments none of the steps below run, so the views stay unbound, no receivers
        // are registered and the bare layout is returned.
        if (arguments != null) {
            boolean hideToolbar = getArguments().getBoolean("hideToolbar");

            // Adjusts the app bar margin before initToolbar sets up the toolbar itself.
            setAppBarMargin(view, hideToolbar);

            super.initToolbar(view, arguments.getBoolean("enableBackButton"), hideToolbar);

            scrollContainer = view.findViewById(R.id.scrollContainer);
            scrollContainer.setNestedScrollingEnabled(arguments.getBoolean("enableScrolling"));

            pictureImageView = view.findViewById(R.id.profileImageView);

            // With the toolbar hidden, the image's own top margin is also dropped so the picture
            // starts at the top edge.
            if (hideToolbar) {
                ViewGroup.MarginLayoutParams pictureViewMp = (ViewGroup.MarginLayoutParams) pictureImageView.getLayoutParams();
                pictureViewMp.topMargin = 0;
                pictureImageView.setLayoutParams(pictureViewMp);
            }

            supportBadge = view.findViewById(R.id.support_badge);
            // Posted so the badge is evaluated after the view is attached; onResume and the
            // subscription broadcast call the same method again later.
            supportBadge.post(this::setupSupportBadge);

            profilePicture = (ProfilePicture) arguments.getSerializable("profilePicture");

            // Must exist before setProfilePicture below, which calls setValue on it
            // unconditionally.
            showProfilePictureCommand = new ShowProfilePictureCommand(requireActivity(), null);

            setProfilePicture(profilePicture);

            editProfileImageButton = view.findViewById(R.id.editProfileImageButton);

            // Needs editProfileImageButton to be looked up first, because setEditable changes its
            // layout params.
            setEditable(arguments.getBoolean("editable"));

            pictureImageView.setOnClickListener(new OpenProfilePicture());

            // Both receivers are unregistered in onDestroy.
            pictureChangeReceiver = new PictureChangeReceiver();

            BroadcastManager.registerReceiver(getActivity(), pictureChangeReceiver, new IntentFilter("de.belvezo.messenger.chat.profilepicture"));

            final IntentFilter subscriptionIntentFilter = new IntentFilter("de.belvezo.messenger.chat.profilesubscription");
            subscriptionUpdateReceiver = new SubscriptionUpdateReceiver();
            BroadcastManager.registerReceiver(getActivity(), subscriptionUpdateReceiver, subscriptionIntentFilter);

            // The class was stored by create as a Class<F> with F a Fragment; the unchecked cast
            // only restores that type.
            @SuppressWarnings("unchecked") Class<Fragment> subFragmentClass = (Class<Fragment>) arguments.getSerializable("subFragment");

            if (subFragmentClass != null) {
                try {
                    // newInstance needs an accessible no-arg constructor; the child receives the
                    // same arguments bundle, including any extra data entries given to create.
                    Object subFragmentObject = subFragmentClass.newInstance();

                    if (subFragmentObject instanceof Fragment) {
                        subFragment = (Fragment) subFragmentObject;
                        subFragment.setArguments(arguments);

                        FragmentManager.openFragment(getChildFragmentManager(), R.id.fragmentContainer, subFragment);
                    }
                } catch (java.lang.InstantiationException e) {
                    Timber.tag(TAG).e(e, "Failed to instantiate sub subFragment class %s.", subFragmentClass.getName());
                } catch (IllegalAccessException e) {
                    Timber.tag(TAG).e(e, "Failed to access sub subFragment class %s.", subFragmentClass.getName());
                }
            }

            // With the download flag set, the listener is asked once to fetch the picture for this
            // jid; without a listener nothing happens.
            if (arguments.getBoolean("download")) {
                notifyDownloadProfilePicture();
            }
        }

        return view;
    }

    /**
     * Shows the badge only when the "showSupportBadge" argument is true and accountRepository
     * reports a subscription, and hides it in every other case. A click on the badge opens the
     * support activity. The null check covers calls that arrive before the view was inflated.
     */
    private void setupSupportBadge() {
        if (supportBadge == null) {
            return;
        }

        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("showSupportBadge", false)) {
            boolean hasSubscription = accountRepository.hasSubscription();
            if (hasSubscription) {
                supportBadge.setVisibility(View.VISIBLE);
                supportBadge.setOnClickListener(v -> {
                    ActivityManager.openSupportActivity(requireContext());
                });
            } else {
                supportBadge.setVisibility(View.GONE);
            }
        } else {
            supportBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Pushes the app bar below the toolbar by its height, or removes the margin when the toolbar
     * is hidden. Right after inflation the toolbar usually measures 0, so the current margin is
     * kept and a posted task applies the real height later; for example, a toolbar measured at
     * 56px gives a top margin of 0 change now and 56 once the post runs.
     */
    private void setAppBarMargin(View view, boolean hideToolbar) {
        AppBarLayout appBarLayout = view.findViewById(R.id.appbar);

        ViewGroup.MarginLayoutParams appBarMp = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();

        if (hideToolbar) {
            appBarMp.topMargin = 0;
        } else {
            final View toolbarView = view.findViewById(R.id.toolbar);

            if (toolbarView != null) {
                if (toolbarView.getHeight() > 0) {
                    appBarMp.topMargin = toolbarView.getHeight();
                } else {
                    toolbarView.post(() -> {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appBarLayout.getLayoutParams();
                        layoutParams.topMargin = toolbarView.getHeight();
                        appBarLayout.setLayoutParams(layoutParams);
                    });
                }
            }
        }

        appBarLayout.setLayoutParams(appBarMp);
    }

    /**
     * When editable, anchors the button to the app bar, shows it and routes clicks to the picture
     * picker. Otherwise it clears the anchor and hides the button. The listener interface declares
     * the same method, so a host can forward editability changes here.
     */
    public void setEditable(boolean editable) {
        if (editable) {
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) editProfileImageButton.getLayoutParams();
            layoutParams.setAnchorId(R.id.appbar);
            editProfileImageButton.setLayoutParams(layoutParams);
            editProfileImageButton.show();
            editProfileImageButton.setOnClickListener(new PicturePickerListener());
        } else {
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams) editProfileImageButton.getLayoutParams();
            layoutParams.setAnchorId(View.NO_ID);
            editProfileImageButton.setLayoutParams(layoutParams);
            editProfileImageButton.hide();
        }
    }

    /**
     * Reads the string resource id stored by create under "title".
     */
    @Override
    public int getToolbarTitle() {
        return getArguments().getInt("title");
    }

    private String getJid() {
        return getArguments().getString("jid");
    }

    /**
     * The cast to F is unchecked, so a wrong F only fails where the caller uses the result; the
     * method returns null when no child fragment was created.
     */
    public <F extends Fragment> F getSubFragment() {
        @SuppressWarnings("unchecked")
        F subFragmentType = (F) subFragment;
        return subFragmentType;
    }

    /**
     * Re-evaluates the badge on every resume, because the subscription state can change while the
     * fragment is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupSupportBadge();
    }

    /**
     * Detaches click handlers, drops the command, unregisters the receivers and deletes the crop
     * output files.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        pictureImageView.setOnClickListener(null);
        if (supportBadge != null) {
            supportBadge.setOnClickListener(null);
        }

        showProfilePictureCommand = null;

        BroadcastManager.unregisterReceiver(requireActivity(), pictureChangeReceiver);

        if (subscriptionUpdateReceiver != null) {
            BroadcastManager.unregisterReceiver(requireActivity(), subscriptionUpdateReceiver);
        }

        deleteCropFiles();
    }
    /**
     * The camera activity is given the cache directory and returns the captured file in its result
     * extra.
     */
    private void openCameraActivity() {
        ActivityManager.openCameraActivity(getContext(), startForCameraResult, fileSystemService.getCacheDirectory(), false);
    }

    private void openGalleryActivity() {
        ActivityManager.openGalleryPickerActivity(startForImageResult);
    }

    /**
     * registerForActivityResult has to be called before the fragment is created, which is why
     * every launcher is set up here rather than on click.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (profilePictureChangeListener == null && context instanceof ProfilePictureChangeListener) {
            profilePictureChangeListener = ((ProfilePictureChangeListener) context);
        }

        // A cancelled capture deletes any source file; an OK result takes the captured File from
        // the extra and starts cropping; a result without data does nothing.
        startForCameraResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    switch (result.getResultCode()) {
                        case Activity.RESULT_CANCELED -> deleteSourceFile();
                        case Activity.RESULT_OK -> {
                            Intent intent = result.getData();

                            if (intent != null) {
                                sourceFile = ((File) intent.getSerializableExtra(IntentParamKey.INSTANCE.getFileParam()));
                                crop();
                            }
                        }
                    }
                });

        // The picked content Uri is copied into a cache file named after the Uri's file name,
        // because cropping works on sourceFile. A null name skips the pick silently, and a failed
        // copy deletes the partial file.
        startForImageResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();

                        if (intent != null) {
                            Uri imageUri = intent.getData();

                            if (imageUri != null) {
                                String fileName = UriUtil.getFileName(context, imageUri);

                                if (fileName != null) {
                                    sourceFile = fileSystemService.createCacheFile(fileName);

                                    try {
                                        UriUtil.saveToFile(context, imageUri, sourceFile);
                                        crop();
                                    } catch (IOException e) {
                                        Timber.tag(TAG).e(e, "Failed to save file to cache: %s.", sourceFile);
                                        deleteSourceFile();
                                    }
                                }
                            }
                        }
                    }
                });

        // Resumes the audio that crop() stopped before any other branch runs. A cancel deletes
        // only the source, and missing data returns early.
        startForCropResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    AudioFocusManager.INSTANCE.resume();

                    int resultCode = result.getResultCode();
                    if (resultCode == Activity.RESULT_CANCELED) {
                        deleteSourceFile();
                        return;
                    }

                    Intent intent = result.getData();
                    if (intent == null) {
                        return;
                    }

                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            if (cropFile != null) {
                                // The thumbnail is named after the crop file with a "thumb_"
                                // prefix, so both live side by side in the cache.
                                cropThumbFile = fileSystemService.createCacheFile("thumb_" + cropFile.getName());

                                BitmapUtil.compress(cropFile, cropThumbFile, "image/jpeg", 20);

                                // Creates a new picture when none was set; otherwise it updates
                                // the existing object in place, so the holder of that reference
                                // sees the new URIs.
                                if (profilePicture == null) {
                                    profilePicture = new ProfilePicture();
                                }

                                profilePicture.setMimeType("image/jpeg");
                                profilePicture.setUri(cropFile.toURI());
                                profilePicture.setThumb(cropThumbFile.toURI());

                                // Redisplays the image from the new files, then reports the change
                                // to the listener with the updated picture.
                                setProfilePicture(profilePicture);
                                notifyProfilePictureChangeListener();
                            }
                        } catch (IOException e) {
                            Timber.tag(TAG).e(e, "Failed to compress cropped image.");
                            Toast.makeText(getContext(), R.string.profile_picture_change_fail, Toast.LENGTH_LONG).show();
                        } finally {
                            // The source file is deleted after success and after a compression
                            // failure alike; the crop files survive because the picture refers to
                            // them.
                            deleteSourceFile();
                        }
                    } else if (resultCode == UCrop.RESULT_ERROR) {
                        handleCropError(UCrop.getError(intent));
                    }
                });

        startForGalleryPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // The view and the value 0 are passed to
                    // PermissionUtil.handlePermissionResult; the gallery opens only when it
                    // returns true.
                    if (PermissionUtil.handlePermissionResult(requireContext(), scrollContainer, result, 0)) {
                        openGalleryActivity();
                    }
                }
        );

        startForCameraPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // Same handling as for the gallery; on success the camera opens.
                    if (PermissionUtil.handlePermissionResult(requireContext(), scrollContainer, result, 0)) {
                        openCameraActivity();
                    }
                }
        );
    }

    /**
     * Shared by the IOException path in crop() and the UCrop error result. It logs the error,
     * shows a short toast, and removes both the source file and any crop files so no cache files
     * are left behind.
     */
    private void handleCropError(Throwable error) {
        Timber.tag(TAG).e(error, "Failed to crop image.");
        ToastUtil.showShort(getContext(), R.string.profile_picture_crop_fail);
        deleteSourceFile();
        deleteCropFiles();
    }

    /**
     * Stops audio playback first; the crop result callback resumes it. Any earlier crop files are
     * deleted so only one set exists at a time. The crop activity receives the same value for
     * width and height, so the output is square at the configured thumb size.
     */
    private void crop() {
        try {
            // Stop any ongoing playback before launching crop activity
            AudioFocusManager.INSTANCE.stop(requireContext());
            
            deleteCropFiles();
            // The new crop file uses the "crop_" prefix and the MIME type of the source, so a
            // failure here also goes through handleCropError.
            cropFile = ServiceManager.getInstance().getFileSystemService().createCacheFile("crop_", MimeType.getMimeType(sourceFile));

            int profilePictureSize = configService.getThumbSize();

            ActivityManager.openCropActivity(getContext(), startForCropResult, sourceFile, cropFile, profilePictureSize, profilePictureSize);
        } catch (IOException error) {
            handleCropError(error);
        }
    }

    /**
     * Fields are nulled after deletion so repeated calls are no-ops; the return value of delete is
     * ignored.
     */
    private void deleteCropFiles() {
        if (cropFile != null) {
            cropFile.delete();
            cropFile = null;
        }

        if (cropThumbFile != null) {
            cropThumbFile.delete();
            cropThumbFile = null;
        }
    }

    /**
     * Clears the field even when there was no file, so the next pick starts from a null source.
     */
    private void deleteSourceFile() {
        if (sourceFile != null) {
            sourceFile.delete();
        }

        sourceFile = null;
    }

    /**
     * Opens the media source dialog on edit clicks. The click is ignored unless it comes from an
     * ImageView, which a FloatingActionButton is, and unless the listener allows it.
     */
    private class PicturePickerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!(view instanceof ImageView) || !onPreExecuteEditButton()) {
                return;
            }

            Resources resources = getResources();

            String[] profileImageSources = resources.getStringArray(R.array.image_media_sources);

            // The removal entry is appended only when a picture exists. The switch treats index 2
            // as removal, so the two line up only while the base array has two entries.
            if (profilePicture != null) {
                List<String> list = new ArrayList<>(Arrays.asList(profileImageSources));
                list.add(getResources().getString(R.string.remove_profile_picture));
                profileImageSources = list.toArray(new String[0]);
            }

            DialogUtil.openMediaSourcesDialog(requireContext(), R.string.profile_picture_description, profileImageSources, (dialogInterface, which) -> {
                switch (which) {
                    case 0: // Pick from gallery
                        // When the storage check returns true the gallery opens at once; otherwise
                        // the gallery permission launcher's callback opens it after a successful
                        // result.
                        boolean hasPermission = PermissionUtil.checkExternalStoragePermission(getContext(), startForGalleryPermissionResult);
                        if (hasPermission) {
                            openGalleryActivity();
                        }
                        break;
                    case 1: // Take a photo
                        // Taking a photo requires both CAMERA and RECORD_AUDIO before the camera
                        // opens.
                        hasPermission = PermissionUtil.checkPermission(getContext(),
                                startForCameraPermissionResult, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                        if (hasPermission) {
                            openCameraActivity();
                        }
                        break;
                    // Removal resets the view first, so the listener is notified with a null
                    // profilePicture.
                    case 2: // Remove picture
                        removePicture();
                        notifyProfilePictureChangeListener();
                        break;
                }
            });
        }
    }

    /**
     * Shows the "emptyPicture" drawable unscaled (CENTER), clears the command's value and forgets
     * the current picture.
     */
    private void removePicture() {
        pictureImageView.setImageResource(getEmptyPicture());
        pictureImageView.setScaleType(ImageView.ScaleType.CENTER);
        showProfilePictureCommand.setValue(null);
        profilePicture = null;
    }

    private int getEmptyPicture() {
        return getArguments().getInt("emptyPicture");
    }

    public ProfilePicture getProfilePicture() {
        return profilePicture;
    }

    /**
     * Stores the picture and hands the command a view wrapper for it, then decodes a bitmap
     * through ProfilePictureManager. A null picture or a null bitmap falls back to removePicture,
     * which also nulls the field. For example, a picture whose file cannot be decoded leaves
     * profilePicture null, so the edit dialog no longer offers removal.
     */
    public void setProfilePicture(ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;

        showProfilePictureCommand.setValue(new ProfilePictureImageView(getJid(), this.profilePicture, ImageStyle.DEFAULT, pictureImageView));

        if (profilePicture == null) {
            removePicture();
            return;
        }

        // The decoded bitmap is shown CENTER_CROP so it fills the view; exceptions while setting
        // it are only logged.
        Bitmap bitmap = ProfilePictureManager.INSTANCE.getBitmap(requireContext(), this.profilePicture);

        if (bitmap != null) {
            try {
                pictureImageView.setImageBitmap(bitmap);
                pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } catch (Exception e) {
                Timber.tag(TAG).e(e, "Failed to get profile picture content.");
            }
        } else {
            removePicture();
        }
    }

    private void notifyDownloadProfilePicture() {
        if (profilePictureChangeListener != null) {
            profilePictureChangeListener.downloadProfilePicture(getJid());
        }
    }

    /**
     * Sends the current picture, possibly null after removal, together with this fragment's jid.
     */
    private void notifyProfilePictureChangeListener() {
        if (profilePictureChangeListener != null) {
            profilePictureChangeListener.setProfilePicture(getJid(), profilePicture);
        }
    }

    /**
     * Without a listener the edit button is always allowed; otherwise the listener decides.
     */
    private boolean onPreExecuteEditButton() {
        return profilePictureChangeListener == null || profilePictureChangeListener.onPreExecuteEditButton();
    }

    /**
     * Updates the picture only for broadcasts whose jid extra matches this fragment's jid; a
     * broadcast without a profilePicture extra clears the image.
     */
    private class PictureChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jid = getJid();

            if (jid != null && "de.belvezo.messenger.chat.profilepicture".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();

                if (jid.equals(bundle.getString("jid"))) {
                    ProfilePicture profilePicture = (ProfilePicture) bundle.getSerializable("profilePicture");

                    setProfilePicture(profilePicture);
                }
            }
        }
    }

    /**
     * Refreshes the badge only when the broadcast's jid equals this fragment's jid; broadcasts
     * without extras or a jid are ignored.
     */
    private class SubscriptionUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            String broadcastJid = extras.getString("jid");
            String currentJid = getJid();
            if (currentJid != null && currentJid.equals(broadcastJid)) {
                setupSupportBadge();
            }
        }
    }

    /**
     * Opens the full picture only while the command reports itself enabled.
     */
    private class OpenProfilePicture implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (showProfilePictureCommand.isEnabled()) {
                showProfilePictureCommand.execute();
            }
        }
    }

    /**
     * Shortcut with no picture and no jid: editable, scrolling on, toolbar shown, no download, no
     * badge, no listener, with extra data.
     */
    public static <F extends Fragment> ProfileImageFragment create(Class<F> subFragmentClass, @StringRes int title, @DrawableRes int emptyPicture,
                                                                   boolean enableBackButton, Map<String, Serializable> data) {
        return create(subFragmentClass, title, emptyPicture, null, null, true, enableBackButton, true, false, false, false, data, null);
    }

    /**
     * Shortcut that is editable with configurable scrolling and download, without badge, extra
     * data or listener.
     */
    public static <F extends Fragment> ProfileImageFragment create(Class<F> subFragmentClass, @StringRes int title, @DrawableRes int emptyPicture, ProfilePicture profilePicture,
                                                                   String jid, boolean enableBackButton, boolean enableScrolling, boolean download) {
        return create(subFragmentClass, title, emptyPicture, profilePicture, jid, true, enableBackButton, enableScrolling, false, download, false, null, null);
    }

    /**
     * Shortcut for an editable header with scrolling on, an optional hidden toolbar and badge, and
     * a listener passed directly.
     */
    public static <F extends Fragment> ProfileImageFragment create(Class<F> subFragmentClass, @StringRes int title, @DrawableRes int emptyPicture, ProfilePicture profilePicture,
                                                                   String jid, boolean enableBackButton, boolean hideToolbar, boolean showSupportBadge, ProfilePictureChangeListener profilePictureChangeListener) {
        return create(subFragmentClass, title, emptyPicture, profilePicture, jid, true, enableBackButton, true,
                hideToolbar, false, showSupportBadge, null, profilePictureChangeListener);
    }

    /**
     * Shortcut with configurable editability and download, scrolling on and toolbar shown, plus
     * extra data.
     */
    public static <F extends Fragment> ProfileImageFragment create(Class<F> subFragmentClass, @StringRes int title, @DrawableRes int emptyPicture, ProfilePicture profilePicture,
                                                                   String jid, boolean editable, boolean enableBackButton, boolean download, Map<String, Serializable> data) {
        return create(subFragmentClass, title, emptyPicture, profilePicture, jid, editable, enableBackButton, true,
                false, download, false, data, null);
    }

    /**
     * Writes every setting under a fixed key, then copies each data entry into the same bundle. A
     * data key equal to a fixed key overwrites it; for example, a data entry "jid" replaces the
     * jid put just before. The child fragment receives all of these entries as well.
     */
    public static <F extends Fragment> ProfileImageFragment create(Class<F> subFragmentClass, @StringRes int title, @DrawableRes int emptyPicture, ProfilePicture profilePicture,
                                                                   String jid, boolean editable, boolean enableBackButton, boolean enableScrolling, boolean hideToolbar,
                                                                   boolean download, boolean showSupportBadge, Map<String, Serializable> data, ProfilePictureChangeListener
                                                                           profilePictureChangeListener) {
        ProfileImageFragment fragment = new ProfileImageFragment();
        Bundle arguments = new Bundle();

        arguments.putSerializable("subFragment", subFragmentClass);
        arguments.putInt("title", title);
        arguments.putInt("emptyPicture", emptyPicture);
        arguments.putSerializable("profilePicture", profilePicture);
        arguments.putString("jid", jid);
        arguments.putBoolean("editable", editable);
        arguments.putBoolean("enableBackButton", enableBackButton);
        arguments.putBoolean("enableScrolling", enableScrolling);
        arguments.putBoolean("download", download);
        arguments.putBoolean("hideToolbar", hideToolbar);
        arguments.putBoolean("showSupportBadge", showSupportBadge);

        if (data != null) {
            for (String key : data.keySet()) {
                Serializable value = data.get(key);
                arguments.putSerializable(key, value);
            }
        }

        fragment.setArguments(arguments);

        // Stored in the field rather than the bundle; onAttach keeps it because it only assigns
        // when the field is still null.
        fragment.profilePictureChangeListener = profilePictureChangeListener;

        return fragment;
    }
}
