/*
 * Tracks whether the device can reach the internet and turns every change into app actions.
 * startMonitoring registers a callback for internet-capable networks and then reports the current
 * state. Every report passes through sendConnectionChange, which acts only when the state actually
 * changes: it broadcasts the change, then logs in or disconnects through ConnectionManager.
 * Reachability means the active network has the internet capability and a TCP connect to a
 * configured probe host succeeds within 1500 ms. isConnected never probes; it reads the cached
 * type.
 */
package de.belvezo.messenger.background.connection

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import de.belvezo.messenger.R
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object NetworkManager {

    enum class ConnectionType {
        CONNECTED,
        DISCONNECTED
    }

    /**
     * This is null until the first report, and isConnected returns false while it is null.
     */
    var type: ConnectionType? = null

    private lateinit var connectivityManager: ConnectivityManager

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        // Set in startMonitoring before registration, because the callbacks use it as soon as they
        // fire.
        lateinit var context: Context

        // Reports CONNECTED without probing, whenever any network matching the internet request
        // becomes available.
        override fun onAvailable(network: Network) {
            sendConnectionChange(this.context, ConnectionType.CONNECTED)
        }

        override fun onLost(network: Network) {
            // Only report a disconnect if no other network still reaches the internet
            if (!isInternetAvailable()) {
                sendConnectionChange(this.context, ConnectionType.DISCONNECTED)
            }
        }
    }

    fun startMonitoring(context: Context) {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        networkCallback.context = context
        connectivityManager.registerNetworkCallback(request, networkCallback)

        // Reports the present state right away, so the cached type is filled without waiting for a
        // callback.
        sendConnectionChange(context, if (isInternetAvailable()) ConnectionType.CONNECTED else ConnectionType.DISCONNECTED)
    }

    /**
     * Swallows every exception. This includes calling it before startMonitoring, when the lateinit
     * field throws, and unregistering a callback that is not registered.
     */
    fun stopMonitoring() {
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }
    }

    /**
     * The first call starts monitoring with the application context, which the callback then
     * keeps. Later calls only re-probe and report.
     */
    fun refresh(context: Context) {
        if (!::connectivityManager.isInitialized) {
            startMonitoring(context.applicationContext)
        }
        else {
            sendConnectionChange(context, if (isInternetAvailable()) ConnectionType.CONNECTED else ConnectionType.DISCONNECTED)
        }
    }

    private fun isInternetAvailable(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val cap = connectivityManager.getNetworkCapabilities(network) ?: return false
        if (!cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false
        }

        // Blocks the calling thread until the probe finishes, for up to the 1500 ms connect
        // timeout. This applies to callback threads and refresh callers alike.
        return runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    val socket = Socket()
                    val config = ServiceManager.getInstance().configService
                    // A refused, unreachable or timed-out connect throws IOException, which counts
                    // as no internet.
                    socket.connect(InetSocketAddress(config.connectivityProbeHost, config.connectivityProbePort), 1500)
                    socket.close()
                    true
                } catch (e: IOException) {
                    false
                }
            }
        }
    }

    fun isConnected(): Boolean {
        return type == ConnectionType.CONNECTED
    }

    /**
     * Returns the cached state. When it is false, the user also sees the disconnected toast.
     */
    fun checkConnected(context: Context): Boolean {
        return if (!isConnected()) {
            ToastUtil.showLong(context, R.string.disconnected)
            false
        }
        else {
            true
        }
    }

    /**
     * Synchronized so that the compare-and-set of type cannot interleave between the callback
     * thread and startMonitoring or refresh callers. For example, two CONNECTED reports in a row
     * act only once, so connectAndLogin runs once per transition.
     */
    @Synchronized
    private fun sendConnectionChange(context: Context, type: ConnectionType) {
        if (this.type != type) {
            this.type = type

            BroadcastManager.sendConnectionChange(context, type)

            if (type == ConnectionType.CONNECTED) {
                ConnectionManager.getInstance().connectAndLogin(context)
            }
            else {
                ConnectionManager.getInstance().disconnect()
            }
        }
    }
}
