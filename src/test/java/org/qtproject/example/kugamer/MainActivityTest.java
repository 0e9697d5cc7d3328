/*
 * Tests MainActivity's jobs one per test under Robolectric, and reads results back through shadows
 * instead of from a device. MainActivity's statics and ShadowQtNativeNotify.calls outlive a single
 * test, so the @Before method resets them before it launches a fresh activity. AdapterState,
 * registered through @Config, answers the Bluetooth connection state that the production code asks
 * for. Tests that change AdapterState.state or the default Locale restore them in finally, because
 * both are process-wide.
 */
package org.qtproject.example.kugamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import notity.QtNativeNotify;
import notity.ShadowQtNativeNotify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.AdapterState.class)
public class MainActivityTest
{
    /** Robolectric's adapter has no getConnectionState; this one answers what the test sets. */
    @Implements(BluetoothAdapter.class)
    public static class AdapterState extends ShadowBluetoothAdapter
    {
        /**
         * Static, so a test can set what the shadow answers. The default of STATE_CONNECTED lets
         * get_connected_bluetooth_device list devices unless a test changes it.
         */
        static int state = BluetoothAdapter.STATE_CONNECTED;

        @Implementation
        protected int getConnectionState()
        {
            return state;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch()
    {
        // Both resets come before setup(), because setup() runs resume. If calls kept an earlier
        // test's entries, or g_nInited kept a value set by an earlier init_finished,
        // pauseAndResumeReachNativeOnlyAfterInitFinished would see native calls before
        // init_finished.
        ShadowQtNativeNotify.calls.clear();
        MainActivity.g_nInited = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The six system UI flags of immersive mode. The launch test masks with them, so any other
     * bits the platform adds don't matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void launchSetsStaticsAndGoesFullScreen()
    {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage("org.bravirix.KuSuite");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertSame(activity, MainActivity.activity);
        assertSame(activity.getApplicationContext(), MainActivity.sContext);
        Window window = activity.getWindow();
        // Masked compare: all six bits must be set, and extra bits are allowed.
        assertEquals(IMMERSIVE, window.getDecorView().getSystemUiVisibility() & IMMERSIVE);
        assertTrue((window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                window.getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void pauseAndResumeReachNativeOnlyAfterInitFinished()
    {
        // Before init_finished, pause and resume record nothing.
        controller.pause().resume();
        assertEquals(List.of(), ShadowQtNativeNotify.calls);

        MainActivity.init_finished();
        View decorView = activity.getWindow().getDecorView();
        controller.pause();
        // Clearing the visibility between pause and resume shows that resume sets the flags again.
        // The check below is unmasked, so resume leaves exactly IMMERSIVE.
        decorView.setSystemUiVisibility(0);
        controller.resume();
        // Pause sends 0 and resume sends 1, in that order.
        assertEquals(List.of("onNotifyState(0)", "onNotifyState(1)"), ShadowQtNativeNotify.calls);
        assertEquals(IMMERSIVE, decorView.getSystemUiVisibility());
    }

    @Test
    public void wakeLockKeepsTheScreenOnUntilReleased()
    {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        MainActivity.acquireWakeLock(activity);
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        MainActivity.releaseWakeLock(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void displayRotation()
    {
        // Sets the default display's rotation through its shadow; getDisplayRotation should hand
        // back ROTATION_270 unchanged.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(Surface.ROTATION_270, MainActivity.getDisplayRotation(activity));
    }

    @Test
    public void sdPathWhenMountedAndEmptyWhenNot()
    {
        // Relies on Robolectric's starting storage state not being MEDIA_MOUNTED, for which
        // getSDPath gives an empty string.
        assertEquals("", activity.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), activity.getSDPath());
    }

    @Test
    public void overlayResultIsConsumedAndOthersGoToQtActivity()
    {
        // Request code 1234 is consumed whatever the result code. Code 7 with -1 (RESULT_OK)
        // reaches QtActivity, so exactly one QtActivity log entry is expected.
        activity.onActivityResult(1234, 0, null);
        activity.onActivityResult(7, -1, null);
        List<ShadowLog.LogItem> handedOn = ShadowLog.getLogsForTag("QtActivity");
        assertEquals(1, handedOn.size());
        assertEquals("onActivityResult 7 -1", handedOn.get(0).msg);
    }

    /**
     * getRemoteDevice builds the device for the address; the shadow then sets the name and the
     * connected flag that get_connected_bluetooth_device reads.
     */
    private static BluetoothDevice device(String address, String name, boolean connected)
    {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setConnected(connected);
        return device;
    }

    @Test
    public void connectedBluetoothDevicesInBondedOrder()
    {
        // The LinkedHashSet keeps insertion order, so the expected string has a fixed order. Each
        // connected device adds name*address#, so A and C appear and B, which isn't connected, is
        // skipped.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device("11:22:33:44:55:66", "A", true),
                device("22:33:44:55:66:77", "B", false),
                device("33:44:55:66:77:88", "C", true))));
        try {
            assertEquals("A*11:22:33:44:55:66#C*33:44:55:66:77:88#",
                    MainActivity.get_connected_bluetooth_device());
            // With the adapter DISCONNECTED the result is empty, even though A and C are still
            // connected: the whole listing depends on the adapter state.
            AdapterState.state = BluetoothAdapter.STATE_DISCONNECTED;
            assertEquals("", MainActivity.get_connected_bluetooth_device());
        } finally {
            AdapterState.state = BluetoothAdapter.STATE_CONNECTED;
        }
    }

    @Test
    public void modelName()
    {
        assertEquals(Build.MODEL, MainActivity.get_model_name());
    }

    @Test
    public void dataFolderEndsWithASlash()
    {
        // When storage is available the result is getExternalFilesDir(null) plus a trailing slash.
        // With MEDIA_UNKNOWN it is an empty string.
        assertEquals(activity.getExternalFilesDir(null) + "/", MainActivity.get_data_save_dir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        assertEquals("", MainActivity.get_data_save_dir());
    }

    @Test
    public void languageOfTheDefaultLocale()
    {
        Locale before = Locale.getDefault();
        // Locale.CHINA has language zh and country CN, which get_language joins with an
        // underscore.
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals("zh_CN", MainActivity.get_language());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void gpsSwitchState()
    {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // 1 when the GPS provider is enabled, 0 when it isn't.
        assertEquals(1, MainActivity.get_gps_switch_state());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(0, MainActivity.get_gps_switch_state());
    }

    @Test
    public void bluetoothSettingsStartInANewTask()
    {
        MainActivity.open_bluetooth_setting(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started.getAction());
        // Masked, because the intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void runAppStartsThePackage100msLater()
    {
        // run_app returns 1 at once and posts the start 100 ms ahead: after 99 ms nothing has
        // started, and one more millisecond fires it. The package's launch intent resolves to
        // MainActivity.
        assertEquals(1, MainActivity.run_app(activity, "org.bravirix.KuSuite"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void runAppToastsForAMissingPackageAndWithoutALooper() throws Exception
    {
        // A missing package still returns 1 at once; the toast appears only when the posted task
        // runs 100 ms later.
        assertEquals(1, MainActivity.run_app(activity, "com.example.missing"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("未发现对应APP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clears the first toast, so the check below can only pass if the thread's call made its
        // own toast.
        ShadowToast.reset();
        // Starts at -1, so a thread that never stored a result fails the check for 0.
        AtomicInteger result = new AtomicInteger(-1);
        Thread thread = new Thread(() -> result.set(MainActivity.run_app(activity, "com.example.other")));
        thread.start();
        thread.join();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, result.get());
        assertEquals("未发现对应APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchpadDeviceIdIsMinusOneUntilAssigned()
    {
        // Nothing in this test assigns the id, so the value read is its initial one.
        assertEquals(-1, MainActivity.get_touchpad_dev_ID());
    }

    @Test
    public void osBrandFromBuildEx()
    {
        // The value comes from the test-scope BuildEx.getOsBrand.
        assertEquals("harmony", MainActivity.get_os_brand_name());
    }

    @Test
    public void unpairRemovesTheBond()
    {
        BluetoothDevice device = device("44:55:66:77:88:99", "D", true);
        device.createBond();
        MainActivity.unpairDevice(device);
        assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
    }

    @Test
    public void batteryOptimizationRequestedOnlyWhenNotIgnored()
    {
        activity.ignoreBatteryOptimization(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The data is a package: URI naming the app's own package.
        assertEquals("package:org.bravirix.KuSuite", started.getDataString());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Once the power manager reports that the package already ignores optimizations,
        // ignoreBatteryOptimization starts nothing.
        shadowOf(power).setIgnoringBatteryOptimizations("org.bravirix.KuSuite", true);
        activity.ignoreBatteryOptimization(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void notificationsReachTheNativeSide()
    {
        // Each static call in QtNativeNotify reaches its matching native method, which records a
        // name and arguments in call order. The expected list shows that BackButtonNotify is 4,
        // WechatNotify is 2 and PhotoNotify is 3, and that JavaNotify(1) arrives as
        // onNotifyState(1).
        QtNativeNotify.JavaNotify(1);
        QtNativeNotify.BackNotify(QtNativeNotify.BackButtonNotify);
        QtNativeNotify.WxInforNotify("code123", QtNativeNotify.WechatNotify);
        QtNativeNotify.PhotoPath("/sdcard/a.jpg", QtNativeNotify.PhotoNotify);
        QtNativeNotify.updateNotify(9, 10, 1);
        assertEquals(List.of("onNotifyState(1)", "onBackNotify(4)", "onWxInforNotify(code123,2)",
                "onPhotoPathNotify(/sdcard/a.jpg,3)", "onUpdateNotify(9,10,1)"), ShadowQtNativeNotify.calls);
    }
}
