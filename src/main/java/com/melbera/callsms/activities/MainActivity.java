/*
 * Runs the main settings screen for the flash alerts. It restores each switch, label and icon from
 * stored preferences, writes every change back as it happens, and opens dialogs for call and SMS
 * blink timing, the battery threshold and a start or end time. onCreate must set the layout, build
 * ViewHolder and run initializingComponents in that order, and only then configure the image
 * loader. Blink timings and picker times go in the "FlashOnCall" file through sharedPreferences
 * and prefEditor, while the other settings go through the Shared helper. The test buttons start a
 * blink service and stop it by writing pref_call_off_key.
 */
package com.melbera.callsms.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melbera.callsms.R;
import com.melbera.callsms.Utils.AppDefaultValues;
import com.melbera.callsms.Utils.Feature;
import com.melbera.callsms.Utils.Shared;
import com.melbera.callsms.model.DateTimeModel;
import com.melbera.callsms.services.Camera2BlinkFlashService;
import com.melbera.callsms.services.CameraBlinkFlashServices;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is its own click, checked-change and time-set listener, as wired in
 * initializingComponents and setTimePicker. Each callback therefore tells its sources apart by
 * view id, or by fromTooTime in the case of the picker.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener {
    private final int CATEGORY_ID = 0;
    /**
     * Holds view references looked up when it is constructed. It stays null until onCreate builds
     * it, after setContentView.
     */
    ViewHolder viewHolder;
    private WebView mWebview;
    private boolean singleGrid;
    private ArrayList<DateTimeModel> arrayList;
    private String dateFromString, timeFromString;
    /**
     * fromTooTime is true while the picker edits the start time and false for the end time.
     * onClick sets it before setTimePicker, and both setTimePicker and onTimeSet read it.
     */
    private boolean dateFromSet = false, dateToSet = false, timeFromSet = false, timeToSet = false, fromTooDate, fromTooTime;
    /**
     * Tested in onBackPressed, which clears it after showing the exit dialog. Back presses made
     * while it is false finish the activity.
     */
    boolean exitPromptPending = false;
    /**
     * The "FlashOnCall" preference file, opened in initializingComponents. Every dialog and the
     * picker read it, so it must be set before any of them can open.
     */
    private SharedPreferences sharedPreferences;
    /**
     * A shared editor created once in initializingComponents and used by the dialog seekbars.
     * onTimeSet replaces it with a fresh edit() before each save.
     */
    private SharedPreferences.Editor prefEditor;
    private Dialog dialogSingleAd;
    private Dialog dialogGridAds;
    /**
     * Set by FlashThread.run for the length of one run and used by flipFlash. It is null outside a
     * run.
     */
    private Camera camera = null;
    /**
     * Parameters read from the open camera. flipFlash changes their flash mode and pushes them
     * back.
     */
    private Camera.Parameters params;
    private Handler handler = new Handler();
    /**
     * The number of on/off cycles per FlashThread run. callFlashTest sets it.
     */
    private int flashCount;
    /**
     * Milliseconds slept after each flip, so one cycle takes twice this value.
     */
    private int flashSleep;
    /**
     * Torch state that flipFlash toggles. Each cycle flips twice, so a run ends in the state it
     * began with.
     */
    private boolean isLighOn;
    private String timeToString, dateToString;
    private final Handler myHandler = new Handler();

    /**
     * smsTestIdle is reset by the SMS dialog's dismiss. callTestIdle drives the call dialog's
     * Start/Stop toggle: true means no test is running.
     */
    Boolean smsTestIdle = true;
    Boolean callTestIdle = true;

    /**
     * Shows the battery threshold dialog. The seekbar saves each change at once, so Save and
     * Cancel only close the dialog and nothing is rolled back.
     */
    private void BatteryDialoug() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.battery_dialoug, findViewById(R.id.sms_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        // The views are looked up through the dialog only after show(), because the dialog builds
        // its content when it is shown and lookups made before that find nothing.
        alertDialog.show();

        SeekBar batery_threshdold_seekbar = (SeekBar) alertDialog.findViewById(R.id.battery_threshdold_seekbar);
        TextView save_battery_dialoug = (TextView) alertDialog.findViewById(R.id.save_battery_dialoug);
        TextView batterycancel = (TextView) alertDialog.findViewById(R.id.batterycancel);
        final TextView battery_threshdold_txt = (TextView) alertDialog.findViewById(R.id.battery_threshdold_txt);


        // The stored threshold percentage, or AppDefaultValues' default if none is saved yet.
        int value = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().DEFAULT_BATTERY_PERCENT, getContext());

        battery_threshdold_txt.setText(String.valueOf(value) + " %");
        // The progress is set before the listener is attached, so loading the stored value does
        // not write it back.
        batery_threshdold_seekbar.setProgress(value);
        batery_threshdold_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent), progress, getContext());
                battery_threshdold_txt.setText(progress + " %");
                viewHolder.batteryPercentCount.setText(String.valueOf(progress) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Closing discards nothing, because every seekbar move has already been saved.
        batterycancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Save only closes the dialog. The value was saved as the seekbar moved.
        save_battery_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Shows the incoming-call timing dialog. Two seekbars set the flash on and off times in 100 ms
     * steps, saved as milliseconds under "mypref_on_time" and "mypref_off_time". A toggle button
     * starts or stops a non-stop test blink.
     */
    private void CallsettingsDialoug() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.incomingcall_dialog, findViewById(R.id.your_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        alertDialog.show();
        final SeekBar flash_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_on_time_seekbar);
        final SeekBar flash_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_off_time_seekbar);
        Button save_dialoug = (Button) alertDialog.findViewById(R.id.save_dialoug);
        final TextView test_dialoug = (TextView) alertDialog.findViewById(R.id.test_dialoug);
        final TextView flash_on_time_ms = (TextView) alertDialog.findViewById(R.id.flash_on_time_ms);
        final TextView flash_off_time_num = (TextView) alertDialog.findViewById(R.id.flash_off_time_num);
        // The default is 200 ms. Integer division turns a stored time into seekbar progress: 200
        // gives 2, and the 50 ms floor gives 0.
        int flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
        int flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
        // Both seekbars are set before their listeners exist, so loading does not save anything.
        flash_on_time_seekbar.setProgress(flash_on_time / 100);
        flash_off_time_seekbar.setProgress(flash_off_time / 100);
        flash_on_time_ms.setText(String.valueOf(flash_on_time) + " ms");
        flash_off_time_num.setText(String.valueOf(flash_off_time) + " ms");
        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores 50 ms instead of 0. Any other step is progress × 100, so
                // progress 3 stores 300 ms.
                if (progress < 1) {
                    prefEditor.putInt("mypref_on_time", 50);
                    // commit() writes to disk synchronously, and it does so on every progress step
                    // while the user drags.
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int time_ms = progress * 100;
                    prefEditor.putInt("mypref_on_time", time_ms);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(time_ms) + " ms");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Mirrors the on-time seekbar for "mypref_off_time", with the same 50 ms floor and 100 ms
        // steps.
        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    prefEditor.putInt("mypref_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_num.setText(String.valueOf(50) + " ms");
                } else {
                    int time_ms = progress * 100;
                    prefEditor.putInt("mypref_off_time", time_ms);
                    prefEditor.commit();
                    flash_off_time_num.setText(String.valueOf(time_ms) + " ms");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Save only closes the dialog. The dismiss listener below then stops any running test.
        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Toggles a test blink. The first tap starts the service and relabels the button "Stop
        // Test". The next tap stops the test by writing pref_call_off_key as true; no service call
        // is made here.
        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {


                // Starting a test clears pref_call_off_key first. Before Marshmallow the legacy
                // camera service is started; otherwise Camera2BlinkFlashService is started, but
                // only when hasPermissionsGranted passes for Shared.SMS. The two
                // startFlashBlinkService overloads take their arguments in different orders.
                if (callTestIdle) {
                    callTestIdle = false;
                    test_dialoug.setText("Stop Test");
                    test_dialoug.setTextColor(getResources().getColor(R.color.white));
                    Shared.getInstance().saveBooleanToPreferences(activity.getString(R.string.pref_call_off_key), false, activity);
                    if (Shared.getInstance().isNotMarshMallow())
                        Shared.getInstance().startFlashBlinkService(Feature.NON_STOP.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                    else {
                        if (hasPermissionsGranted(Shared.getInstance().SMS))
                            Shared.getInstance().startFlashBlinkService(activity, Camera2BlinkFlashService.class.getSimpleName(), Feature.NON_STOP.name());
                    }
                } else {
                    // Stopping only flips the flag back and restores the button. The service is
                    // told to stop through the stored preference.
                    callTestIdle = true;
                    test_dialoug.setText("Start Test");
                    Shared.getInstance().saveBooleanToPreferences(activity.getString(R.string.pref_call_off_key), true, activity);
                    test_dialoug.setTextColor(getResources().getColor(R.color.colorAccent));
                }


            }
        });

        // Every way of closing the dialog, Save included, resets the toggle and writes
        // pref_call_off_key as true. A test is therefore signalled to stop when the dialog goes
        // away.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                callTestIdle = true;
                test_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(activity.getString(R.string.pref_call_off_key), true, activity);
                test_dialoug.setTextColor(getResources().getColor(R.color.colorAccent));

            }
        });

    }

    /**
     * Shows the incoming-SMS timing dialog. It stores its on and off times like the call dialog,
     * but under "mypref_sms_on_time" and "mypref_sms_off_time", and a third seekbar sets how many
     * times to flash per SMS through the Shared helper.
     */
    private void SMSsettingsDialoug() {


        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.incomingsms_dialog, findViewById(R.id.sms_dialog_root_element));
        layout.setMinimumWidth(100);
        alertDialog.setView(layout);
        alertDialog.show();


        SeekBar sms_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_on_time_seekbar);
        SeekBar sms_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_off_time_seekbar);
        SeekBar flash_times_sms_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_times_sms_seekbr);

        Button save_sms_dialoug = (Button) alertDialog.findViewById(R.id.save_sms_dialoug);
        final Button test_sms_dialoug = (Button) alertDialog.findViewById(R.id.test_sms_dialoug);


        final TextView flashtimes_txtview = (TextView) alertDialog.findViewById(R.id.flashtimes_txtview);

        final TextView on_time_sms_txtview = (TextView) alertDialog.findViewById(R.id.on_time_sms_txtview);
        final TextView off_time_sms_num = (TextView) alertDialog.findViewById(R.id.off_time_sms_num);
        int sms_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
        int sms_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
        // Stored times become progress by integer division, such as 200 ms giving 2. This happens
        // before the listeners are attached, so nothing is re-saved.
        sms_on_time_seekbar.setProgress(sms_on_time / 100);
        sms_off_time_seekbar.setProgress(sms_off_time / 100);


        on_time_sms_txtview.setText(String.valueOf(sms_on_time) + " ms");
        off_time_sms_num.setText(String.valueOf(sms_off_time) + " ms");

        // The flash count per SMS, falling back to AppDefaultValues' default.
        int value = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().DEFAULT_PER_SMS_FLASH_COUNT, getContext());

        // The seekbar counts from 0 and the flash count from 1. A stored 3 shows as progress 2.
        flash_times_sms_seekbar.setProgress(value - 1);
        flashtimes_txtview.setText(value + "  Time(s)");

        sms_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores the 50 ms floor; otherwise progress × 100, so progress 4
                // stores 400 ms.
                if (progress < 1) {
                    prefEditor.putInt("mypref_sms_on_time", 50);
                    prefEditor.commit();
                    on_time_sms_txtview.setText(String.valueOf(50) + " ms");
                } else {
                    int time_ms = progress * 100;
                    prefEditor.putInt("mypref_sms_on_time", time_ms);
                    prefEditor.commit();
                    on_time_sms_txtview.setText(String.valueOf(time_ms) + " ms");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sms_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Same mapping for the off time: progress 0 stores 50 ms, and progress 2 stores
                // 200 ms.
                if (progress < 1) {
                    prefEditor.putInt("mypref_sms_off_time", 50);
                    prefEditor.commit();
                    off_time_sms_num.setText(String.valueOf(50) + " ms");
                } else {
                    int time_ms = progress * 100;
                    prefEditor.putInt("mypref_sms_off_time", time_ms);
                    prefEditor.commit();
                    off_time_sms_num.setText(String.valueOf(time_ms) + " ms");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        // Save only closes the dialog, because every seekbar change is already stored.
        save_sms_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Unlike the call dialog, this button does not toggle. Each tap clears pref_call_off_key
        // and starts an SMS_TEST blink, with the same API-level and permission split as the call
        // test.
        test_sms_dialoug.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {

                Shared.getInstance().saveBooleanToPreferences(activity.getString(R.string.pref_call_off_key), false, activity);
                if (Shared.getInstance().isNotMarshMallow())
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                else {


                    if (hasPermissionsGranted(Shared.getInstance().SMS)) {
                        Shared.getInstance().startFlashBlinkService(activity, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS_TEST.name());
                    }
                }
            }
        });

        // Adds 1 to progress so the stored count starts at 1. Progress 0 saves 1 and progress 4
        // saves 5. The reassignment only changes the local parameter.
        flash_times_sms_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progress = progress + 1;
                Shared.getInstance().saveIntToPreferences(getString(R.string.flash_per_sms_key), progress, getContext());
                flashtimes_txtview.setText(progress + " Time(s)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Closing the dialog writes pref_call_off_key as true to stop any test blink and restores
        // the button label.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                smsTestIdle = true;
                test_sms_dialoug.setText("Start Test");
                Shared.getInstance().saveBooleanToPreferences(activity.getString(R.string.pref_call_off_key), true, activity);
            }
        });
    }


    /**
     * Blinks the torch flashCount times with the legacy Camera API. It opens the camera, starts
     * the preview, toggles the torch with flipFlash and a sleep after each flip, then stops the
     * preview and releases the camera. With flashCount 3 and flashSleep 50, one run sleeps 3 × 2 ×
     * 50 = 300 ms.
     */
    class FlashThread implements Runnable {
        @Override
        public void run() {
            // Assigns the shared fields that flipFlash depends on, so flipFlash may only be called
            // between here and the release below.
            camera = Camera.open();
            params = camera.getParameters();
            camera.startPreview();
            // Each iteration flips twice, on and then off when starting from off, so the torch
            // ends where it began.
            for (int i = 0; i < flashCount; i++) {
                flipFlash();
                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flipFlash();
                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The preview is stopped before the camera is released. Clearing the field afterwards
            // marks that no camera is held.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
    /**
     * One shared instance, so successive runs reuse the same activity fields.
     */
    Runnable flashRunnable = new FlashThread();

    /**
     * Switches between torch and off using the params and camera set by FlashThread.run. isLighOn
     * records which mode was applied last.
     */
    private void flipFlash()
    {
        if (isLighOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            isLighOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            isLighOn = true;
        }
    }

    /**
     * The public (View) signature lets a layout's onClick attribute call this method. It sets 3
     * cycles of 50 ms and calls run() directly, so the blinks happen synchronously on the calling
     * thread. The loop runs for i = 1 and 2, giving 2 runs of 3 blinks each and 600 ms of
     * sleeping.
     */
    public void callFlashTest(View view)
    {
        flashCount = 3;
        flashSleep = 50;

        for(int i=1;i<3;i++)
        {
            flashRunnable.run();
        }
    }

    /**
     * Opens the "FlashOnCall" store, restores every switch, label and icon from saved preferences,
     * and only then attaches the click and checked-change listeners. Normal, vibrate, SMS and call
     * default to on; silent, screen-off and timer default to off.
     */
    private void initializingComponents() {
        sharedPreferences = getSharedPreferences("FlashOnCall",
                MODE_PRIVATE);
        // Kept in a field so the dialogs' seekbar listeners can reuse it.
        prefEditor = sharedPreferences.edit();


        final boolean notification_Blink_StatusIsChecked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), false, getContext());
        final boolean normal_Is_Checked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_normal_mode_key), true, getContext());
        final boolean vibrate_Is_Checked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_vibrate_key), true, getContext());
        final boolean silent_Is_Checked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_silent_key), false, getContext());
        final boolean sms_Is_Checked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getContext());
        final boolean call_Is_Checked = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_mode_key), true, getContext());
        final boolean screen_turned_off = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.SCREEN_OFF_ON), false, getContext());

        final boolean timer_Switch_on = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_timer_switch_key), false, getContext());

        final int batteryThresholdLimit = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent),AppDefaultValues.getInstance().DEFAULT_BATTERY_PERCENT,getContext());

        // Shows the saved battery threshold on the main screen. The battery dialog keeps this
        // label current afterwards.
        viewHolder.batteryPercentCount.setText(String.valueOf(batteryThresholdLimit) + " %");


        // Timer switch on off and text color change and enable disable widgets----------------------------------------------------------------
        if (timer_Switch_on) {

            // When the timer is on, this branch only checks the switch. When it is off, the branch
            // below greys the start and end rows, disables them and swaps in the white timer
            // icons.
            viewHolder.timerswitch.setChecked(true);
        } else {

            viewHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            // Disabled rows do not deliver clicks, so the start and end pickers cannot open while
            // the timer is off.
            viewHolder.starttime.setEnabled(false);
            viewHolder.endtime.setEnabled(false);
            viewHolder.starttimer_img.setImageDrawable(null);
            viewHolder.endtimer_img.setImageDrawable(null);

            viewHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
            viewHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
        }
        // NormalCB switch on off and text color change and enable disable widgets----------------------------------------------------------------
        if (normal_Is_Checked) {

            // Checked rows get the checkBox_text switch color, dark labels and accent icons.
            // Unchecked rows get the disabled color and white or disabled icons. The same pattern
            // repeats for each row below.
            viewHolder.normalCB.setChecked(true);
            viewHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            viewHolder.normal_txt.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.normal_image.setImageDrawable(null);
            viewHolder.normal_image.setImageResource(R.drawable.normal_accent);
        } else {
            viewHolder.normalCB.setChecked(false);
            viewHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.normal_image.setImageDrawable(null);

            viewHolder.normal_image.setImageResource(R.drawable.normal_disable);
        }
        // vibrate_CB switch on off and text color change and enable disable widgets----------------------------------------------------------------

        if (vibrate_Is_Checked) {

            viewHolder.vibrateCB.setChecked(true);
            viewHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            viewHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.vibrate_image.setImageDrawable(null);

            viewHolder.vibrate_image.setImageResource(R.drawable.vibrate_accent);
        } else {
            viewHolder.vibrateCB.setChecked(false);
            viewHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.vibrate_image.setImageDrawable(null);

            viewHolder.vibrate_image.setImageResource(R.drawable.vibrate_white);
        }
        // silent_CB switch on off and text color change and enable disable widgets----------------------------------------------------------------

        if (silent_Is_Checked) {
            viewHolder.silentCB.setChecked(true);
            viewHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            viewHolder.silent_txt.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.silent_image.setImageDrawable(null);

            viewHolder.silent_image.setImageResource(R.drawable.silent_accent);
        } else {
            viewHolder.silentCB.setChecked(false);
            viewHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.silent_image.setImageDrawable(null);
            viewHolder.silent_image.setImageResource(R.drawable.silent_disable);
        }
        // sms_CB switch on off and text color change and enable disable widgets----------------------------------------------------------------

        if (sms_Is_Checked) {
            viewHolder.smsCB.setChecked(true);
            viewHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            // Enabling or disabling the row decides whether a tap reaches onClick and opens the
            // SMS dialog.
            viewHolder.sms_setting_layout.setEnabled(true);
            viewHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.smstapsettings.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.imageView_sms.setImageDrawable(null);
            viewHolder.imageView_sms.setImageResource(R.drawable.ic_email_black_24dp);
        } else {
            viewHolder.smsCB.setChecked(false);
            viewHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.sms_setting_layout.setEnabled(false);
            viewHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.imageView_sms.setImageDrawable(null);
            viewHolder.imageView_sms.setImageResource(R.drawable.ic_email__white24dp);
        }
        //  call Switch on off ---------------------------------------------------------------------------------------

        if (call_Is_Checked) {
            viewHolder.callCB.setChecked(true);
            viewHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            // Likewise, the call settings dialog can only open while call alerts are on.
            viewHolder.call_setting_layout.setEnabled(true);
            viewHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.calltapsettings.setTextColor(getResources().getColor(R.color.blackkkk));
            viewHolder.imageView_call.setImageDrawable(null);
            viewHolder.imageView_call.setImageResource(R.drawable.ic_call_black_24dp);
        } else {
            viewHolder.callCB.setChecked(false);
            viewHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.call_setting_layout.setEnabled(false);
            viewHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.imageView_call.setImageDrawable(null);
            viewHolder.imageView_call.setImageResource(R.drawable.ic_call_white_24dp);
        }

        // screen_turned_off switch on off and text color change and enable disable widgets----------------------------------------------------------------
        if (screen_turned_off) {
            viewHolder.when_screen_off.setChecked(true);
            viewHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            viewHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.blackkkk));

            viewHolder.image_when_screen_off.setImageDrawable(null);
            viewHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_black_24dp);

        } else {
            viewHolder.when_screen_off.setChecked(false);
            viewHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            viewHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
            viewHolder.image_when_screen_off.setImageDrawable(null);
            viewHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_white_24dp);
        }

        // Listeners are attached only after all the setChecked calls above. Restoring state
        // therefore saves nothing back and does not open the screen-off confirmation.
        viewHolder.flashTimeSetLayout.setOnClickListener(this);
        viewHolder.starttime.setOnClickListener(this);
        viewHolder.endtime.setOnClickListener(this);
        viewHolder.call_setting_layout.setOnClickListener(this);
        viewHolder.sms_setting_layout.setOnClickListener(this);
        viewHolder.battery_layout.setOnClickListener(this);

        // Checked Changed listener

        viewHolder.normalCB.setOnCheckedChangeListener(this);
        viewHolder.vibrateCB.setOnCheckedChangeListener(this);
        viewHolder.silentCB.setOnCheckedChangeListener(this);
        viewHolder.smsCB.setOnCheckedChangeListener(this);
        viewHolder.callCB.setOnCheckedChangeListener(this);
        viewHolder.timerswitch.setOnCheckedChangeListener(this);
        viewHolder.when_screen_off.setOnCheckedChangeListener(this);
        // The labels come from the stored 12-hour strings, and stay empty until a time has been
        // picked.
        viewHolder.starttimetextview.setText(sharedPreferences.getString("TIME_FROM", ""));
        viewHolder.endtimetextview.setText(sharedPreferences.getString("TIME_TO", ""));

        // Runs on every start, but its body acts only on first launch.
        defaultFlashBtnOn();


    }

    /**
     * Opens the time picker at the stored start or end time, depending on fromTooTime. 11:11 is
     * used when nothing has been saved. The chosen time arrives in onTimeSet.
     */
    private void setTimePicker() {
        Calendar now = Calendar.getInstance();
        int hr = sharedPreferences.getInt("TIME_FROMhour", 11);
        int mini = sharedPreferences.getInt("TIME_FROMminute", 11);
        int HR = sharedPreferences.getInt("TIME_TO_hours", 11);
        int MIN = sharedPreferences.getInt("TIME_TOminute", 11);
        // When editing the end time, the end time's stored hour and minute replace the start
        // values.
        if (!fromTooTime) {
            hr = HR;
            mini = MIN;

        }
        // The final false requests a 12-hour picker. The hour passed in is the stored hour of
        // day.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                MainActivity.this,


                hr,
                mini,
                false
        );
        // Cancelling only logs, so the label and stored time keep their previous values.
        tpd.setOnCancelListener(new TimePickerCancelListener());
        tpd.setThemeDark(true);
        // The title shows which end of the window is being edited.
        if (fromTooTime)
            tpd.setTitle(getString(R.string.time_from));
        else
            tpd.setTitle(getString(R.string.time_to));

        // Allows every hour and every minute, with seconds in steps of 5.
        tpd.setTimeInterval(1, 1, 5);
        tpd.setOkText(R.string.set_time);
        // Shown through the fragment manager. The result comes back through this activity's
        // onTimeSet.
        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * First-launch setup. If the first-time flag is unset, it turns pref_power_key on and sets the
     * flag, so later launches leave the power setting alone.
     */
    public void defaultFlashBtnOn() {
        if (!Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_first_time_key), false, getContext())) {
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_power_key), true, getContext());
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_first_time_key), true, getContext());
        }
    }


    /**
     * Logs the cancel and changes no state.
     */
    class TimePickerCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d("TimePicker", "Dialog was cancelled");
        }
    }

    /**
     * Shows dialog id 0 through the activity's managed-dialog mechanism and clears the flag, so
     * the next back press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPromptPending) {
            showDialog(0);
            exitPromptPending = false;
        } else {
            finish();
        }

    }


    /**
     * The order matters. The layout must exist before ViewHolder looks up its views, and
     * initializingComponents needs viewHolder. Image loading is configured last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // ViewHolder's field initializers call findViewById as it is constructed, so this must
        // follow setContentView.
        viewHolder = new ViewHolder();
        initializingComponents();

        // Images are cached in memory and on disk, scaled to the exact target size, decoded as
        // ARGB_8888 and faded in over 500 ms.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        // A weakly referenced memory cache capped at 13% of memory and an unlimited disk cache in
        // the app's cache directory. It uses 3 loader threads at Thread.NORM_PRIORITY − 2 = 3, a
        // disk size of 104857600 bytes (100 × 1024 × 1024), images up to 480×800 saved to disk,
        // 100 files, hash-code file names, and debug logging.
        ImageLoaderConfiguration.Builder builder =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(defaultOptions)
                        .memoryCache(new WeakMemoryCache())
                        .memoryCacheSizePercentage(13)
                        .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .threadPoolSize(3)
                        .discCacheSize(104857600)
                        .discCacheExtraOptions(480, 800, null)
                        .diskCacheFileCount(100)
                        .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        .imageDownloader(new BaseImageDownloader(this)) // default
                        .imageDecoder(new BaseImageDecoder(true))
                        .writeDebugLogs();
        ImageLoaderConfiguration config = builder.build();
        // The ImageLoader singleton must be set up here before any code displays images through
        // getInstance().
        ImageLoader.getInstance().init(config);
    }


    /**
     * Sends taps on the call, SMS and battery rows to their dialogs, and taps on the start and end
     * rows to the time picker. The rows reach this method only while enabled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_setting_layout:
                CallsettingsDialoug();
                break;
            case R.id.sms_setting_layout:
                SMSsettingsDialoug();
                break;
            case R.id.battery_layout:
                BatteryDialoug();
                break;

            // fromTooTime is set before setTimePicker, because the picker's starting time and the
            // later onTimeSet both read it.
            case R.id.flashstartTimingSetting:
                fromTooTime = true;
                setTimePicker();
                break;
            case R.id.flashENDTimingSetting:
                fromTooTime = false;
                setTimePicker();
                break;
        }
    }


    /**
     * Sends the library's callback to the overload below. The cast chooses that overload; a bare
     * null would be ambiguous between the two.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        onTimeSet((RadialPickerLayout) null, hourOfDay, minute, second);
    }

    /**
     * Turns the picked 24-hour time into a 12-hour label and saves it under the TIME_FROM or
     * TIME_TO keys, chosen by fromTooTime. For example, 14:05 becomes "2:05 PM" with hour 14 and
     * minute 5 stored, 12:30 becomes "12:30 PM", 0:15 becomes "12:15 AM", and 9:30 "9:30 AM".
     */
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        // Set on every pick, whether it is the start or the end time.
        timeFromSet = true;
        if (fromTooTime) {
            int hr = hourOfDay;
            String mnt = minute < 10 ? "0" + minute : "" + minute;

            // The saved hour is the hour of day, which setTimePicker later uses as the picker's
            // starting hour.
            if (hr >= 12) {
                // Hours 13–23 lose 12, so 13 shows as 1. Hour 12 stays 12 with PM.
                hr = hr > 12 ? hr - 12 : hr;
                timeFromString = hr + ":" + mnt + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hourOfDay);
                prefEditor.putInt("TIME_FROMminute", minute);
                prefEditor.commit();
                viewHolder.starttimetextview.setText(timeFromString);
            } else {
                // Midnight, hour 0, is shown as 12 AM.
                timeFromString = (hr == 0 ? 12 : hr) + ":" + mnt + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hr);
                prefEditor.putInt("TIME_FROMminute", minute);
                prefEditor.commit();
                viewHolder.starttimetextview.setText(timeFromString);
            }


            if (timeFromSet && timeToSet) {
                timeFromSet = false;
                timeToSet = false;
                dateFromSet = false;
                dateToSet = false;

            }
        }
        // Checks the same flag as the block above, so exactly one of the two blocks runs for each
        // pick.
        if (!fromTooTime) {

            // for Time To
            String mnt = minute < 10 ? "0" + minute : "" + minute;
            int hr = hourOfDay;
            if (hr >= 12) {
                // Same conversion for the end time: 23:45 becomes "11:45 PM", and 12:00 becomes
                // "12:00 PM".
                hr = hr > 12 ? hr - 12 : hr;
                timeToString = hr + ":" + mnt + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hourOfDay);
                prefEditor.putInt("TIME_TOminute", minute);
                prefEditor.commit();
                viewHolder.endtimetextview.setText(timeToString);
            } else {
                // Hour 0 becomes 12, so 0:05 is saved as "12:05 AM" with hour 0.
                timeToString = (hr == 0 ? 12 : hr) + ":" + mnt + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hr);
                prefEditor.putInt("TIME_TOminute", minute);
                prefEditor.commit();
                viewHolder.endtimetextview.setText(timeToString);
            }
            // timeFromSet was already set at the top, so the check below passes and clears all
            // four flags.
            timeToSet = true;


            if (timeFromSet && timeToSet) {
                timeFromSet = false;
                timeToSet = false;
                dateFromSet = false;
                dateToSet = false;

            }
        }
    }

    /**
     * Saves each switch's new state under its preference key and restyles its row. This also runs
     * for calls to setChecked made after the listeners are attached, as the screen-off cancel path
     * does.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.call_alerts:
                // The switch text takes the checked or unchecked color before the value is saved.
                viewHolder.callCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));

                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_mode_key), isChecked, getContext());

                // The switch's isChecked() agrees with the isChecked parameter here. Enabling the
                // row lets taps open the call settings dialog.
                if (viewHolder.callCB.isChecked()) {
                    viewHolder.call_setting_layout.setEnabled(true);
                    viewHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.calltapsettings.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.imageView_call.setImageDrawable(null);

                    viewHolder.imageView_call.setImageResource(R.drawable.ic_call_black_24dp);
                } else {
                    viewHolder.call_setting_layout.setEnabled(false);
                    viewHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.imageView_call.setImageDrawable(null);

                    viewHolder.imageView_call.setImageResource(R.drawable.ic_call_white_24dp);
                }
                break;

            case R.id.switch_sms:
                // Same pattern for SMS. Disabling the row stops taps from opening the SMS dialog.
                viewHolder.smsCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));

                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_sms_key), isChecked, getContext());

                if (viewHolder.smsCB.isChecked()) {
                    viewHolder.sms_setting_layout.setEnabled(true);
                    viewHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.smstapsettings.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.imageView_sms.setImageDrawable(null);

                    viewHolder.imageView_sms.setImageResource(R.drawable.ic_email_black_24dp);


                } else {
                    viewHolder.sms_setting_layout.setEnabled(false);
                    viewHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.imageView_sms.setImageDrawable(null);
                    viewHolder.imageView_sms.setImageResource(R.drawable.ic_email__white24dp);
                }
                break;
            case R.id.switch_normal:
                // The normal-mode switch only changes its own label color and icon, besides saving
                // the flag.
                viewHolder.normalCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_normal_mode_key), isChecked, getContext());

                if (viewHolder.normalCB.isChecked()) {

                    viewHolder.normal_txt.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.normal_image.setImageDrawable(null);
                    viewHolder.normal_image.setImageResource(R.drawable.normal_accent);
                } else {
                    viewHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.normal_image.setImageDrawable(null);

                    viewHolder.normal_image.setImageResource(R.drawable.normal_disable);
                }
                break;
            case R.id.switch_vibrate:
                // The vibrate switch saves its flag and swaps between the accent and white icons.
                viewHolder.vibrateCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_vibrate_key), isChecked, getContext());

                if (viewHolder.vibrateCB.isChecked()) {
                    viewHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.vibrate_image.setImageDrawable(null);

                    viewHolder.vibrate_image.setImageResource(R.drawable.vibrate_accent);
                } else {
                    viewHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.vibrate_image.setImageDrawable(null);

                    viewHolder.vibrate_image.setImageResource(R.drawable.vibrate_white);
                }
                break;
            case R.id.switch_silent:
                // The silent switch saves its flag and swaps between the accent and disabled
                // icons.
                viewHolder.silentCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_silent_key), isChecked, getContext());

                if (viewHolder.silentCB.isChecked()) {
                    viewHolder.silent_txt.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.silent_image.setImageDrawable(null);
                    viewHolder.silent_image.setImageResource(R.drawable.silent_accent);

                } else {
                    viewHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.silent_image.setImageDrawable(null);

                    viewHolder.silent_image.setImageResource(R.drawable.silent_disable);
                }
                break;
            case R.id.switch_screen_off:
                // Checking opens a confirmation dialog, and only its buttons write the preference.
                // Save stores true. Cancel also stores true, then unchecks the switch; that
                // re-enters this method with false, which stores false and restyles the row.
                // Back or a tap outside cancels the dialog, which unchecks the switch as well.
                if (isChecked) {

                    // The row is styled as active before the user confirms. If the user cancels,
                    // the unchecked path below restyles it.
                    viewHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.blackkkk));
                    viewHolder.image_when_screen_off.setImageDrawable(null);
                    viewHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_black_24dp);

                    final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.whenlocked_dialoug, findViewById(R.id.locked_dialog_root_element));
                    layout.setMinimumWidth(100);
                    alertDialog.setView(layout);
                    // Back or a tap outside cancels the dialog. That unchecks the switch, which
                    // re-enters this method with false.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            viewHolder.when_screen_off.setChecked(false);
                        }
                    });
                    alertDialog.show();
                    TextView cancel = (TextView) alertDialog.findViewById(R.id.locked_cancel);
                    TextView save_locked = (TextView) alertDialog.findViewById(R.id.save_locked);
                    save_locked.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isChecked is true in this branch, so Save stores true.
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            alertDialog.dismiss();
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Stores true and then unchecks the switch. The re-entry with false
                            // then stores false and greys the row.
                            alertDialog.dismiss();
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            viewHolder.when_screen_off.setChecked(false);
                        }
                    });
                } else {
                    // Unchecking saves false at once, with no confirmation.
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                    viewHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.image_when_screen_off.setImageDrawable(null);
                    viewHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_white_24dp);
                }
                break;
            case R.id.timerswitch:
                // Turning the timer on enables the start and end rows and lights their labels and
                // icons. Turning it off greys and disables them, so onClick cannot open the
                // picker.
                viewHolder.timerswitch.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_timer_switch_key), isChecked, getContext());
                if (viewHolder.timerswitch.isChecked()) {

                    viewHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.starttimetextview.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.endtimetextview.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.starttime_txt.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.endtime_txt.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.starttime.setEnabled(true);
                    viewHolder.endtime.setEnabled(true);
                    viewHolder.starttimer_img.setImageDrawable(null);
                    viewHolder.endtimer_img.setImageDrawable(null);
                    viewHolder.starttimer_img.setImageResource(R.drawable.starttimer_accent);
                    viewHolder.endtimer_img.setImageResource(R.drawable.end_timer_accent);
                } else {

                    viewHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    viewHolder.starttime.setEnabled(false);
                    viewHolder.endtime.setEnabled(false);
                    viewHolder.starttimer_img.setImageDrawable(null);
                    viewHolder.endtimer_img.setImageDrawable(null);
                    viewHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
                    viewHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
                }
                break;
        }
    }

    /**
     * All lookups run in field initializers when the holder is constructed, against the activity's
     * current content view. An id not present in that view yields null.
     */
    class ViewHolder {
        private TextView batteryPercentCount = (TextView) MainActivity.this.findViewById(R.id.batteryPercentCount);
        private TextView sms_alerts_text = (TextView) MainActivity.this.findViewById(R.id.sms_alerts_text);
        private TextView call_alerts_text = (TextView) MainActivity.this.findViewById(R.id.call_alerts_text);
        private TextView calltapsettings = (TextView) MainActivity.this.findViewById(R.id.calltapsettings);
        private TextView smstapsettings = (TextView) MainActivity.this.findViewById(R.id.smstapsettings);
        private TextView normal_txt = (TextView) MainActivity.this.findViewById(R.id.normal_txt);
        private TextView vibrate_txt = (TextView) MainActivity.this.findViewById(R.id.vibrate_txt);
        private TextView silent_txt = (TextView) MainActivity.this.findViewById(R.id.silent_txt);
        private TextView starttimetextview = (TextView) MainActivity.this.findViewById(R.id.starttimetextview);
        private TextView endtimetextview = (TextView) MainActivity.this.findViewById(R.id.endtimetextview);
        private TextView alert_when_screen_off = (TextView) MainActivity.this.findViewById(R.id.alert_when_screen_off);
        private TextView tvInfoendtime = (TextView) MainActivity.this.findViewById(R.id.tvInfoendtime);
        private TextView endtime_txt = (TextView) MainActivity.this.findViewById(R.id.endtime_txt);
        private TextView starttime_txt = (TextView) MainActivity.this.findViewById(R.id.starttime_txt);
        private TextView tvInfostarttime = (TextView) MainActivity.this.findViewById(R.id.tvInfostarttime);

        private ImageView imageView_sms = (ImageView) MainActivity.this.findViewById(R.id.imageView_sms);
        private ImageView imageView_call = (ImageView) MainActivity.this.findViewById(R.id.imageView_call);
        private ImageView normal_image = (ImageView) MainActivity.this.findViewById(R.id.normal_image);
        private ImageView vibrate_image = (ImageView) MainActivity.this.findViewById(R.id.vibrate_image);
        private ImageView silent_image = (ImageView) MainActivity.this.findViewById(R.id.silent_image);
        private ImageView image_when_screen_off = (ImageView) MainActivity.this.findViewById(R.id.image_when_screen_off);
        private ImageView starttimer_img = (ImageView) MainActivity.this.findViewById(R.id.starttimer_img);
        private ImageView endtimer_img = (ImageView) MainActivity.this.findViewById(R.id.endtimer_img);


        private LinearLayout flashTimeSetLayout = (LinearLayout) MainActivity.this.findViewById(R.id.flashTimingSetting);
        private LinearLayout starttime = (LinearLayout) MainActivity.this.findViewById(R.id.flashstartTimingSetting);
        private LinearLayout endtime = (LinearLayout) MainActivity.this.findViewById(R.id.flashENDTimingSetting);

        private LinearLayout call_setting_layout = (LinearLayout) MainActivity.this.findViewById(R.id.call_setting_layout);
        private LinearLayout sms_setting_layout = (LinearLayout) MainActivity.this.findViewById(R.id.sms_setting_layout);
        private LinearLayout battery_layout = (LinearLayout) MainActivity.this.findViewById(R.id.battery_layout);
        private SwitchCompat normalCB = (SwitchCompat) MainActivity.this.findViewById(R.id.switch_normal);
        private SwitchCompat vibrateCB = (SwitchCompat) MainActivity.this.findViewById(R.id.switch_vibrate);
        private SwitchCompat silentCB = (SwitchCompat) MainActivity.this.findViewById(R.id.switch_silent);
        private SwitchCompat smsCB = (SwitchCompat) MainActivity.this.findViewById(R.id.switch_sms);
        private SwitchCompat callCB = (SwitchCompat) MainActivity.this.findViewById(R.id.call_alerts);

        private SwitchCompat when_screen_off = (SwitchCompat) MainActivity.this.findViewById(R.id.switch_screen_off);
        private SwitchCompat timerswitch = (SwitchCompat) MainActivity.this.findViewById(R.id.timerswitch);
        /**
         * flashAmountSeekBar has no initializer and stays null. The other two are looked up in the
         * activity's content view.
         */
        private SeekBar flashAmountSeekBar,
                flash_on_time_seekbar = (SeekBar) MainActivity.this.findViewById(R.id.flash_on_time_seekbar),
                flash_off_time_seekbar = (SeekBar) MainActivity.this.findViewById(R.id.flash_off_time_seekbar);

    }


}
