/*
 * Robolectric tests for the two flash services. Each test starts a service with an intent that
 * names a feature. It then waits for the service to stop itself and compares what was recorded
 * against expected on/off sequences. Setup shortens the blink timings, registers one fake camera,
 * and collects every torch-mode change into a list. Camera2 tests check that torch list, while the
 * legacy tests install the RecordingCamera shadow and check its static event list.
 */
package com.melbera.callsms.services;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;

import com.melbera.callsms.R;
import com.melbera.callsms.RecordingCamera;
import com.melbera.callsms.Utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Torch callbacks append to this list while the test thread reads it, so access goes through a
     * synchronized wrapper.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<Boolean>());

    @Before
    public void fastFlashes() {
        // Sets all on and off times to 20 ms so the blink loops finish well inside the polling
        // window of awaitStopSelf. Using commit() writes the values before any service is started.
        app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE).edit()
                .putInt("mypref_on_time", 20).putInt("mypref_off_time", 20)
                .putInt("mypref_sms_on_time", 20).putInt("mypref_sms_off_time", 20).commit();
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Registers camera "0" so the CameraManager shadow has a camera the torch can be switched
        // on.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, new Handler(Looper.getMainLooper()));
        // The recorded events are static and outlive a single test, so they are cleared to keep
        // each test's assertions to its own run.
        RecordingCamera.events.clear();
    }

    private <T extends Service> T start(Class<T> service, Intent intent) {
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, and returns the live
        // service so its shadow can be inspected.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    private Intent feature(String name) {
        return new Intent().putExtra(app.getString(R.string.feature_type), name);
    }

    private static void awaitStopSelf(Service service) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about 5 seconds, so a service that never stops
        // fails the assertion instead of hanging the test.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
            Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Each blink is one on/off pair, so blinks(2) gives [true, false, true, false].
     */
    private static List<Boolean> blinks(int count) {
        List<Boolean> expected = new ArrayList<>();
        for (int i = 0; i < count; i++)
            expected.addAll(Arrays.asList(true, false));
        return expected;
    }

    private void set(int key, int value) {
        Shared.getInstance().saveIntToPreferences(app.getString(key), value, app);
    }

    @Test
    public void camera2ServiceBlinksTheTorchPerSmsAndStopsItself() throws Exception {
        set(R.string.flash_per_sms_key, 2);

        // With flash_per_sms_key set to 2, the SMS feature is expected to produce exactly two
        // on/off pairs.
        awaitStopSelf(start(Camera2BlinkFlashService.class, feature("SMS")));

        assertEquals(blinks(2), torch);
    }

    @Test
    public void camera2CallFlashBlinksItsCountUnlessCallOffIsSet() throws Exception {
        set(R.string.pref_flash_amount_key, 3);

        awaitStopSelf(start(Camera2BlinkFlashService.class, feature("CALL")));
        assertEquals(blinks(3), torch);

        // Clears the first run's events so the second run's emptiness check sees only its own
        // changes.
        torch.clear();
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);
        awaitStopSelf(start(Camera2BlinkFlashService.class, feature("CALL")));
        assertTrue(torch.isEmpty());
    }

    @Test
    public void camera2ServiceWithoutAKnownFeatureStopsWithoutBlinking() throws Exception {
        Service unknown = start(Camera2BlinkFlashService.class, feature("RING"));
        Service none = start(Camera2BlinkFlashService.class, new Intent());
        // No stop is awaited here, so a fixed pause gives any blinking time to show up in the
        // torch list before it is checked.
        Thread.sleep(200);

        assertTrue(torch.isEmpty());
        assertTrue(shadowOf(unknown).isStoppedBySelf());
        assertTrue(shadowOf(none).isStoppedBySelf());
    }

    @Test
    @Config(shadows = RecordingCamera.class)
    public void legacyServiceBlinksThroughTheCameraReleasesItAndStopsItself() throws Exception {
        awaitStopSelf(start(CameraBlinkFlashServices.class, feature("SMS")));

        // No count is set for this run, and the legacy SMS path is expected to give three blinks
        // followed by one release.
        assertEquals(RecordingCamera.blinksThenRelease(3), RecordingCamera.events);
    }

    @Test
    @Config(shadows = RecordingCamera.class)
    public void legacyServiceReleasesTheCameraAndStopsItselfWhenTheCameraFails() throws Exception {
        // Makes the shadow camera fail, so the only event expected is the release.
        RecordingCamera.failNext = true;

        awaitStopSelf(start(CameraBlinkFlashServices.class, feature("SMS")));

        assertEquals(Collections.singletonList(RecordingCamera.RELEASED), RecordingCamera.events);
    }

    @Test
    @Config(shadows = RecordingCamera.class)
    public void legacyCallFlashStopsAtOnceWhenCallOffIsSet() {
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);

        Service service = start(CameraBlinkFlashServices.class, feature("CALL"));

        // Checked right after start with no waiting, so the stop must already have happened during
        // onStartCommand.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(RecordingCamera.events.isEmpty());
    }
}
