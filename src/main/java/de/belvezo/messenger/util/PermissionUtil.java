/*
 * Wraps Android runtime-permission checks. Callers check or request permissions either through an
 * ActivityResultLauncher or through ActivityCompat.requestPermissions with a request code. They
 * then pass the returned grant data to one of the result methods. Each public check first consults
 * isPermissionCheckRequired and reports everything as granted when it is false. Remaining denials
 * go to showSettingsSnackbar, which maps each permission to a group through the static map, loads
 * the system group labels and shows a warning snackbar whose action opens the app settings.
 */
package de.belvezo.messenger.util;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ADD_VOICEMAIL;
import static android.Manifest.permission.BODY_SENSORS;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.PROCESS_OUTGOING_CALLS;
import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.RECEIVE_MMS;
import static android.Manifest.permission.RECEIVE_SMS;
import static android.Manifest.permission.RECEIVE_WAP_PUSH;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SEND_SMS;
import static android.Manifest.permission.USE_SIP;
import static android.Manifest.permission.WRITE_CALENDAR;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.Manifest.permission_group.CALENDAR;
import static android.Manifest.permission_group.CONTACTS;
import static android.Manifest.permission_group.LOCATION;
import static android.Manifest.permission_group.MICROPHONE;
import static android.Manifest.permission_group.NOTIFICATIONS;
import static android.Manifest.permission_group.PHONE;
import static android.Manifest.permission_group.SENSORS;
import static android.Manifest.permission_group.SMS;
import static android.Manifest.permission_group.STORAGE;
import static android.os.Build.VERSION_CODES.TIRAMISU;
import static android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
import static androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.belvezo.messenger.R;
import de.belvezo.messenger.component.SnackbarView;
import de.belvezo.messenger.media.util.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import timber.log.Timber;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();
    /**
     * Maps single permission names to their permission-group name. It is filled once in the static
     * block and read only by getPermissionGroupLabel, so a permission missing here contributes no
     * label to the snackbar text.
     */
    private static final Map<String, String> permissionGroups;

    static {
        permissionGroups = new HashMap<>();
        permissionGroups.put(READ_CALENDAR, CALENDAR);
        permissionGroups.put(WRITE_CALENDAR, CALENDAR);
        permissionGroups.put(Manifest.permission.CAMERA, Manifest.permission_group.CAMERA);
        permissionGroups.put(READ_CONTACTS, CONTACTS);
        permissionGroups.put(WRITE_CONTACTS, CONTACTS);
        permissionGroups.put(GET_ACCOUNTS, CONTACTS);
        permissionGroups.put(ACCESS_FINE_LOCATION, LOCATION);
        permissionGroups.put(ACCESS_COARSE_LOCATION, LOCATION);
        permissionGroups.put(RECORD_AUDIO, MICROPHONE);
        permissionGroups.put(READ_PHONE_STATE, PHONE);
        permissionGroups.put(READ_PHONE_NUMBERS, PHONE);
        permissionGroups.put(CALL_PHONE, PHONE);
        permissionGroups.put(READ_CALL_LOG, PHONE);
        permissionGroups.put(WRITE_CALL_LOG, PHONE);
        permissionGroups.put(ADD_VOICEMAIL, PHONE);
        permissionGroups.put(USE_SIP, PHONE);
        permissionGroups.put(PROCESS_OUTGOING_CALLS, PHONE);
        permissionGroups.put(BODY_SENSORS, SENSORS);
        permissionGroups.put(SEND_SMS, SMS);
        permissionGroups.put(RECEIVE_SMS, SMS);
        permissionGroups.put(READ_SMS, SMS);
        permissionGroups.put(RECEIVE_WAP_PUSH, SMS);
        permissionGroups.put(RECEIVE_MMS, SMS);
        permissionGroups.put(READ_EXTERNAL_STORAGE, STORAGE);
        permissionGroups.put(WRITE_EXTERNAL_STORAGE, STORAGE);
        // These entries are registered only when Environment.isMinSdkVersion(TIRAMISU) holds;
        // otherwise lookups for them return null and those permissions are left out of the
        // snackbar label list.
        if (Environment.isMinSdkVersion(TIRAMISU)) {
            permissionGroups.put(READ_MEDIA_IMAGES, STORAGE);
            permissionGroups.put(READ_MEDIA_VIDEO, STORAGE);
            permissionGroups.put(READ_MEDIA_AUDIO, STORAGE);
            permissionGroups.put(POST_NOTIFICATIONS, NOTIFICATIONS);
        }
        // Same pattern, gated on UPSIDE_DOWN_CAKE, for the partial media selection permission.
        if (Environment.isMinSdkVersion(UPSIDE_DOWN_CAKE)) {
            permissionGroups.put(READ_MEDIA_VISUAL_USER_SELECTED, STORAGE);
        }
    }

    private PermissionUtil() {
    }

    /**
     * Returns true without asking the system when isPermissionCheckRequired is false. Otherwise
     * only PERMISSION_GRANTED from ContextCompat.checkSelfPermission counts as held.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (!isPermissionCheckRequired()) {
            return true;
        }

        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks storage permissions by the running SDK_INT and delegates to the launcher-based
     * checkPermission: SDK 33 and up checks the three READ_MEDIA permissions, 30 to 32 checks
     * READ_EXTERNAL_STORAGE, and anything lower checks WRITE_EXTERNAL_STORAGE. For example, on SDK
     * 29 only WRITE_EXTERNAL_STORAGE is checked. A false return means the request was launched and
     * the answer arrives later in the launcher callback as a permission-to-boolean map.
     */
    public static boolean checkExternalStoragePermission(Context context, ActivityResultLauncher<String[]> requestMultiplePermissionLauncher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PermissionUtil.checkPermission(
                context,
                requestMultiplePermissionLauncher,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionUtil.checkPermission(context, requestMultiplePermissionLauncher, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return PermissionUtil.checkPermission(context, requestMultiplePermissionLauncher, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        // the write permission is only checked up to android 9, newer versions need none
        if (Environment.isMaxSdkVersion(Build.VERSION_CODES.P)) {
            return PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return true;
    }

    /**
     * Evaluates a launcher result map. A granted READ_MEDIA_VISUAL_USER_SELECTED alone returns
     * true, so partial media access counts as success even if the full READ_MEDIA permissions in
     * the same map were refused. Otherwise any false entry is reported through the settings
     * snackbar and the method returns false; an empty map returns true.
     */
    public static boolean handleExternalStoragePermissionResult(Context context, View snackbarView, Map<String, Boolean> requestPermissionsResult, int settingsOpenedRequestCode) {
        if (isPermissionCheckRequired()) {
            if (requestPermissionsResult.containsKey(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) && Boolean.TRUE.equals(requestPermissionsResult.get(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED))) {
                return true;
            }
            List<String> deniedPermissions = requestPermissionsResult.entrySet().stream()
                .filter(entry -> !entry.getValue())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

            if (!deniedPermissions.isEmpty()) {
                showSettingsSnackbar(context, snackbarView, deniedPermissions, settingsOpenedRequestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * check for given permissions - via the ActivityResultLauncher: if all permissions are already granted -> we fall through, else all given permissions are requested
     *
     * @param requestMultiplePermissionLauncher ActivityResultLauncher responsible for request the user for all the given permissions
     * @param permissions                       permissions to check
     * @return true if all the permissions were given (or there is nothing to do), false if one is still missing and the permission request was launched
     */
    public static boolean checkPermission(Context context, ActivityResultLauncher<String[]> requestMultiplePermissionLauncher, String... permissions) {
        if (isPermissionCheckRequired()) {
            List<String> permissionsRequired = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    permissionsRequired.add(permission);
                }
            }

            // Once any permission is missing, the whole permissions array is launched, not only
            // permissionsRequired, so the callback map also holds entries for permissions that
            // were already granted.
            if (!permissionsRequired.isEmpty()) {
                requestMultiplePermissionLauncher.launch(permissions);
                return false;
            }
        }

        return true;
    }

    /**
     * Passes 0 as the request code handed to the settings snackbar.
     */
    public static boolean checkPermission(Activity activity, @Nullable View snackbarView, int requestCode, String... permissions) {
        return checkPermission(activity, snackbarView, requestCode, 0, permissions);
    }

    /**
     * Sorts each missing permission by shouldShowRequestPermissionRationale: false puts it in the
     * request list, true puts it in the denied list. Requesting wins: if anything is to be
     * requested, ActivityCompat.requestPermissions runs with requestCode and no snackbar is shown
     * in this call. Only when every missing permission has a rationale pending does the settings
     * snackbar appear. True is returned only when nothing is missing; the system answer arrives in
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean checkPermission(Activity activity, @Nullable View snackbarView, int requestCode, int settingsOpenedRequestCode, String... permissions) {
        if (isPermissionCheckRequired()) {
            List<String> requestingPermissions = new ArrayList<>();
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(activity, permission)) {
                    if (!shouldShowRequestPermissionRationale(activity, permission)) {
                        requestingPermissions.add(permission);
                    } else {
                        deniedPermissions.add(permission);
                    }
                }
            }

            if (!requestingPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, requestingPermissions.toArray(new String[0]), requestCode);
                return false;
            } else if (!deniedPermissions.isEmpty()) {
                showSettingsSnackbar(activity, snackbarView, deniedPermissions, settingsOpenedRequestCode);
                return false;
            }
        }

        return true;
    }

    /**
     * True when every grant result equals PERMISSION_GRANTED. Unlike handlePermissionResult, this
     * shows nothing to the user.
     */
    public static boolean checkPermissionResult(String[] permissions, int[] grantResults) {
        return getDeniedPermissions(permissions, grantResults).isEmpty();
    }

    /**
     * Pairs permissions[i] with grantResults[i], so grantResults must be at least as long as
     * permissions or the loop throws ArrayIndexOutOfBoundsException. When
     * isPermissionCheckRequired is false the list stays empty, so callers see everything as
     * granted.
     */
    private static List<String> getDeniedPermissions(String[] permissions, int[] grantResults) {
        List<String> deniedPermissions = new ArrayList<>();
        if (isPermissionCheckRequired()) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }

        return deniedPermissions;
    }

    /**
     * Array-based counterpart for onRequestPermissionsResult. Denied permissions trigger the
     * settings snackbar, which receives the requestCode passed here as its own code.
     */
    public static boolean handlePermissionResult(Context context, @Nullable View snackbarView, String[] permissions, int[] grantResults, int requestCode) {
        if (isPermissionCheckRequired()) {
            List<String> deniedPermissions = getDeniedPermissions(permissions, grantResults);
            if (!deniedPermissions.isEmpty()) {
                showSettingsSnackbar(context, snackbarView, deniedPermissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Same as handleExternalStoragePermissionResult but without the partial-media shortcut: any
     * false entry causes the snackbar and a false return.
     */
    public static boolean handlePermissionResult(Context context, @Nullable View snackbarView, Map<String, Boolean> requestPermissionsResult, int settingsOpenedRequestCode) {
        if (isPermissionCheckRequired()) {
            List<String> deniedPermissions = requestPermissionsResult.entrySet().stream()
                .filter(entry -> !entry.getValue())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

            if (!deniedPermissions.isEmpty()) {
                showSettingsSnackbar(context, snackbarView, deniedPermissions, settingsOpenedRequestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Without a view to attach to, nothing is shown; the caller still returns its false result.
     */
    private static void showSettingsSnackbar(Context context, @Nullable View snackbarView, List<String> deniedPermissions, int requestCode) {
        if (snackbarView == null) {
            return;
        }

        Resources resources = context.getResources();
        StringBuilder permissionGroups = new StringBuilder();
        List<CharSequence> loadedPermissionGroups = new ArrayList<>();
        // Deduplicates by label, so several denied permissions of one group are named once. For
        // example, READ_CONTACTS and WRITE_CONTACTS both map to CONTACTS and yield a single label.
        // Permissions without a mapping or a loadable group give null and are skipped.
        for (String deniedPermission : deniedPermissions) {
            CharSequence permissionGroupLabel = getPermissionGroupLabel(context, deniedPermission);
            if (permissionGroupLabel != null && !loadedPermissionGroups.contains(permissionGroupLabel)) {
                loadedPermissionGroups.add(permissionGroupLabel);
            }
        }

        // Joins labels with ", " and no trailing separator; two labels Contacts and Camera become
        // "Contacts, Camera".
        for (Iterator<CharSequence> iterator = loadedPermissionGroups.iterator(); iterator.hasNext(); ) {
            CharSequence permissionGroupLabel = iterator.next();
            permissionGroups.append(permissionGroupLabel);
            if (iterator.hasNext()) {
                permissionGroups.append(", ");
            }
        }

        // The joined labels are the format argument for permission_group_denied. If no label
        // loaded, the argument is an empty builder.
        String message = String.format(resources.getString(R.string.permission_group_denied), permissionGroups);

        // The action button, labelled with R.string.settings, calls
        // ActivityManager.openApplicationSettingsActivity with the same context; requestCode goes
        // to SnackbarView unchanged.
        SnackbarView snackbar = new SnackbarView(
            snackbarView,
            requestCode,
            message,
            SnackbarView.SnackType.WARN,
            resources.getString(R.string.settings),
            view -> ActivityManager.openApplicationSettingsActivity(context)
        );

        snackbar.show();
    }

    /**
     * Looks the permission up in permissionGroups, then asks PackageManager for that group's info
     * and display label. Returns null when the permission has no mapping or the group is not
     * found; the second case is also logged with both names.
     */
    private static CharSequence getPermissionGroupLabel(Context context, String permission) {
        String permissionGroup = permissionGroups.get(permission);
        if (permissionGroup != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionGroup, 0);
                return permissionGroupInfo.loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                Timber.tag(TAG).e(e, "Failed to load permission group info by permission group %s and permission %s.", permissionGroup, permission);
            }
        }

        return null;
    }

    /**
     * Single gate for every check here: when Environment.isMinSdkVersion(M) is false, permissions
     * are treated as granted and no request or snackbar happens.
     */
    private static boolean isPermissionCheckRequired() {
        return Environment.isMinSdkVersion(Build.VERSION_CODES.M);
    }
}
