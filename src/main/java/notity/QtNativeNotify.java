/*
 * Forwards events from Java to native code: each public static method passes its arguments
 * unchanged to the private native method of the same shape. The native library must have linked
 * those methods before the first call, or the call throws UnsatisfiedLinkError. The final int
 * constants are codes that callers can pass as these arguments. Nothing in this class reads them.
 */
package notity;

public class QtNativeNotify {
    private static native void onNotifyState(int stateType);
    private static native void onBackNotify(int back);
    private static native void onWxInforNotify(String info,int code);
    private static native void onPhotoPathNotify(String path,int code);
    private static native void onUpdateNotify(int name,int code,int changed);

    public static int count=0;

    public static void JavaNotify(int stateType)
    {
        onNotifyState(stateType);
    }
    public static void BackNotify(int back)
    {
        onBackNotify(back);
    }
    public static void WxInforNotify(String infor,int code)
    {
        onWxInforNotify(infor,code);
    }
    public static void PhotoPath(String info,int code)
    {
        onPhotoPathNotify(info,code);
    }
    public static void updateNotify(int name,int code,int changed)
    {
        onUpdateNotify(name,code,changed);
    }

    /**
     * The codes below share one int space from 2 to 11, with 1 unused, so a receiver can tell them
     * apart by value alone.
     */
    public final static int PhotoNotify=3;
    public final static int WechatNotify=2;
    public final static int BackButtonNotify=4;

    public final static int LoginNotfy=6;
    public final static int PlayVideoNotify=5;

    public final static int ForegroundNotify=7;
    public final static int BackgroundNotify=8;

    public final static int QiniuUploadSuccess=9;
    public final static int QiniuUploadFail=10;
    public final static int ContinueCache=11;


}
