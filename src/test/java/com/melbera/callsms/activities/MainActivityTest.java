/*
 * Drives MainActivity under Robolectric through its switches, dialogs, seek bars and time pickers.
 * It checks what lands in two stores: the default preferences read through Shared, and the
 * separate FlashOnCall file holding times and flash durations. Each open builds a fresh activity
 * over the same stored values, so a second open within a test shows what the first one saved.
 * Flash starts are checked on the application's started-service queue, and the flash test button
 * is checked against the recorded camera events.
 */
package com.melbera.callsms.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbera.callsms.R;
import com.melbera.callsms.RecordingCamera;
import com.melbera.callsms.Utils.Shared;
import com.melbera.callsms.services.Camera2BlinkFlashService;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * FlashOnCall is a separate preferences file from the default one Shared uses; the times and
     * millisecond values are read from here.
     */
    private final SharedPreferences flashOnCall = app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);

    /**
     * Asserts that the launcher intent resolves to MainActivity before building it, so a manifest
     * change fails here rather than in a later assert.
     */
    private MainActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static SwitchCompat switchOf(MainActivity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * A missing key reads as false.
     */
    private boolean pref(int key) {
        return Shared.getInstance().getBooleanValueFromPreference(app.getString(key), false, app);
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private static AlertDialog openDialog(MainActivity activity, int row) {
        activity.findViewById(row).performClick();
        // The dialog is taken as the most recent one shown, so the click must open a new
        // AlertDialog for this to return it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private String startedFeature() {
        // getNextStartedService removes the intent it returns, so each call sees only the starts
        // made since the previous one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Camera2BlinkFlashService.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(app.getString(R.string.feature_type));
    }

    private void grantSmsPermissions() {
        // Grants RECEIVE_SMS and CAMERA; in these tests, both dialogs' test buttons start the
        // service with just these.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Shared.getInstance().SMS);
    }

    @Test
    public void launcherOpensTheDefaultSettingsAndFirstLaunchStoresPowerOn() {
        MainActivity activity = open();

        assertTrue(switchOf(activity, R.id.switch_normal).isChecked());
        assertTrue(switchOf(activity, R.id.switch_vibrate).isChecked());
        assertTrue(switchOf(activity, R.id.switch_sms).isChecked());
        assertTrue(switchOf(activity, R.id.call_alerts).isChecked());
        assertFalse(switchOf(activity, R.id.switch_silent).isChecked());
        assertFalse(switchOf(activity, R.id.switch_screen_off).isChecked());
        assertFalse(switchOf(activity, R.id.timerswitch).isChecked());
        assertFalse(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        // The label matches DEFAULT_BATTERY_PERCENT, as no threshold is saved yet.
        assertEquals("15 %", text(activity.findViewById(R.id.batteryPercentCount)));
        assertTrue(pref(R.string.pref_power_key));
        // The requested list is BaseActivity's deduplicated set, with CAMERA asked for once.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECEIVE_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void laterLaunchesLeavePowerAsStoredAndShowTheSavedTimes() {
        // The first open stores power on; overwriting that with false shows a later open leaves
        // the stored value alone.
        open();
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_power_key), false, app);
        // Times are written straight into FlashOnCall in the h:mm a form that the picker saves.
        flashOnCall.edit().putString("TIME_FROM", "10:00 PM").putString("TIME_TO", "7:00 AM").commit();

        MainActivity activity = open();

        assertFalse(pref(R.string.pref_power_key));
        assertEquals("10:00 PM", text(activity.findViewById(R.id.starttimetextview)));
        assertEquals("7:00 AM", text(activity.findViewById(R.id.endtimetextview)));
    }

    @Test
    public void ringerModeSwitchesSaveAndRestyleTheirRows() {
        MainActivity activity = open();
        int[][] rows = {
                {R.id.switch_normal, R.string.pref_normal_mode_key, R.id.normal_txt},
                {R.id.switch_vibrate, R.string.pref_vibrate_key, R.id.vibrate_txt},
                {R.id.switch_silent, R.string.pref_silent_key, R.id.silent_txt}};
        // Each click flips the stored boolean; a row turned off takes text_disable_color and one
        // turned on takes blackkkk. Normal and vibrate start on, so they end off and grey, while
        // silent starts off, so it ends on and black.
        for (int[] row : rows) {
            boolean before = switchOf(activity, row[0]).isChecked();
            switchOf(activity, row[0]).performClick();
            assertEquals(!before, pref(row[1]));
            assertEquals(color(before ? R.color.text_disable_color : R.color.blackkkk), ((TextView) activity.findViewById(row[2])).getCurrentTextColor());
        }

        // Reopening reads the stored values back into the switches and the row colours.
        MainActivity reopened = open();

        assertFalse(switchOf(reopened, R.id.switch_normal).isChecked());
        assertFalse(switchOf(reopened, R.id.switch_vibrate).isChecked());
        assertTrue(switchOf(reopened, R.id.switch_silent).isChecked());
        assertEquals(color(R.color.text_disable_color), ((TextView) reopened.findViewById(R.id.normal_txt)).getCurrentTextColor());
    }

    @Test
    public void callAndSmsSwitchesSaveAndDisableTheirSettingsRows() {
        MainActivity activity = open();

        // Turning either alert switch off stores false and disables its settings row; turning call
        // back on re-enables only the call row.
        switchOf(activity, R.id.call_alerts).performClick();
        switchOf(activity, R.id.switch_sms).performClick();

        assertFalse(pref(R.string.pref_call_mode_key));
        assertFalse(pref(R.string.pref_sms_key));
        assertFalse(activity.findViewById(R.id.call_setting_layout).isEnabled());
        assertFalse(activity.findViewById(R.id.sms_setting_layout).isEnabled());

        switchOf(activity, R.id.call_alerts).performClick();

        assertTrue(pref(R.string.pref_call_mode_key));
        assertTrue(activity.findViewById(R.id.call_setting_layout).isEnabled());
    }

    @Test
    public void screenOffSwitchAsksFirstAndCancelTurnsItOff() {
        MainActivity activity = open();
        SwitchCompat screenOff = switchOf(activity, R.id.switch_screen_off);

        screenOff.performClick();
        // Turning the switch on does not save at once; only the confirmation dialog's save_locked
        // button stores true.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.findViewById(R.id.save_locked).performClick();

        assertTrue(pref(R.string.SCREEN_OFF_ON));
        assertTrue(screenOff.isChecked());

        // Turning it off saves false straight away, and assertSame shows that no new dialog
        // appeared.
        screenOff.performClick();

        assertFalse(pref(R.string.SCREEN_OFF_ON));
        assertSame(confirm, ShadowAlertDialog.getLatestDialog());

        // Cancel reverts the switch and leaves the stored value false.
        screenOff.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.locked_cancel).performClick();

        assertFalse(screenOff.isChecked());
        assertFalse(pref(R.string.SCREEN_OFF_ON));

        screenOff.performClick();
        // Back dismisses the dialog as a cancel; idling the main looper runs the posted listeners
        // before the checks.
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screenOff.isChecked());
        assertFalse(pref(R.string.SCREEN_OFF_ON));
    }

    private TimePickerDialog pick(MainActivity activity, int row, int hour, int minute) {
        activity.findViewById(row).performClick();
        // executePendingTransactions adds the picker's fragment now, so it can be found by its
        // tag.
        activity.getFragmentManager().executePendingTransactions();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        // Setting the radial layout and then clicking OK sends the time to the activity's
        // listener, as a user's pick would.
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        return picker;
    }

    @Test
    public void timerWindowRowsPickAndSaveTheTimes() {
        MainActivity activity = open();
        // Call alerts are turned off first so that the check below shows the timer switch leaves
        // the call switch's colour alone.
        switchOf(activity, R.id.call_alerts).performClick();
        int callColor = switchOf(activity, R.id.call_alerts).getCurrentTextColor();

        switchOf(activity, R.id.timerswitch).performClick();

        assertEquals(callColor, switchOf(activity, R.id.call_alerts).getCurrentTextColor());
        assertEquals(color(R.color.checkBox_text), switchOf(activity, R.id.timerswitch).getCurrentTextColor());
        assertTrue(pref(R.string.pref_timer_switch_key));
        assertTrue(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.flashENDTimingSetting).isEnabled());

        // 14:05 is saved as the text 2:05 PM, plus the raw hour 14 and minute 5 under
        // TIME_FROMhour and TIME_FROMminute.
        TimePickerDialog start = pick(activity, R.id.flashstartTimingSetting, 14, 5);

        assertEquals(app.getString(R.string.time_from), start.getTitle());
        assertEquals("2:05 PM", flashOnCall.getString("TIME_FROM", null));
        assertEquals(14, flashOnCall.getInt("TIME_FROMhour", -1));
        assertEquals(5, flashOnCall.getInt("TIME_FROMminute", -1));
        assertEquals("2:05 PM", text(activity.findViewById(R.id.starttimetextview)));

        // The end time goes under TIME_TO, with its hour later read from TIME_TO_hours, and the
        // start stays untouched.
        TimePickerDialog end = pick(activity, R.id.flashENDTimingSetting, 9, 30);

        assertEquals(app.getString(R.string.time_to), end.getTitle());
        assertEquals("9:30 AM", flashOnCall.getString("TIME_TO", null));
        assertEquals("9:30 AM", text(activity.findViewById(R.id.endtimetextview)));
        assertEquals("2:05 PM", text(activity.findViewById(R.id.starttimetextview)));

        // Noon case: hour 12 gives 12:30 PM, not 0:30 PM.
        pick(activity, R.id.flashstartTimingSetting, 12, 30);
        pick(activity, R.id.flashENDTimingSetting, 12, 30);

        assertEquals("12:30 PM", flashOnCall.getString("TIME_FROM", null));
        assertEquals(12, flashOnCall.getInt("TIME_FROMhour", -1));
        assertEquals("12:30 PM", text(activity.findViewById(R.id.starttimetextview)));
        assertEquals("12:30 PM", flashOnCall.getString("TIME_TO", null));
        assertEquals(12, flashOnCall.getInt("TIME_TO_hours", -1));
        assertEquals("12:30 PM", text(activity.findViewById(R.id.endtimetextview)));

        // Midnight case: hour 0 gives 12:15 AM.
        pick(activity, R.id.flashstartTimingSetting, 0, 15);
        pick(activity, R.id.flashENDTimingSetting, 0, 15);

        assertEquals("12:15 AM", text(activity.findViewById(R.id.starttimetextview)));
        assertEquals("12:15 AM", text(activity.findViewById(R.id.endtimetextview)));
    }

    @Test
    public void callFlashDialogSavesTheTimesAndTogglesTheTest() {
        MainActivity activity = open();
        grantSmsPermissions();
        AlertDialog dialog = openDialog(activity, R.id.call_setting_layout);
        SeekBar onTime = (SeekBar) dialog.findViewById(R.id.flash_on_time_seekbar);
        TextView test = (TextView) dialog.findViewById(R.id.test_dialoug);

        // The on-time seek bar counts in hundreds of milliseconds: progress 2 shows 200 ms, and
        // progress 3 stores 300.
        assertEquals(2, onTime.getProgress());
        assertEquals("200 ms", text(dialog.findViewById(R.id.flash_on_time_ms)));

        onTime.setProgress(3);
        assertEquals(300, flashOnCall.getInt("mypref_on_time", -1));
        assertEquals("300 ms", text(dialog.findViewById(R.id.flash_on_time_ms)));
        // Progress 0 stores 50 rather than 0, so the shortest on time is 50 ms.
        onTime.setProgress(0);
        assertEquals(50, flashOnCall.getInt("mypref_on_time", -1));
        ((SeekBar) dialog.findViewById(R.id.flash_off_time_seekbar)).setProgress(4);
        assertEquals(400, flashOnCall.getInt("mypref_off_time", -1));

        // Starting the test runs the service as NON_STOP, turns the label to Stop Test and clears
        // pref_call_off_key; a second click stops it and sets the key again.
        test.performClick();

        assertEquals("NON_STOP", startedFeature());
        assertEquals("Stop Test", text(test));
        assertFalse(pref(R.string.pref_call_off_key));

        test.performClick();

        assertEquals("Start Test", text(test));
        assertTrue(pref(R.string.pref_call_off_key));

        // Dismissing the dialog while the test runs ends the test the same way: the key is set and
        // the label is reset.
        test.performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pref(R.string.pref_call_off_key));
        assertEquals("Start Test", text(test));
    }

    @Test
    public void testButtonsStartNothingWithoutThePermissions() {
        MainActivity activity = open();

        // Neither the PHONE nor the SMS permissions are granted here, so the two test buttons
        // start no service.
        openDialog(activity, R.id.call_setting_layout).findViewById(R.id.test_dialoug).performClick();
        openDialog(activity, R.id.sms_setting_layout).findViewById(R.id.test_sms_dialoug).performClick();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void smsFlashDialogSavesTimesAndCountAndStartsTheTest() {
        MainActivity activity = open();
        grantSmsPermissions();
        AlertDialog dialog = openDialog(activity, R.id.sms_setting_layout);

        ((SeekBar) dialog.findViewById(R.id.sms_on_time_seekbar)).setProgress(4);
        ((SeekBar) dialog.findViewById(R.id.sms_off_time_seekbar)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.flash_times_sms_seekbr)).setProgress(1);

        // Off progress 0 stores 50, as in the call dialog; the count stores progress plus one, so
        // progress 1 gives 2 flashes per SMS.
        assertEquals(400, flashOnCall.getInt("mypref_sms_on_time", -1));
        assertEquals(50, flashOnCall.getInt("mypref_sms_off_time", -1));
        assertEquals(2, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.flash_per_sms_key), -1, app));
        assertEquals("2 Time(s)", text(dialog.findViewById(R.id.flashtimes_txtview)));

        // The SMS test starts SMS_TEST and clears pref_call_off_key; save closes the dialog and
        // sets the key again once the main looper has run.
        dialog.findViewById(R.id.test_sms_dialoug).performClick();

        assertEquals("SMS_TEST", startedFeature());
        assertFalse(pref(R.string.pref_call_off_key));

        dialog.findViewById(R.id.save_sms_dialoug).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(pref(R.string.pref_call_off_key));
        AlertDialog reopened = openDialog(activity, R.id.sms_setting_layout);
        assertEquals(1, ((SeekBar) reopened.findViewById(R.id.flash_times_sms_seekbr)).getProgress());
        // On reopening, the count label is built with two spaces before Time(s), unlike the
        // one-space label shown while sliding.
        assertEquals("2  Time(s)", text(reopened.findViewById(R.id.flashtimes_txtview)));
    }

    @Test
    public void batteryDialogSavesTheThresholdAndUpdatesTheMainScreen() {
        MainActivity activity = open();
        AlertDialog dialog = openDialog(activity, R.id.battery_layout);

        ((SeekBar) dialog.findViewById(R.id.battery_threshdold_seekbar)).setProgress(40);

        // The threshold goes to default preferences under pref_battery_percent, the key the
        // receivers' battery check reads, and the main screen label updates at once.
        assertEquals(40, Shared.getInstance().getIntValueFromPreference(app.getString(R.string.pref_battery_percent), -1, app));
        assertEquals("40 %", text(dialog.findViewById(R.id.battery_threshdold_txt)));
        assertEquals("40 %", text(activity.findViewById(R.id.batteryPercentCount)));
    }

    @Test
    @Config(shadows = RecordingCamera.class)
    public void flashTestButtonBlinksTwiceThreeTimesAndLeavesTheTorchOff() {
        MainActivity activity = open();
        // The event list is static, so events from earlier tests are cleared before the click.
        RecordingCamera.events.clear();

        activity.findViewById(R.id.flash_test).performClick();

        // Two runs of three torch and off pairs, each ending in a release, make fourteen events in
        // all.
        List<String> twoRuns = new ArrayList<>(RecordingCamera.blinksThenRelease(3));
        twoRuns.addAll(RecordingCamera.blinksThenRelease(3));
        assertEquals(twoRuns, RecordingCamera.events);
    }

    @Test
    public void backPressClosesTheScreen() {
        MainActivity activity = open();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }
}
