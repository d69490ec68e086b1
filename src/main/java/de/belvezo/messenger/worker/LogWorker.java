/*
 * Runs as a WorkManager job that dumps the device's logcat output into a cache file and uploads it
 * through the user service, keyed by the registered account's phone number. It gives up with
 * failure when the network manager reports no connection or the account is not registered. Once
 * the dump has started, the finally block always closes the streams and deletes the cache file. It
 * also clears the logcat buffer unless an exception was thrown.
 */
package de.belvezo.messenger.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.belvezo.messenger.api.UserService;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.service.ConfigService;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;
import de.belvezo.messenger.util.DateUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class LogWorker extends Worker {

	private static final String TAG = LogWorker.class.getSimpleName();

	/**
	 * These services come from the ServiceManager singleton when the worker is constructed, so
	 * ServiceManager must already be usable when WorkManager creates this worker.
	 */
	private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();
	private final UserService userService = ServiceManager.getInstance().getUserService();
	private final ConfigService configService = ServiceManager.getInstance().getConfigService();
	private final AccountRepository accountRepository = ServiceManager.getInstance().getAccountRepository();

	public LogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public void onStopped() {
		super.onStopped();
		Timber.tag(TAG).i("Stop %s.", LogWorker.class.getSimpleName());
	}

	@NonNull
	@Override
	public Result doWork() {
		Timber.tag(TAG).i("Start %s.", LogWorker.class.getSimpleName());
		// Both guards return before any file is created, so nothing is deleted and the logcat
		// buffer is left untouched in these cases.
		if (!NetworkManager.INSTANCE.isConnected()) {
			Timber.tag(TAG).i("Not connected, reschedule job: %s.", LogWorker.class.getName());
			return Result.failure();
		}
		if (!accountRepository.isRegistered()) {
			Timber.tag(TAG).i("Current user is not registered.");
			return Result.failure();
		}
		var logFileName = String.format("%s.txt", DateUtil.formatCurrentFileDateTime());
		var file = fileSystemService.createCacheFile(logFileName);
		// the logcat buffer is cleared afterwards unless writing the log file failed
		var exec = true;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			// The -d flag dumps the current buffer and exits, so the read loop below reaches end
			// of stream; -v year adds the year to each timestamp.
			var process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "year"});
			// The second argument is only the reader's buffer size in characters, taken from
			// config; the loop still copies the whole dump line by line.
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), configService.getLogFileSize());
			String line;
			while ((line = reader.readLine()) != null) {
				writer.write(line);
				writer.newLine();
			}
			writer.flush();
			// Returning from inside the try still runs the finally block, so a missing or empty
			// file is deleted and the buffer is still cleared.
			if (!file.exists()) {
				Timber.tag(TAG).e("Log file: %s was not created.", file.getAbsolutePath());
				return Result.success();
			}
			if (file.length() == 0L) {
				Timber.tag(TAG).e("Log file: %s is empty.", file.getAbsolutePath());
				return Result.success();
			}
			Timber.tag(TAG).i("Upload log file: %s.", file.getAbsolutePath());
			var requestBody = RequestBody.create(MediaType.parse("text/plain"), file);
			var filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
			// execute() sends the request synchronously on the worker's background thread; a
			// non-successful response returns failure, yet exec stays true so the buffer is still
			// cleared.
			var call = userService.uploadLog(accountRepository.getPhoneNumber(), filePart).execute();
			if (!call.isSuccessful()) {
				return Result.failure();
			}
		}
		catch (Exception exception) {
			Timber.tag(TAG).e(exception, "Failed to create log file %s. Try to reschedule.", file.getAbsolutePath());
			// Clearing exec leaves the logcat buffer intact after the exception.
			exec = false;
			return Result.failure();
		}
		finally {
			// This runs for every return in the try and the catch above, so the cache file is
			// deleted whether or not the upload succeeded.
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(writer);
			if (file != null) {
				file.delete();
			}
			if (exec) {
				Timber.tag(TAG).i("Clear the logcat buffer.");
				try {
					Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
				}
				catch (IOException exception) {
					Timber.tag(TAG).e(exception, "Failed to clear logcat buffer.");
				}
			}
		}
		return Result.success();
	}
}
