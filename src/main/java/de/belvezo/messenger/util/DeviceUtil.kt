/*
 * Triggers a short one-shot vibration at default amplitude, choosing the vibrator source by SDK
 * level.
 */
package de.belvezo.messenger.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import de.belvezo.messenger.media.util.Environment
import timber.log.Timber

object DeviceUtil {

  private val TAG: String = DeviceUtil::class.java.simpleName

  /**
   * Duration defaults to 100 ms.
   */
  fun performVibration(context: Context, durationMs: Long = 100) {
    try {
      // Android 12+ provides the vibrator through the VibratorManager
      val vibrator = if (Environment.isMinSdkVersion(Build.VERSION_CODES.S)) {
        context.getSystemService(VibratorManager::class.java)?.defaultVibrator
      } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Vibrator::class.java)
      }
      // A missing vibrator service yields null, so nothing vibrates and no error is raised.
      vibrator?.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))
    } catch (e: Exception) {
      // Any exception is only logged, so a failed vibration never reaches the caller.
      Timber.tag(TAG).w("Failed to perform vibration: ${e.message}")
    }
  }
}
