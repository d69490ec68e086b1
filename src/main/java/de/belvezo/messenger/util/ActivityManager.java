/*
 * Starts the app's screens and several system screens from static helper methods. Most helpers
 * pack their arguments into a map of string keys to Serializable values. They then pass it to
 * createIntent, which copies each entry into the extras of an explicit intent. That intent is then
 * started through openActivity, handed to an ActivityResultLauncher so the result returns to its
 * callback, or wrapped in a PendingIntent for later use. The remaining helpers build platform or
 * library intents directly, such as call, SMS, settings, gallery pick, file view and crop. The
 * only shared state is the static file system service, looked up once when the class is first
 * used.
 */
package de.belvezo.messenger.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.yalantis.ucrop.UCrop;

import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.backup.BackupRestoreActivity;
import de.belvezo.messenger.chat.ContactInfoActivity;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.chat.bot.BotChatActivity;
import de.belvezo.messenger.chat.bot.BotInfoActivity;
import de.belvezo.messenger.chat.group.GroupActivity;
import de.belvezo.messenger.chat.group.GroupChatActivity;
import de.belvezo.messenger.chat.group.GroupContactsActivity;
import de.belvezo.messenger.chat.group.GroupInfoActivity;
import de.belvezo.messenger.chat.group.GroupSettingsActivity;
import de.belvezo.messenger.chat.group.OwnerSelectActivity;
import de.belvezo.messenger.common.EditActivity;
import de.belvezo.messenger.common.NicknameValidator;
import de.belvezo.messenger.consent.ConsentActivity;
import de.belvezo.messenger.contact.ContactLayoutType;
import de.belvezo.messenger.contact.ContactsCheckActivity;
import de.belvezo.messenger.contact.ContactsForwardActivity;
import de.belvezo.messenger.contact.InviteContactsActivity;
import de.belvezo.messenger.contact.model.ShareMessage;
import de.belvezo.messenger.discover.list.DiscoverListActivity;
import de.belvezo.messenger.media.camera.CameraActivity;
import de.belvezo.messenger.media.photo.ImageStyle;
import de.belvezo.messenger.media.photo.PhotoViewActivity;
import de.belvezo.messenger.media.video.VideoPlayerActivity;
import de.belvezo.messenger.mediapicker.MediaPickerActivity;
import de.belvezo.messenger.profile.ProfileVisibilityActivity;
import de.belvezo.messenger.qrvcard.QRCodeSwipeActivity;
import de.belvezo.messenger.registry.RegistryActivity;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Contact;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.settings.HelpActivity;
import de.belvezo.messenger.settings.SettingsActivity;
import de.belvezo.messenger.settings.WebViewActivity;
import de.belvezo.messenger.state.StateActivity;
import de.belvezo.messenger.support.SupportActivity;
import de.belvezo.messenger.verify.VerifyActivity;
import de.belvezo.messenger.verify.VerifyCodeActivity;
import de.belvezo.messenger.web.WebClientActivity;
import de.belvezo.messenger.welcome.WelcomeActivity;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Don't forget to declare the activities in the manifest!
 */

public class ActivityManager {

    /**
     * Resolved during class initialization, so ServiceManager.getInstance() must already be able
     * to supply it the first time any method of this class is called; only openFileActivity reads
     * it.
     */
    private static final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

    /**
     * Only static helpers exist, so instances are prevented.
     */
    private ActivityManager(){}

    /**
     * ACTION_CALL dials immediately instead of showing the dialer, and the platform rejects it
     * without the CALL_PHONE runtime permission. The permission is therefore checked first.
     */
    public static void openPhoneCallActivity(Context context, String phoneNumber){
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // The method does not request the permission itself. When it is missing the call returns
        // silently, so the caller must obtain CALL_PHONE beforehand if it expects the dialer to
        // appear.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            // Without the call permission nothing is opened
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Only the tab index is passed. Because openActivity adds SINGLE_TOP and CLEAR_TOP, an
     * existing TabLayoutActivity in the task is brought forward with this tab rather than a second
     * copy being stacked.
     */
    public static void openTabLayoutActivity(final Activity activity, final int selectedTab){
        Map<String, Serializable> params = new HashMap<>();
        params.put("selectedTab", selectedTab);
        openActivity(activity, TabLayoutActivity.class, params);
    }

    public static void openTabLayoutActivity(final Context context, final int selectedTab, final ArrayList<ShareMessage> shareMessages) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("selectedTab", selectedTab);
        // The extra is left out entirely when there are no share messages, so the receiver sees an
        // absent key rather than a key holding null.
        if (shareMessages != null){
            params.put("shareMessages", shareMessages);
        }

        openActivity(context, TabLayoutActivity.class, params);
    }

