/*
 * Update for version 0.93.0 that always reports itself complete, so it only contributes its
 * description and installed flag.
 */
package de.belvezo.messenger.update;

import android.content.Context;

import de.belvezo.messenger.R;

public class IgnoreBatteryOptimizationUpdate extends AbstractUpdate {

    public IgnoreBatteryOptimizationUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_93_0();
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void execute() {
        // Intentionally empty: isComplete always reports true.
    }

    @Override
    public int getDescription() {
        return R.string.revert_battery_optimization_state;
    }

    @Override
    public String[] getPermissions() {
        return null;
    }
}
