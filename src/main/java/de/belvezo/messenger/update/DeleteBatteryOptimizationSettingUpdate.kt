/*
 * Removes one stored setting, keyed by the companion constant, through the Settings utility. The
 * update counts as complete once that key no longer exists, and execute deletes it.
 */
package de.belvezo.messenger.update

import android.content.Context

import de.belvezo.messenger.R
import de.belvezo.messenger.util.Settings

class DeleteBatteryOptimizationSettingUpdate(context: Context) : AbstractUpdate(context) {

    override fun getVersion(): Version {
        return Version._1_2_0()
    }

    override fun getDescription(): Int {
        return R.string.delete_request_ignore_battery_optimization
    }

    override fun getPermissions(): Array<String> {
        return arrayOf()
    }

    override fun isComplete(): Boolean {
        // Completion is the negation of existence, so once execute has deleted the key this
        // returns true.
        return !Settings.exist(context, REQUEST_IGNORE_BATTERY_OPTIMIZATION)
    }

    override fun execute() {
        Settings.delete(
            context,
            REQUEST_IGNORE_BATTERY_OPTIMIZATION
        )
    }

    companion object {
        const val REQUEST_IGNORE_BATTERY_OPTIMIZATION: String = "request_ignore_battery_optimization"
    }
}