    /**
     * Joins all numbers into one address string and hands them to a messaging app.
     * ActivityNotFoundException propagates to the caller when no installed app handles the mms-sms
     * type.
     */
    public static void openSMSActivity(Context context, String message, Collection<String> phoneNumbers) throws ActivityNotFoundException {
        final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        final StringBuilder phoneNumberBuilder = new StringBuilder();
        // An explicit iterator is used so hasNext can decide whether a separator follows. For
        // example, ["111", "222", "333"] becomes "111; 222; 333", a single number gets no
        // separator, and an empty collection yields an empty address.
        for (Iterator<String> it = phoneNumbers.iterator(); it.hasNext(); ) {
            String phoneNumber = it.next();
            phoneNumberBuilder.append(phoneNumber);
            if (it.hasNext()){
                phoneNumberBuilder.append("; ");
            }
        }

        smsIntent.putExtra("address", phoneNumberBuilder.toString());
        smsIntent.putExtra("sms_body", message);
        smsIntent.setType("vnd.android-dir/mms-sms");
        context.startActivity(smsIntent);
    }

    public static void openRegistryActivity(final Context context, final String phoneNumber){
        Map<String, Serializable> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        openActivity(context, RegistryActivity.class, params);
    }


    public static void openSettingsActivity(final Context context) {
        openActivity(context, SettingsActivity.class);
    }

    public static void openWelcomeActivity(final Context context) {
        openActivity(context, WelcomeActivity.class);
    }

    public static void openWelcomeActivity(final Context context, final String phoneNumber) {
        openActivity(context, WelcomeActivity.class, createPhoneNumberParams(phoneNumber));
    }

    public static void openVerifyActivity(final Context context, final String phoneNumber) {
        openActivity(context, VerifyActivity.class, createPhoneNumberParams(phoneNumber));
    }

    public static void openVerifyCodeActivity(final Context context, final String phoneNumber) {
        openActivity(context, VerifyCodeActivity.class, createPhoneNumberParams(phoneNumber));
    }

    /**
     * Shared by the welcome, verify and verify-code helpers, so all three receive the number under
     * the same "phoneNumber" key that openRegistryActivity also uses.
     */
    private static Map<String, Serializable> createPhoneNumberParams(final String phoneNumber){
        Map<String, Serializable> params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        return params;
    }

