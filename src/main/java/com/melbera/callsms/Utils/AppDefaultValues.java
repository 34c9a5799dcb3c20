/*
 * Holds the settings screen's default battery threshold and per-SMS flash count in a lazily
 * created singleton. It also compares the current battery percentage, read from the sticky battery
 * broadcast, with the threshold saved in default preferences through Shared.
 */
package com.melbera.callsms.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.melbera.callsms.R;

/**
 * Defaults of the settings screen, and the battery threshold check of both receivers.
 */
public class AppDefaultValues {
    private static AppDefaultValues instance;

    public final int DEFAULT_BATTERY_PERCENT = 15;
    public final int DEFAULT_PER_SMS_FLASH_COUNT = 3;

    public static synchronized AppDefaultValues getInstance() {
        if (instance == null)
            instance = new AppDefaultValues();
        return instance;
    }

    /**
     * True when the battery level, read from the sticky battery broadcast, is not below the
     * threshold saved under pref_battery_percent.
     */
    public boolean isBatteryAvailable(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Level is scaled to a whole percent with integer division, so level 7 of scale 9 gives
        // 700 / 9 = 77; a missing scale counts as 100.
        int percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int threshold = Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), DEFAULT_BATTERY_PERCENT, context);
        return percent >= threshold;
    }
}
