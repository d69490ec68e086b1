package de.belvezo.messenger.background.connection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.AccountRepository;

/**
 * The ReconnectionHandler handles the reconnection of the ConnectionManager.
 * It fires a handler thread every x sec.
 * The user must be present.
 * It is available as a singleton.
 */
public class ReconnectionHandler {
	private static final String TAG = ReconnectionHandler.class.getSimpleName();
	private static ReconnectionHandler instance;

	private AccountRepository accountRepository;
	private Context context;
	private Handler handler;
	private HandlerThread handlerThread;
	/**
	 * Delay in milliseconds between attempts, as passed to postDelayed. It is read once from the
	 * config when the singleton is created.
	 */
	private int interval;
	private ReconnectionRunnable reconnectionRunnable;

	/**
	 * Creates the {@link ReconnectionHandler} instance with the
	 * Repositories and the reconnection interval.
	 */
	private ReconnectionHandler() {
		accountRepository = ServiceManager.getInstance().getAccountRepository();
		interval = ServiceManager.getInstance().getConfigService().getReconnectionInterval();
		reconnectionRunnable = new ReconnectionRunnable();
	}

	/**
	 * Gets the instance. If no instance is present, creates an new one.
	 *
	 * @return the ReconnectionHandler instance
	 */
	public static ReconnectionHandler getInstance() {
		if (instance == null) {
			instance = new ReconnectionHandler();
		}

		return instance;
	}

	/**
	 * Starts the handler with adds the corresponding context.
	 *
	 * @param context the corresponding context.
	 */
	public void start(Context context) {
		Log.i(TAG, String.format("Start %s.", TAG));
		this.context = context;
		// Each start creates a fresh handler thread and runs the first attempt at once, without
		// delay.
		handlerThread = new HandlerThread(TAG);
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		handler.post(reconnectionRunnable);
	}

	/**
	 * Checks if the handler thread is alive.
	 *
	 * @return true if the handler thread is not null and is alive else false
	 */
	public boolean isAlive() {
		// After stop() has quit the thread and the thread has ended, this returns false and
		// start() may be called again.
		return handlerThread != null && handlerThread.isAlive();
	}

	private void startDelayed() {
		Log.i(TAG, String.format("Start delayed %s.", TAG));
		// Schedules the next attempt on the same handler thread after interval milliseconds.
		handler.postDelayed(reconnectionRunnable, interval);
	}

	/**
	 * Stops the handler and sets the context to null.
	 */
	public void stop() {
		Log.i(TAG, String.format("Stop %s.", TAG));
		// Called from run() on the handler thread. Removing pending callbacks and quitting the
		// looper ends the loop, and the context reference is dropped.
		handler.removeCallbacks(reconnectionRunnable);
		handlerThread.quit();
		context = null;
	}

	/**
	 * The {@link ReconnectionRunnable} executes the reconnection to xmpp server.
	 */
	private class ReconnectionRunnable implements Runnable {

		/**
		 * It stops the handler and the reconnection if one of the following criteria is fulfilled
		 * User is not registered.
		 * User is not verified.
		 * Handler is not alive.
		 * Reconnection was successful.
		 * <p>
		 * Reconnect to xmpp server.
		 */
		@Override
		public void run() {
			// Checks run in this order, and any failed check stops the thread. When already
			// connected, no attempt is made and the next check is scheduled.
			boolean registered = accountRepository.isRegistered();

			if (!registered) {
				Log.i(TAG, "User is not registered.");
				stop();
				return;
			}

			boolean verified = accountRepository.isVerified();

			if (!verified) {
				Log.i(TAG, "User is not verified.");
				stop();
				return;
			}

			boolean alive = isAlive();

			if (!alive) {
				Log.i(TAG, String.format("%s is not alive.", TAG));
				stop();
				return;
			}

			boolean connected = ConnectionManager.getInstance().isConnected();

			if (!connected) {
				Log.i(TAG, "Reconnect...");
				// Uses the context given to start(), which stop() sets to null.
				connected = ConnectionManager.getInstance().connectAndLogin(ReconnectionHandler.this.context);

				if (connected) {
					Log.i(TAG, "Reconnection successful and will be stopped.");
					stop();
					return;
				}
			}

			// Reached after a failed attempt or when already connected. The loop continues until a
			// stop condition holds.
			startDelayed();
		}
	}
}
