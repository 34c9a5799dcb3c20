package com.melbera.callsms.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.melbera.callsms.R;
import com.melbera.callsms.Utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static boolean checked(MainActivity activity, int id) {
        return ((SwitchCompat) activity.findViewById(id)).isChecked();
    }

    private boolean pref(int key) {
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(key), false, app);
    }

    @Test
    public void launcherOpensTheDefaultSettingsAndFirstLaunchStoresPowerOn() {
        MainActivity activity = open();

        assertTrue(checked(activity, R.id.switch_normal));
        assertTrue(checked(activity, R.id.switch_vibrate));
        assertTrue(checked(activity, R.id.switch_sms));
        assertTrue(checked(activity, R.id.call_alerts));
        assertFalse(checked(activity, R.id.switch_silent));
        assertFalse(checked(activity, R.id.switch_screen_off));
        assertFalse(checked(activity, R.id.timerswitch));
        assertFalse(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        assertEquals("15 %", ((TextView) activity.findViewById(R.id.batteryPercentCount)).getText().toString());
        assertTrue(pref(R.string.pref_power_key));
    }

    @Test
    public void laterLaunchesLeavePowerAsStored() {
        open();
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_power_key), false, app);

        open();

        assertFalse(pref(R.string.pref_power_key));
    }
}
