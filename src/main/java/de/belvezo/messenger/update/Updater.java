/*
 * Lazily created singleton that registers the app's migration steps in a fixed order when install
 * is given an activity. It then selects those at or below a target version that are not installed
 * and runs them through a coroutine. install must run before any other method, since they all
 * iterate the list it builds. checkPermissions gathers what the pending steps need, and uninstall
 * cancels a running coroutine and empties the list.
 */
package de.belvezo.messenger.update;

import android.app.Activity;
import android.view.View;

import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.util.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

import timber.log.Timber;

public class Updater {

	private static final String TAG = Updater.class.getSimpleName();

	private static Updater instance;

	private Activity activity;
	private UpdaterCoroutine updaterCoroutine;
	private List<Update> updates;

	private Updater() {
		//hide
	}

	public static Updater getInstance() {
		if (instance == null) {
			instance = new Updater();
		}
		return instance;
	}

	public void install(Activity activity) {
		this.activity = activity;

		// The list is rebuilt on each install, and its order is the order handed to the coroutine,
		// because select below keeps iteration order.
		updates = new ArrayList<>();
		updates.add(new DatabaseMoveUpdate(activity));
		updates.add(new VoiceAppMoveDirectoryUpdate(activity));
		updates.add(new MediaRenameDirectoriesUpdate(activity));
		updates.add(new LookupKeyUpdate(activity));
		updates.add(new ThumbMoveDirectoryUpdate(activity));
		updates.add(new GiraffeJidUpdate(activity));
		updates.add(new BirdJidUpdate(activity));
		updates.add(new DeleteLocalGroupsUpdate(activity));
		updates.add(new SentDirectoryUpdate(activity));
		updates.add(new RemoveDefaultStateUpdate(activity));
		updates.add(new RecentEmojiCleanerUpdate(activity));
		updates.add(new IgnoreBatteryOptimizationUpdate(activity));
		updates.add(new RecentEmojiCleaner2Update(activity));
		updates.add(new SynchronizeGroupUpdate(activity));
		updates.add(new GroupCreatedDateUpdate(activity));
		updates.add(new ProfileNameUpdate(activity));
		if (Environment.isMinSdkVersion(26)) {
			// Notification channels require API 26
			updates.add(new DeleteNotificationChannelUpdate(activity));
		}
		updates.add(new MoveExternalImagesVideosUpdate(activity));
		if (Environment.isMinSdkVersion(26)) {
			// Notification channels require API 26
			updates.add(new DeleteNotificationChannel2Update(activity));
		}
		if (Environment.isMinSdkVersion(26)) {
			// Notification channels require API 26
			updates.add(new DeleteNotificationServiceChannelUpdate(activity));
		}
		updates.add(new DeleteBatteryOptimizationSettingUpdate(activity));
		updates.add(new GroupDescriptionUpdate(activity));
		updates.add(new GifThumbUpdate(activity));
		updates.add(new ReplaceUriWithMediaIdUpdate(activity));
		updates.add(new GroupParticipantUpdate(activity));
		updates.add(new LeaveNonExistentGroupUpdate(activity));
		// Only registered on API level 28 or lower.
		if (Environment.isMaxSdkVersion(28)) {
			updates.add(new MoveImagesAndVideosToAlbumUpdate(activity));
		}
		updates.add(new NicknameUpdate(activity));
	}

	public void setAllInstalled() {
		for (Update update : updates) {
			update.setInstalled();
		}
	}

	public boolean hasAllInstalled() {
		for (Update update : updates) {
			if (!update.isInstalled()) {
				return false;
			}
		}
		return true;
	}

	public boolean checkPermissions(View view, int requestCode) {
		// A set, so a permission asked for by several pending updates, such as
		// WRITE_EXTERNAL_STORAGE from two move updates, is requested once.
		Set<String> permissions = new HashSet<>();
		for (Update update : updates) {
			if (!update.isInstalled()) {
				String[] permissionArray = update.getPermissions();
				if (permissionArray != null) {
					permissions.addAll(Arrays.asList(permissionArray));
				}
			}
		}
		// Only updates not yet installed contribute, so an empty set results once every update is
		// installed.
		return PermissionUtil.checkPermission(activity, view, requestCode, -2, permissions.toArray(new String[0]));
	}

	public void uninstall() {
		if (updaterCoroutine != null) {
			CoroutineManager.INSTANCE.cancel(updaterCoroutine);
		}
		if (updates != null) {
			updates.clear();
		}
	}

	public boolean isUpdatable(Version version) {
		// True if at least one registered update targets this version or an earlier one and is not
		// yet installed.
		return IterableUtils.matchesAny(updates, new NotInstalledPredicate(version));
	}

	public void update(Version version, UpdateCallback callback) {
		// select copies the matching updates into a new collection, so the coroutine gets its own
		// list separate from the field.
		Collection<Update> filtered = CollectionUtils.select(updates, new NotInstalledPredicate(version));
		try {
			updaterCoroutine = new UpdaterCoroutine(activity, filtered, callback);
			CoroutineManager.INSTANCE.launch(updaterCoroutine);
		} catch (Exception e) {
			Timber.tag(TAG).i("Failed to execute the updates %s.", Arrays.toString(filtered.toArray()));
			callback.fail();
		}
	}

	public interface UpdateCallback {
		void fail();

		void success();
	}

	/**
	 * With version 1.0.0, an uninstalled update for 0.99.0 passes, while one for 1.1.2 is rejected
	 * whether installed or not.
	 */
	private record NotInstalledPredicate(Version version) implements Predicate<Update> {

		@Override
			public boolean evaluate(Update update) {
				if (update.getVersion().isLowerEqual(version)) {
					return !update.isInstalled();
				}
				return false;
			}
		}
}
