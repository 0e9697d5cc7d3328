/*
 * Stand-in for the Qt native app's side of QtNativeNotify, which can't be had here. Robolectric
 * puts these methods in place of QtNativeNotify's native ones (robolectric.properties names this
 * class); each records its call with its arguments in calls, where the example and tests read them.
 */
package notity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QtNativeNotify.class)
public class ShadowQtNativeNotify
{
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void onNotifyState(int stateType)
    {
        calls.add("onNotifyState(" + stateType + ")");
    }

    @Implementation
    protected static void onBackNotify(int back)
    {
        calls.add("onBackNotify(" + back + ")");
    }

    @Implementation
    protected static void onWxInforNotify(String info, int code)
    {
        calls.add("onWxInforNotify(" + info + "," + code + ")");
    }

    @Implementation
    protected static void onPhotoPathNotify(String path, int code)
    {
        calls.add("onPhotoPathNotify(" + path + "," + code + ")");
    }

    @Implementation
    protected static void onUpdateNotify(int name, int code, int changed)
    {
        calls.add("onUpdateNotify(" + name + "," + code + "," + changed + ")");
    }
}
