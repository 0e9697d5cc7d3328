/*
 * Stand-in for Qt 5's QtActivity, which can't be had here. The real one loads and runs the Qt
 * native app; this one is a plain Activity with only what MainActivity calls of it, and logs the
 * activity results that MainActivity hands on to it.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class QtActivity extends Activity
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v("QtActivity", "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
