/*
 * Sends phone-state and SMS_RECEIVED broadcasts to the app's receivers and checks which flash
 * service starts or stops and which default-preference flags change. Every test begins with both
 * permission sets granted, an 80 % battery in the sticky broadcast and a normal ringer. Each test
 * then changes one condition at a time: the call and SMS switches, the battery threshold, the
 * ringer-mode switches, the screen-off switch with the lock state, or the timer window.
 */
package com.melbera.callsms.broadcast;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melbera.callsms.R;
import com.melbera.callsms.Utils.Shared;
import com.melbera.callsms.services.Camera2BlinkFlashService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallAndSmsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        shadowOf(app).grantPermissions(Shared.getInstance().PHONE);
        shadowOf(app).grantPermissions(Shared.getInstance().SMS);
        // At 80 % the default threshold of 15 passes, so the battery blocks no flash unless a test
        // raises the threshold.
        battery(80);
        ringer(AudioManager.RINGER_MODE_NORMAL);
    }

    private void battery(int percent) {
        // Sticky, because the battery check reads it through registerReceiver with a null
        // receiver.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
    }

    private void set(int key, boolean value) {
        Shared.getInstance().saveBooleanToPreferences(app.getString(key), value, app);
    }

    private boolean pref(int key) {
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(key), false, app);
    }

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast to the receivers before the test looks at
        // the service queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sms() {
        // Only the action is set; the intent carries no message data.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feature of the flash service started since the last call, or null when none was started. */
    private String startedFeature() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null)
            return null;
        assertEquals(Camera2BlinkFlashService.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(app.getString(R.string.feature_type));
    }

    private void ringsWithoutFlash() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(startedFeature());
    }

    @Test
    public void ringingStartsTheCallFlashAndIdleOrOffhookStopsIt() {
        set(R.string.pref_call_off_key, true);

        // Ringing with pref_call_off_key set starts CALL and clears the key.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);

        assertEquals("CALL", startedFeature());
        assertFalse(pref(R.string.pref_call_off_key));

        // Offhook and idle behave alike: with pref_call_status_key set, each one stops the
        // service, sets pref_call_off_key and clears the status key.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
            set(R.string.pref_call_off_key, false);
            set(R.string.pref_call_status_key, true);

            phoneState(state);

            assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertTrue(pref(R.string.pref_call_off_key));
            assertFalse(pref(R.string.pref_call_status_key));
        }
    }

    @Test
    public void noCallFlashWithTheCallSwitchOffOrTheBatteryBelowTheThreshold() {
        set(R.string.pref_call_mode_key, false);
        ringsWithoutFlash();

        set(R.string.pref_call_mode_key, true);
        // A threshold of 81 against an 80 % battery gives 80 < 81, so there is no flash.
        Shared.getInstance().saveIntToPreferences(app.getString(R.string.pref_battery_percent), 81, app);
        ringsWithoutFlash();

        // At 81 % the check 81 >= 81 passes, so a level equal to the threshold allows the flash.
        battery(81);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("CALL", startedFeature());
    }

    @Test
    public void ringerModeSwitchesDecideTheCallFlash() {
        // A silent ringer blocks the call flash while pref_silent_key is unset, which reads as
        // false.
        ringer(AudioManager.RINGER_MODE_SILENT);
        ringsWithoutFlash();

        set(R.string.pref_silent_key, true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("CALL", startedFeature());

        // Vibrate mode with pref_vibrate_key false blocks the flash the same way.
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        set(R.string.pref_vibrate_key, false);
        ringsWithoutFlash();
    }

    @Test
    public void screenOffSwitchAllowsTheCallFlashOnlyWhileLocked() {
        set(R.string.SCREEN_OFF_ON, true);
        // With the screen-off switch on and the keyguard not reporting restricted input, ringing
        // starts nothing.
        ringsWithoutFlash();

        // Restricted input mode is how the shadow keyguard reports a locked screen here.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("CALL", startedFeature());
    }

    /** Turns the timer on with a window from and to the given hours away from now. */
    private void timerWindow(int fromHours, int toHours) {
        // The h:mm a pattern matches the stored form of MainActivity's pickers, such as 2:05 PM.
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a");
        long now = System.currentTimeMillis();
        // The long literal makes each product a long; at 3:20 PM, the offsets (-1, 1) write 2:20
        // PM and 4:20 PM.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit()
                .putString("TIME_FROM", clock.format(new Date(now + fromHours * 3600_000L)))
                .putString("TIME_TO", clock.format(new Date(now + toHours * 3600_000L))).commit();
        set(R.string.pref_timer_switch_key, true);
    }

    @Test
    public void insideTheTimerWindowARingStopsTheFlashInsteadOfStartingIt() {
        timerWindow(-1, 1);

        // Inside the window a ring stops the service and sets pref_call_off_key instead of
        // starting a flash, and an SMS starts nothing.
        ringsWithoutFlash();
        assertTrue(pref(R.string.pref_call_off_key));
        assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        sms();
        assertNull(startedFeature());

        set(R.string.pref_timer_switch_key, false);
        // With the timer switch off, the same moment flashes again, so the window applies only
        // while the switch is on.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("CALL", startedFeature());
    }

    @Test
    public void outsideASameDayTimerWindowRingAndSmsFlash() {
        // Later in the morning or earlier in the afternoon, so the window does not cross midnight.
        int from = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? 1 : -2;
        // At 9:00 the window is 10:00 to 11:00, and at 15:00 it is 13:00 to 14:00; the current
        // time lies outside both.
        timerWindow(from, from + 1);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("CALL", startedFeature());
        sms();
        assertEquals("SMS", startedFeature());
    }

    @Test
    public void anSmsStartsTheSmsFlash() {
        sms();

        assertEquals("SMS", startedFeature());
    }

    @Test
    public void smsFlashFollowsItsSwitchAndFlashesInSilentModeByDefault() {
        ringer(AudioManager.RINGER_MODE_SILENT);
        // With the SMS switch unset, a silent ringer still lets the SMS flash start.
        sms();
        assertEquals("SMS", startedFeature());

        set(R.string.pref_sms_key, false);
        // Turning pref_sms_key off stops it.
        sms();
        assertNull(startedFeature());
    }
}