    /**
     * The picker is started through the launcher, so its selection arrives in the launcher's
     * registered callback. Keys come from the picker's IntentParamKey enum rather than literals,
     * and the documents directory travels as a serialized File.
     */
    public static void openMediaPickerActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final String title, final File documentsDirectory) {
        Map<String, Serializable> params = new HashMap<>();
        params.put(de.belvezo.messenger.mediapicker.IntentParamKey.MODE.getKey(), 1);
        params.put(de.belvezo.messenger.mediapicker.IntentParamKey.TITLE.getKey(), title);
        params.put(de.belvezo.messenger.mediapicker.IntentParamKey.DOCUMENTS_DIRECTORY.getKey(), documentsDirectory);
        launcher.launch(createIntent(context, MediaPickerActivity.class, params));
    }

    /**
     * Convenience overload that never forwards share messages.
     */
    public static void openChatActivity(final Context context, final Chat chat, final boolean sendOnlineState) {
        openChatActivity(context, chat, sendOnlineState, null);
    }

    /**
     * Convenience overload with sendOnlineState false and no share messages.
     */
    public static void openChatActivity(final Context context, final Chat chat) {
        openChatActivity(context, chat, false, null);
    }

    /**
     * Picks the chat screen from the chat's type: GROUP goes to GroupChatActivity, BOT goes to
     * BotChatActivity, and every other type goes to VoiceChatActivity. chat must be non-null,
     * because its type is read before anything is started.
     */
    public static void openChatActivity(final Context context, final Chat chat, final boolean sendOnlineState, final ArrayList<ShareMessage> shareMessages) {
        final Class<?> chatActivityClass;
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        params.put("sendOnlineState", sendOnlineState);
        if (shareMessages != null){
            params.put("shareMessages", shareMessages);
        }
        switch (chat.getType()) {
            case GROUP:
                chatActivityClass = GroupChatActivity.class;
                break;
            case BOT:
                chatActivityClass = BotChatActivity.class;
                break;
            default:
                chatActivityClass = VoiceChatActivity.class;
        }
        openActivity(context, chatActivityClass, params);
    }

    /**
     * Single-line variant. maxLines is fixed to 1, and the result returns through the launcher.
     */
    public static void openEditActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final int title, final int hint, final String editText, final int emptyErrorText, final int maxLength) {
        launcher.launch(createIntent(context, EditActivity.class, createEditActivtyParams(title, hint, editText, emptyErrorText, maxLength, 1)));
    }

    /**
     * Same as the previous overload but lets the caller set maxLines for multi-line input.
     */
    public static void openEditActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final int title, final int hint, final String editText, final int emptyErrorText, final int maxLength, final int maxLines) {
        launcher.launch(createIntent(context, EditActivity.class, createEditActivtyParams(title, hint, editText, emptyErrorText, maxLength, maxLines)));
    }

    /**
     * Uses the older startActivityForResult path, so the edited text arrives in the activity's
     * onActivityResult under the given requestCode rather than in a launcher callback.
     */
    public static void openEditActivity(final Activity activity, final int requestCode, final int title, final int hint, final String editText, final int emptyErrorText, final int maxLength) {
        activity.startActivityForResult(createIntent(activity, EditActivity.class, createEditActivtyParams(title, hint, editText, emptyErrorText, maxLength, 1)), requestCode);
    }

    /**
     * Builds the six keys that every plain EditActivity call sends. The nickname helper writes the
     * same keys itself and adds more on top.
     */
    private static Map<String, Serializable> createEditActivtyParams(final int title, final int hint, final String editText, final int emptyErrorText, final int maxLength, final int maxLines){
        Map<String, Serializable> params = new HashMap<>();
        params.put("title", title);
        params.put("editText", editText);
        params.put("hint", hint);
        params.put("emptyErrorText", emptyErrorText);
        params.put("maxLength", maxLength);
        params.put("maxLines", maxLines);
        return params;
    }

    /**
     * Fixed settings for nicknames: at most 30 characters on one line, input forced to lowercase
     * and the emoji button hidden. All of these are passed as extras for EditActivity to apply.
     */
    public static void openEditNicknameActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final String nickname) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("title", R.string.edit_nickname);
        params.put("editText", nickname);
        params.put("hint", R.string.nickname);
        params.put("emptyErrorText", R.string.empty_nickname);
        params.put("maxLength", 30);
        params.put("maxLines", 1);
        params.put("forceLowercase", true);
        params.put("hideEmojiButton", true);

        // The validator instance itself is sent as an extra, which requires NicknameValidator to
        // be Serializable for this put to compile. The receiving activity therefore gets a
        // deserialized copy, not this object.
        params.put("validator", new NicknameValidator());
        launcher.launch(createIntent(context, EditActivity.class, params));
    }

    /**
     * No extras are attached. FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same
     * request code and target, and FLAG_IMMUTABLE keeps other apps from filling in the intent.
     * Current Android versions require mutability to be stated explicitly.
     */
    public static PendingIntent createWelcomePendingIntent(final Context context, final int requestCode){
        return PendingIntent.getActivity(context, requestCode, createIntent(context, WelcomeActivity.class, null), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses the same type-to-screen mapping as openChatActivity, but adds openKeyboard and never
     * carries share messages.
     */
    public static PendingIntent createChatPendingIntent(final Context context, final Chat chat, final boolean sendOnlineState, final boolean openKeyboard){
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        params.put("sendOnlineState", sendOnlineState);
        params.put("openKeyboard", openKeyboard);
        final Class<?> chatActivityClass;
        switch (chat.getType()) {
            case GROUP:
                chatActivityClass = GroupChatActivity.class;
                break;
            case BOT:
                chatActivityClass = BotChatActivity.class;
                break;
            default:
                chatActivityClass = VoiceChatActivity.class;
        }
        Intent intent = createIntent(context, chatActivityClass, params);
        // NEW_TASK lets the intent start from outside an activity, for example from a
        // notification. CLEAR_TOP finishes screens above an already open chat screen in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntents are matched without comparing extras, so the request code taken from the
        // JID's hashCode keeps chats apart. Calling this again for the same chat updates the
        // extras of the existing PendingIntent instead of creating another one.
        return PendingIntent.getActivity(context, chat.getJid().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent createGroupInfoPendingIntent(final Context context, final Chat groupChat){
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", groupChat);
        Intent intent = createIntent(context, GroupInfoActivity.class, params);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This uses the same request code as the group's chat PendingIntent. The two stay separate
        // because their target activities differ, and the target is part of PendingIntent
        // matching.
        return PendingIntent.getActivity(context, groupChat.getJid().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens the tab layout on tab index 1. Because the request code is the constant 0, every call
     * updates the same single PendingIntent.
     */
    public static PendingIntent createChatListPendingIntent(final Context context){
        Map<String, Serializable> params = new HashMap<>();
        params.put("selectedTab", 1);
        Intent intent = createIntent(context, TabLayoutActivity.class, params);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The whole message list is serialized into the intent, so its size directly adds to the
     * intent payload.
     */
    public static void openContactsForwardActivity(final Context context, ArrayList<Message> messages){
        Map<String, Serializable> params = new HashMap<>();
        params.put("messages", messages);
        openActivity(context, ContactsForwardActivity.class, params);
    }

    /**
     * Sends the contacts with the INVITE layout type and a fixed title, so the shared contact list
     * screen presents them in invite form.
     */
    public static void openInviteContactsActivity(final Context context, final ArrayList<Contact> phoneContacts){
        Map<String, Serializable> params = new HashMap<>();
        params.put("title", R.string.invite_contacts);
        params.put("contacts", phoneContacts);
        params.put("layoutType", ContactLayoutType.INVITE);
        openActivity(context, InviteContactsActivity.class, params);
    }

    /**
     * The key is spelled "checkedContactsJID", matching createGroupParams. validate is always
     * false here, and the checked selection returns through the launcher.
     */
    public static void openContactsCheckActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final ArrayList<String> checkedContactsJid, final int maxCheckedContacts){
        Map<String, Serializable> params = new HashMap<>();
        params.put("checkedContactsJID", checkedContactsJid);
        params.put("maxCheckedContacts", maxCheckedContacts);
        params.put("validate", false);
        launcher.launch(createIntent(context, ContactsCheckActivity.class, params));
    }

    /**
     * Sends the same extras as openGroupActivity with the full parameter list; only the target
     * activity differs.
     */
    public static void openGroupContactsCheckActivity(final Context context, final ProfilePicture profilePicture, final String subject, final boolean publicly, final ArrayList<String> checkedContactsJid, final int maxCheckedContacts) {
        openActivity(context, GroupContactsActivity.class, createGroupParams(profilePicture, subject, publicly, checkedContactsJid, maxCheckedContacts));
    }

    public static void openGroupActivity(final Context context, final ProfilePicture profilePicture, final String subject, final boolean publicly, final ArrayList<String> checkedContactsJid, final int maxCheckedContacts) {
        openActivity(context, GroupActivity.class, createGroupParams(profilePicture, subject, publicly, checkedContactsJid, maxCheckedContacts));
    }

    public static void openGroupSettingsActivity(final Context context, final String groupJid, boolean publicly, boolean chatReadOnly) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("groupJid", groupJid);
        params.put("publicly", publicly);
        params.put("chatReadOnly", chatReadOnly);
        openActivity(context, GroupSettingsActivity.class, params);
    }

    /**
     * Values may be null: a HashMap accepts null values, and createIntent then stores a null extra
     * under that key.
     */
    private static Map<String, Serializable> createGroupParams(final ProfilePicture profilePicture, final String subject, final boolean publicly, final ArrayList<String> checkedContactsJid, final int maxCheckedContacts){
        Map<String, Serializable> params = new HashMap<>();
        params.put("profilePicture", profilePicture);
        params.put("subject", subject);
        params.put("publicly", publicly);
        params.put("checkedContactsJID", checkedContactsJid);
        params.put("maxCheckedContacts", maxCheckedContacts);
        return params;
    }

    /**
     * The URL is sent as its string form. A null url throws NullPointerException here, before
     * anything is started.
     */
    public static void openWebViewActivity(final Context context, final int title, final URL url){
        Map<String, Serializable> params = new HashMap<>();
        params.put("title", title);
        params.put("url", url.toString());
        openActivity(context, WebViewActivity.class, params);
    }

    public static void openHelpActivity(final Context context) {
        openActivity(context, HelpActivity.class);
    }

    public static void openSupportActivity(final Context context) {
        openActivity(context, SupportActivity.class);
    }

    public static void openConsentActivity(final Context context) {
        openActivity(context, ConsentActivity.class);
    }

    /**
     * Note the key rename: the backupOnly argument is stored as "showBackupOnly".
     */
    public static void openBackupRestoreActivity(final Context context, boolean backupOnly) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("showBackupOnly", backupOnly);
        openActivity(context, BackupRestoreActivity.class, params);
    }

    /**
     * Started directly from the fragment without openActivity's flags. The fragment must be
     * attached, since its context is needed to build the explicit intent.
     */
    public static void openStateActivity(final Fragment fragment) {
        fragment.startActivity(createIntent(fragment.getContext(), StateActivity.class, null));
    }

    /**
     * Without the profileVisibility extra, ProfileVisibilityActivity receives no starting value
     * and relies on its own default.
     */
    public static void openProfileVisibilityActivity(final Context context, final ActivityResultLauncher<Intent> launcher) {
        launcher.launch(createIntent(context, ProfileVisibilityActivity.class, null));
    }

    public static void openProfileVisibilityActivity(final Context context, final ActivityResultLauncher<Intent> launcher, boolean profileVisibility) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("profileVisibility", profileVisibility);
        launcher.launch(createIntent(context, ProfileVisibilityActivity.class, params));
    }

    /**
     * Opens the system app-details page for this package, identified by a "package:" URI built
     * from the context's package name.
     */
    public static void openApplicationSettingsActivity(final Context context){
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * profilePicture travels as a java.net.URI, which is Serializable, while url is sent as a
     * plain String.
     */
    public static void openQRCodeActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final String name, final String phoneNumber, final String organisation, final String url, final URI profilePicture){
        Map<String, Serializable> params = new HashMap<>();
        params.put("name", name);
        params.put("phoneNumber", phoneNumber);
        params.put("organisation", organisation);
        params.put("url", url);
        params.put("profilePicture", profilePicture);
        launcher.launch(createIntent(context, QRCodeSwipeActivity.class, params));
    }
    /**
     * Sends only the publicly flag. Unlike the overload with the full parameter list, no picture,
     * subject or preselected contacts are passed.
     */
    public static void openGroupActivity(final Context context, boolean publicly) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("publicly", publicly);
        openActivity(context, GroupActivity.class, params);
    }

    public static void openWebClientActivity(final Context context) {
        openActivity(context, WebClientActivity.class);
    }

    /**
     * Picks the info screen from the chat's type: GROUP goes to GroupInfoActivity, BOT goes to
     * BotInfoActivity, and every other type goes to ContactInfoActivity.
     */
    public static void openInfoActivity(final Context context, final Chat chat, final Map<String, Serializable> additionalParams){
        Map<String, Serializable> params = new HashMap<>();
        params.put("chat", chat);
        if (additionalParams != null) {
            // The additional params are merged after "chat", so an entry with the key "chat" in
            // additionalParams replaces the chat argument. Null additionalParams simply adds
            // nothing.
            params.putAll(additionalParams);
        }
        final Class<?> infoActivityClass;
        switch (chat.getType()) {
            case GROUP:
                infoActivityClass = GroupInfoActivity.class;
                break;
            case BOT:
                infoActivityClass = BotInfoActivity.class;
                break;
            default:
                infoActivityClass = ContactInfoActivity.class;
        }
        openActivity(context, infoActivityClass, params);
    }


    /**
     * maxCheckedContacts 1 limits the selection to a single new owner. A public group uses the
     * PUBLIC_GROUP layout and any other group uses CHECK.
     */
    public static void openOwnerActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final Chat chat, final List<Contact> groupMembers) {
        Map<String, Serializable> params = new HashMap<>();
        params.put("title", R.string.owner_select);
        params.put("maxCheckedContacts", 1);
        params.put("chat", chat);
        // The member list is copied into an ArrayList because the List interface is not
        // Serializable, while ArrayList is.
        params.put("contacts", new ArrayList<>(groupMembers));
        params.put("layoutType", chat.isPublicly() ? ContactLayoutType.PUBLIC_GROUP : ContactLayoutType.CHECK);
        launcher.launch(createIntent(context, OwnerSelectActivity.class, params));
    }

    /**
     * Opens the system contacts app's insert screen; this app receives no result from it.
     */
    public static void openAddPhonebookContactActivity(final Context context) {
        context.startActivity(new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI));
    }

    public static void openCameraActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final File saveDirectory, final boolean showPreview){
        Map<String, Serializable> params = new HashMap<>();
        // The camera screen's keys come from its IntentParamKey singleton's getters, so both sides
        // share the same key strings.
        params.put(de.belvezo.messenger.media.camera.IntentParamKey.INSTANCE.getDirectory(), saveDirectory);
        params.put(de.belvezo.messenger.media.camera.IntentParamKey.INSTANCE.getShowPreview(), showPreview);
        launcher.launch(createIntent(context, CameraActivity.class, params));
    }

    /**
     * Only a MIME type is set with no data URI, letting any image-capable picker respond. The
     * chosen image returns through the launcher.
     */
    public static void openGalleryPickerActivity(final ActivityResultLauncher<Intent> launcher) {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        launcher.launch(intent);
    }

    /**
     * The image is identified by a Uri. The style is sent as the enum's name() string, so the
     * receiver has to map it back with valueOf. A null ActivityOptions starts the activity without
     * a transition.
     */
    public static void openPhotoViewActivity(Context context, Uri imageUri, ImageStyle imageStyle, ActivityOptions activityOptions) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("IMAGE_URI", imageUri);
        intent.putExtra("IMAGE_STYLE", imageStyle.name());
        Bundle bundle = activityOptions != null ? activityOptions.toBundle() : null;
        context.startActivity(intent, bundle);
    }

    /**
     * Variant that sends the raw image bytes inside the intent instead of a Uri, together with a
     * name for the image.
     */
    public static void openPhotoViewActivity(Context context, String imageName, byte[] imageData, ImageStyle imageStyle, ActivityOptions activityOptions) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("IMAGE_NAME", imageName);
        intent.putExtra("IMAGE_DATA", imageData);
        intent.putExtra("IMAGE_STYLE", imageStyle.name());
        Bundle bundle = activityOptions != null ? activityOptions.toBundle() : null;
        context.startActivity(intent, bundle);
    }

    public static void openVideoPlayerActivity(final Context context, Uri videoUri) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        // This key is lowercase ("video_uri"), unlike the uppercase keys used for the photo
        // viewer.
        intent.putExtra("video_uri", videoUri);
        context.startActivity(intent);
    }

    /**
     * The path URI must be an absolute file: URI; otherwise the File constructor throws
     * IllegalArgumentException. The file is converted to a shareable Uri through the file system
     * service before being offered to other apps.
     */
    public static void openFileActivity(final Context context, final URI path, final String mimeType){
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileSystemService.createUri(new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets whichever external viewer handles the intent open the Uri. NEW_TASK
        // lets this run from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void openCropActivity(final Context context, final ActivityResultLauncher<Intent> launcher, final File sourceFile, final File destinationFile, final int width, final int height) {
        // UCrop builds its own crop intent. The fixed 1:1 aspect ratio forces a square crop, and
        // the output is limited to width x height pixels. The cropped file is written to
        // destinationFile, and completion is reported to the launcher.
        final Intent intent = UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destinationFile))
                .withAspectRatio(1, 1)
                .withMaxResultSize(width, height)
                .getIntent(context);
        launcher.launch(intent);
    }

    public static void openDiscoverListActivity(Context context, Type discoverType){
        Map<String, Serializable> params = new HashMap<>();
        params.put("chatType", discoverType);
        // The title follows the type: CHAT gives the users title, GROUP gives groups, and any
        // other value gives bots. The comparisons use ==, so a null discoverType also ends up with
        // the bots title.
        params.put("title", discoverType == Type.CHAT ? R.string.users : discoverType == Type.GROUP ? R.string.groups : R.string.bots);
        openActivity(context, DiscoverListActivity.class, params);
    }

    /**
     * Any app that handles ACTION_VIEW for the URL may open it. ActivityNotFoundException reaches
     * the caller when none is installed.
     */
    public static void openBrowser(final Activity activity, final Uri url) {
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        activity.startActivity(i);
    }

    public static void openGiphyDialogFragment(final FragmentActivity fragmentActivity, final GiphyDialogFragment.GifSelectionListener gifSelectionListener) {
        GPHSettings gphSettings = new GPHSettings();
        // Automatic theme unless the app theme is light or dark
        GPHTheme theme = GPHTheme.Automatic;
        // Check dark / light theme
        final ThemeManager.ThemeType themeType = ThemeManager.getInstance().getThemeType(fragmentActivity);
        // The switch has no default branch, so any other theme type keeps the Automatic value set
        // above.
        switch (themeType) {
            case LIGHT -> theme = GPHTheme.Light;
            case DARK -> theme = GPHTheme.Dark;
        }
        gphSettings.setTheme(theme);
        // The settings object must be fully configured before newInstance, because the dialog is
        // created from it.
        GiphyDialogFragment giphyDialogFragment = GiphyDialogFragment.Companion.newInstance(gphSettings);
        giphyDialogFragment.setGifSelectionListener(gifSelectionListener);
        // Shown through the support fragment manager under the tag "giphy_dialog". The selected
        // GIF reaches the caller only through the listener set just before.
        giphyDialogFragment.show(fragmentActivity.getSupportFragmentManager(), "giphy_dialog");
    }

    /**
     * Creates an intent of the given class and opens it with the {@link Intent#FLAG_ACTIVITY_SINGLE_TOP} and {@link Intent#FLAG_ACTIVITY_CLEAR_TOP} flags.
     *
     * @param context the Android context
     * @param clazz the activity class to open
     */
    private static <T> void openActivity(final Context context, final Class<T> clazz) {
        // Passing null params means createIntent copies no extras.
        openActivity(context, clazz, null);
    }

    /**
     * Creates an intent of the given class and opens it with the {@link Intent#FLAG_ACTIVITY_SINGLE_TOP} and {@link Intent#FLAG_ACTIVITY_CLEAR_TOP} flags.
     *
     * @param context the Android context
     * @param clazz the activity class to open
     * @param params the params (extras) of the intent
     */
    private static <T> void openActivity(final Context context, final Class<T> clazz, final Map<String, Serializable> params) {
        final Intent intent = createIntent(context, clazz, params);
        // setFlags replaces any flags already on the intent. With SINGLE_TOP and CLEAR_TOP
        // together, if the activity already exists in the task, the screens above it are finished
        // and that instance receives the intent in onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is not set, so the platform can refuse this start from a non-activity context;
        // context should be an Activity.
        context.startActivity(intent);
    }

    /**
     * Creates an intent for the given class.
     *
     * @param context the Android context
     * @param clazz the activity class for the intent
     * @param params the params (extras) of the intent
     */
    private static <T> Intent createIntent(final Context context, final Class<T> clazz, final Map<String, Serializable> params){
        // Builds an explicit intent that targets clazz inside this app's own package, taken from
        // the context.
        final Intent intent = new Intent(context, clazz);
        if (params != null) {
            for (String key : params.keySet()){
                // Every value goes through the Serializable overload of putExtra, including boxed
                // ints and booleans. Null values are stored as null extras.
                intent.putExtra(key, params.get(key));
            }
        }
        return intent;
    }
}
