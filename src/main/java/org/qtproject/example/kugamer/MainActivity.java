/*
 * A Qt activity that keeps the window in immersive full-screen mode and offers static helpers for
 * device, storage, Bluetooth and app-launch queries. onCreate stores the instance in activity and
 * the application context in sContext, and helpers such as get_data_save_dir and
 * get_gps_switch_state fail with a NullPointerException if they run before that. Lifecycle changes
 * reach native code through QtNativeNotify.JavaNotify only after init_finished sets g_nInited.
 * Until then, pause and resume are not reported.
 */
package org.qtproject.example.kugamer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import notity.QtNativeNotify;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MainActivity extends QtActivity
{
    private static final String TAG = "SincoGamer";

    /**
     * Null until onCreate runs, and then it holds the most recently created instance.
     */
    public static MainActivity     activity = null;
    /**
     * JavaNotify is static, so calls made through this instance resolve to the class, and the
     * instance holds no state of its own.
     */
    public static QtNativeNotify   m_nativeNotify = new QtNativeNotify();
    public static Handler          s_timerHandler = null;

    /**
     * These are the stateType values for JavaNotify; this class itself sends only NOTIFY_PAUSED
     * and NOTIFY_RESUME.
     */
    public final static int NOTIFY_PAUSED = 0;
    public final static int NOTIFY_RESUME = 1;
    public final static int NOTIFY_USB_CONNECTED = 2;
    public final static int NOTIFY_USB_DISCONNECTED = 3;

    public static PowerManager.WakeLock wakeLock = null;

    /**
     * Stays 0 until init_finished sets it to 1, and nothing here resets it.
     */
    public static int g_nInited = 0;

    public static Button           displayView = null;

    private Uri imageUri;
    public static File tempFile;

    public static Context sContext;
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;

    private static WindowManager windowManager;
    private static WindowManager.LayoutParams layoutParams;

    public static Button s_btnLOLClick = null;
    private static WindowManager.LayoutParams s_lpLOLClick;
    private static final int LOL_OVERLAY_WIDTH = 57;
    private static final int LOL_OVERLAY_HEIGHT = 57;

    public static ImageView m_mtkView = null;
    private static WindowManager.LayoutParams m_mtkLayoutParams;

    private static final int OVERLAY_WIDTH = 50;
    private static final int OVERLAY_HEIGHT = 60;
    /**
     * Nothing in this class assigns it, so get_touchpad_dev_ID returns -1 unless code elsewhere
     * sets the field.
     */
    public static int g_nTouchPadDeviceID = -1;
    /**
     * Cached by get_data_save_dir with a trailing slash, and left unchanged when that call returns
     * "".
     */
    public static String m_strDataDir;

    public static String m_strBleName = null;

    public static boolean m_boBleScanning = false;
    public static boolean m_boBleConnecting = false;
    public static String m_strLastUpdaterError = null;

    private static final int FLOAT_WINDOW_MOVE_TIMER_PERIOD = 1;

 public void onCreate(Bundle savedInstanceState)
 {
     // super.onCreate must come first. The static fields are set next so that helpers called
     // afterwards find a context.
     super.onCreate(savedInstanceState);
     activity = this;
     sContext = getApplicationContext();

     hide_status_navigate_bar();

     // layoutInDisplayCutoutMode exists only from API 28, so older devices skip the cutout
     // setting.
     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         fullScreenUseStatus();
     }

     System.out.println("KUSuite sContext=" + sContext);
 }

    /**
     * On API 23 and above this opens the system exemption dialog only when the package is not
     * already exempt. It uses this activity's service and startActivity but the package name of
     * the argument, and any exception is only printed.
     */
    public void ignoreBatteryOptimization(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
                if(!hasIgnored) {
                    @SuppressLint("BatteryLife") Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivity(intent);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After this call onResume and onPause start forwarding NOTIFY_RESUME and NOTIFY_PAUSED to
     * native code.
     */
    public static void init_finished()
 {
     g_nInited = 1;
     System.out.println("init_finished");
 }

    /**
     * With SHORT_EDGES, the window content can extend into a display cutout on the short edges of
     * the screen.
     */
    public void fullScreenUseStatus() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
    }

    /**
     * No PowerManager wake lock is taken here, and the wakeLock field stays null. Only the
     * window's keep-screen-on flag is set, and it has effect only while this window is visible.
     */
    public static void acquireWakeLock(QtActivity qtactivity) {
        qtactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        System.out.println("acquireWakeLock");
    }

    /**
     * This undoes acquireWakeLock by clearing the same window flag.
     */
    public static void releaseWakeLock(QtActivity qtactivity) {
        qtactivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        System.out.println("releaseWakeLock");
    }

    public void hide_status_navigate_bar() {
        // setStatusBarColor and setNavigationBarColor need API 21, so on older devices the bars
        // are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            //全屏化
            int option = decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(option);

            // The bar colours set below take effect only when the window draws the system bar
            // backgrounds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onResume()
    {
        Log.v(TAG,"onResume-");
        super.onResume();
        // This skips the notification while native initialisation has not been reported.
        if(g_nInited != 0)
        {
            m_nativeNotify.JavaNotify(NOTIFY_RESUME);
        }

        // Immersive mode is applied again on every resume as well as in onCreate.
        hide_status_navigate_bar();
    }

    @Override
    protected void onPause() {
        Log.v(TAG,"onPause-");
        super.onPause();

        if(g_nInited != 0)
        {
            m_nativeNotify.JavaNotify(NOTIFY_PAUSED);
        }
    }

    public static int getDisplayRotation(QtActivity qtactivity) {
        // The result is one of the Surface.ROTATION_ constants, 0 to 3 for 0, 90, 180 and 270
        // degrees.
        return qtactivity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public String getSDPath()
    {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory();
        }
        // Returns "" when external storage is not mounted.
        return sdDir == null ? "" : sdDir.toString();
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        System.out.println("onActivityResult="+requestCode+"resultCode="+resultCode);
        // The overlay-permission result is only logged and is not passed to QtActivity; every
        // other request code is.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            Log.v(TAG, "lkb on activity result - permission");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The result holds one "name*address#" entry for each bonded device that reports itself
     * connected. For example, devices N1/A1 and N2/A2 give "N1*A1#N2*A2#". Both checks call hidden
     * methods through reflection. Any failure, such as a missing adapter or method, is printed and
     * returns the entries collected so far, usually "".
     */
    public static String get_connected_bluetooth_device()
    {
        System.out.println("KUSuite:get_connected_bluetooth_device()");
        String strRet = "";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Class<BluetoothAdapter> bluetoothAdapterClass = BluetoothAdapter.class;
        try {
            Method method = bluetoothAdapterClass.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);

            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);

            // When the adapter is not in STATE_CONNECTED, no device is checked and "" is returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {

            	Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            	Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
            	method.setAccessible(true);
            	// Only bonded devices are examined, so a connected device that is not paired is
            	// never listed.
            	for (BluetoothDevice device : devices) {
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                    	System.out.println("KUSuite connected:"+device.getName());
                        strRet += device.getName()+"*"+device.getAddress()+"#";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    public static String get_model_name()
    {
        String mtype = "";
        try
        {
            mtype = Build.MODEL;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return mtype;
    }

    /**
     * A trailing "/" is appended so callers can add a file name directly, for example ".../files"
     * becomes ".../files/". The result is "" when shared storage is not available. This needs
     * sContext, which onCreate sets.
     */
    public static String get_data_save_dir()
    {
        File dir = sContext.getExternalFilesDir(null);
        if (dir == null)
            return "";
        m_strDataDir = dir.toString();
            m_strDataDir += "/";

        return m_strDataDir;
    }

    /**
     * Returns 1 or 0 and checks only the GPS provider, not network location.
     */
    public static int get_gps_switch_state()
    {
        final LocationManager manager = (LocationManager)sContext.getSystemService( Context.LOCATION_SERVICE );

        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return gpsEnabled ? 1 : 0;
    }

    public static String get_language()
    {
        // Locale.toString gives forms such as "en_US" or "zh_CN", or only "en" when no country is
        // set.
        return Locale.getDefault().toString();
    }

    public static void open_bluetooth_setting(final QtActivity qtactivity)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK is set so that the intent can also be started from a context that is not an
        // activity. A failure to start it is only printed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            qtactivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 once the launch is scheduled, not when it succeeds. The package lookup runs 100 ms
     * later, and a missing app only shows a toast then. A thread without a Looper makes new
     * Handler() throw, which leads to the toast, shown on the UI thread, and 0.
     */
    public static int run_app(final QtActivity qtactivity, final String strAppName) {
        try {
            // The Handler is bound to the calling thread's Looper, so the launch runs on that same
            // thread 100 ms later.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    //execute the task
                    Intent intent = qtactivity.getPackageManager().getLaunchIntentForPackage(strAppName);
                    // The package manager returns null when the package is not installed or has no
                    // launcher activity.
                    if (intent == null) {
                        Toast.makeText(qtactivity, "未发现对应APP", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    qtactivity.startActivity(intent);
                }
            }, 100);

            return 1;

        } catch (Exception e) {
            qtactivity.runOnUiThread(new Runnable(){
                public void run() {
                    Toast.makeText(qtactivity, "未发现对应APP", Toast.LENGTH_SHORT).show();
                }
            });

            return 0;
        }
    }

    public static int get_touchpad_dev_ID() {
        return g_nTouchPadDeviceID;
    }

    public static String get_os_brand_name() {
        // The class is loaded by name at runtime. Any Throwable, such as ClassNotFoundException on
        // devices without that class, gives "".
        String clsName = "com.huawei.system.BuildEx";
        try {
            Class clz = Class.forName(clsName);
            Method method_getOsBrand = clz.getMethod("getOsBrand");
            // invoke gets the Class object as its receiver, which a static method ignores. If
            // getOsBrand is not static the call throws, and the result is "".
            return (String) method_getOsBrand.invoke(clz);
        } catch (Throwable e) {
        }

        return "";
    }

    /**
     * Calls the hidden removeBond method through reflection. Its return value and any exception
     * are discarded, so the caller cannot tell whether unpairing happened.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
        }
    }
}
