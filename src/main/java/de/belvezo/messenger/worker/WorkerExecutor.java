/*
 * Static helpers that enqueue and cancel one-time WorkManager jobs, using each worker's simple
 * class name as the unique work name. Enqueue and cancel share that key, so cancel reaches every
 * job queued here for the same class.
 */
package de.belvezo.messenger.worker;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class WorkerExecutor {

	private WorkerExecutor() {
	}

	public static void executeUniqueJob(Context context, Class<? extends ListenableWorker> workerClass, boolean requiredNetworkConnection) {
		// Passing null means the request gets no input data.
		executeUniqueJob(context, workerClass, null, requiredNetworkConnection);
	}

	public static void executeUniqueJob(Context context, Class<? extends ListenableWorker> workerClass, Data data, boolean requiredNetworkConnection) {
		var builder = new OneTimeWorkRequest.Builder(workerClass);
		if (data != null) {
			builder.setInputData(data);
		}
		// With requiredNetworkConnection set, WorkManager holds the job until a connected network
		// is available.
		builder.setConstraints(new Constraints.Builder()
				.setRequiredNetworkType(requiredNetworkConnection ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED).build());
		var workRequest = builder.build();
		// APPEND_OR_REPLACE chains this request after pending work with the same name, or starts a
		// new chain if that work failed or was cancelled.
		WorkManager.getInstance(context).enqueueUniqueWork(workerClass.getSimpleName(), ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
	}

	public static void cancelAll(Context context) {
		WorkManager.getInstance(context).cancelAllWork();
	}

	public static void cancel(Context context, Class<? extends ListenableWorker> workerClass) {
		WorkManager.getInstance(context).cancelUniqueWork(workerClass.getSimpleName());
	}
}
