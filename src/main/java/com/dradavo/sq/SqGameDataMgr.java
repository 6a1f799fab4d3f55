package com.dradavo.sq;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

/**
 * The game's data shared by the bridge and the entry activities: app ids, the pay server's
 * address, whether InitSdk has run, and the Uri that launched the game.
 */
public class SqGameDataMgr {
    /** Placeholder ids: the game's real WeChat and XianLiao app ids go here. */
    public static String wxAppId = "wx0000000000000000";
    public static String sgAppId = "sg0000000000000000";
    /** The pay server that TestWxPay posts to. */
    public static String payServerUrl = "http://192.168.3.6:9010";
    public static boolean InitSdk = false;
    private static Uri url;

    public static void SetUrl(Uri uri) {
        url = uri;
    }

    public static Uri GetUrl() {
        return url;
    }

    /** Shows a short toast on the Unity activity's UI thread; the engine calls from its own thread. */
    public static void showToast(final String text) {
        final Activity activity = UnityMainActivity.Instance.getActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
