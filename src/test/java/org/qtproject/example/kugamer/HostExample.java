/*
 * Drives MainActivity under Robolectric and prints what it gets back instead of asserting it.
 * Results come from two places: the direct return values, and side effects read back through
 * shadows, such as window flags, started intents, toasts and bond state. MainActivity.activity and
 * ShadowQtNativeNotify.calls are statics shared with the production code, and nothing here clears
 * calls, so the list printed last also holds the calls that the pause and resume made.
 */
package org.qtproject.example.kugamer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.time.Duration;

import notity.QtNativeNotify;
import notity.ShadowQtNativeNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the Qt native side's part, with Robolectric as the Android host. It launches the
 * manifest's launcher activity, calls init_finished, pauses and resumes it, calls each job once and
 * prints each result and each call that the native side received.
 * Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    private static void print(String job, Object result)
    {
        System.out.println(job + ": " + result);
    }

    @Test
    public void run() throws Exception
    {
        // Sends android.util.Log output to stdout, so the line QtActivity logs for a handed-on
        // activity result shows up between the prints.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launch intent, so the activity that runs is whichever
        // one the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, which fills MainActivity's
        // statics.
        var controller = Robolectric.buildActivity(launcher, launch).setup();
        MainActivity activity = MainActivity.activity;
        print("launch", activity + ", sContext " + MainActivity.sContext);

        // Must come before the pause and resume: the tests show that until init_finished is
        // called, pause and resume send nothing to the native side.
        MainActivity.init_finished();
        controller.pause().resume();

        MainActivity.acquireWakeLock(activity);
        print("keep screen on, window flags", Integer.toHexString(activity.getWindow().getAttributes().flags));
        MainActivity.releaseWakeLock(activity);
        print("released, window flags", Integer.toHexString(activity.getWindow().getAttributes().flags));
        print("display rotation", MainActivity.getDisplayRotation(activity));
        print("SD card path", "\"" + activity.getSDPath() + "\"");
        // The tests show request code 1234 is consumed by MainActivity, while 42 is handed on to
        // QtActivity and appears as a log line.
        activity.onActivityResult(1234, Activity.RESULT_OK, null);
        activity.onActivityResult(42, Activity.RESULT_OK, null);
        print("connected Bluetooth devices", "\"" + MainActivity.get_connected_bluetooth_device() + "\"");
        print("device model", MainActivity.get_model_name());
        print("data folder", MainActivity.get_data_save_dir());
        print("GPS switch", MainActivity.get_gps_switch_state());
        print("language", MainActivity.get_language());
        MainActivity.open_bluetooth_setting(activity);
        print("Bluetooth settings", shadowOf(activity).getNextStartedActivity());

        print("run_app, own package", MainActivity.run_app(activity, app.getPackageName()));
        // run_app only posts the start with a 100 ms delay, so the main looper must be advanced
        // before getNextStartedActivity can see it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        print("  started", shadowOf(activity).getNextStartedActivity());
        print("run_app, missing package", MainActivity.run_app(activity, "com.example.missing"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        print("  toast", ShadowToast.getTextOfLatestToast());
        int[] result = new int[1];
        // Runs run_app on a thread without a Looper, where the tests expect it to return 0. The
        // one-element array carries that result out of the lambda.
        Thread thread = new Thread(() -> result[0] = MainActivity.run_app(activity, app.getPackageName()));
        thread.start();
        thread.join();
        // The toast from that thread appears only once the main looper has run.
        shadowOf(activity.getMainLooper()).idle();
        print("run_app, thread without a Looper", result[0] + ", toast " + ShadowToast.getTextOfLatestToast());

        print("touchpad device id", MainActivity.get_touchpad_dev_ID());
        print("OS brand", MainActivity.get_os_brand_name());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // Creates a bond first, so unpairDevice has one to remove; the bond state printed should
        // then be BOND_NONE.
        device.createBond();
        MainActivity.unpairDevice(device);
        print("unpair, bond state", device.getBondState());
        activity.ignoreBatteryOptimization(activity);
        // The settings request is only started, not answered, so the shadow's next started intent
        // is what ignoreBatteryOptimization asked for.
        Intent battery = shadowOf(activity).getNextStartedActivity();
        print("battery optimization", battery.getAction() + " " + battery.getDataString());

        QtNativeNotify.BackNotify(QtNativeNotify.BackButtonNotify);
        QtNativeNotify.WxInforNotify("wx-code", QtNativeNotify.WechatNotify);
        QtNativeNotify.PhotoPath("/sdcard/photo.jpg", QtNativeNotify.PhotoNotify);
        QtNativeNotify.updateNotify(1, QtNativeNotify.QiniuUploadSuccess, 0);
        print("native side received", ShadowQtNativeNotify.calls);
    }
}
