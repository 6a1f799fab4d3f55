/*
 * Bridges a Unity game and native Android code. The launch activity stores the data URI it was
 * started or re-sent with in SqGameDataMgr. Unity calls call_native with a JSON string whose "cmd"
 * field picks a native action. Results go back through the static SendMessage overloads, which add
 * "cmd" and forward the JSON to the GameManager object's messgae method while
 * IsUnityPlayerActivity is true. WeChat login, share and pay go through the static Instance fields
 * of the entry activities that InitWeChat starts, so InitWeChat must run before the other WeChat
 * commands.
 */
package com.dradavo.sq;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dradavo.sq.sgapi.SGEntryActivity;
import com.dradavo.sq.wxapi.WXEntryActivity;
import com.dradavo.sq.wxapi.WXPayEntryActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.utils.JsonUtil;
import com.utils.TextUtil;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMainActivity extends UnityPlayerActivity {
    /**
     * Holds the last object that ran initInstance, from either onCreate or SetActivity.
     */
    public static UnityMainActivity Instance = null;
    /**
     * Gates UnityPlayer.UnitySendMessage in SendMessage; once SetActivity clears it, SendMessage
     * only logs.
     */
    public static boolean IsUnityPlayerActivity = true;
    /**
     * Caches the host activity; SetActivity fills it, or getActivity fills it lazily by
     * reflection.
     */
    private Activity _unityActivity;
    /**
     * Set once by InitWeChat so the entry activities are started only once; loginWeixin does
     * nothing until it is true.
     */
    private boolean isInitWx = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initInstance runs first, so Instance is set even when the activity finishes right after.
        initInstance();
        Uri url = getIntent().getData();
        // An intent with no data URI finishes the activity; otherwise the URI is stored for
        // SendCreateKeyValue to report once InitSdk is set.
        if (url == null) {
            finish();
        } else {
            SqGameDataMgr.SetUrl(url);
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri url = intent.getData();
        // A URI arriving at the running activity replaces the stored one but is not pushed to
        // Unity here; an intent with no data keeps the old URI.
        if (url != null) {
            SqGameDataMgr.SetUrl(url);
        }
    }

    /**
     * For the case where another activity hosts Unity: getActivity returns that activity instead
     * of reflecting, and SendMessage stops forwarding to Unity.
     */
    public void SetActivity(Activity activity) {
        IsUnityPlayerActivity = false;
        this._unityActivity = activity;
        initInstance();
    }

    Activity getActivity() {
        // Reads UnityPlayer.currentActivity reflectively. Any reflection failure is swallowed and
        // null is returned, so the next call tries again.
        if (this._unityActivity == null) {
            try {
                Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                this._unityActivity = (Activity) cls.getDeclaredField("currentActivity").get(cls);
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e2) {
            } catch (NoSuchFieldException e3) {
            }
        }
        return this._unityActivity;
    }

    private void initInstance() {
        Instance = this;
        getActivity();
    }

    boolean callUnity(String func, String key, String val) {
        try {
            // Arguments map to UnitySendMessage's object name, method name and message. Any
            // reflection failure yields false instead of an exception.
            Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, func, key, val);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (NoSuchMethodException e2) {
            return false;
        } catch (IllegalAccessException e3) {
            return false;
        } catch (InvocationTargetException e4) {
            return false;
        }
    }

    public static void SendMessage(String sendCall, JSONObject js) {
        // A null payload becomes an empty object, so "cmd" is still sent; put overwrites any "cmd"
        // already present.
        if (js == null) {
            js = new JSONObject();
        }
        try {
            js.put("cmd", sendCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (IsUnityPlayerActivity) {
            UnityPlayer.UnitySendMessage("GameManager", "messgae", js.toString());
        }
        Log.d("GameManager", "cmd=========" + sendCall);
    }

    public static void SendMessage(String sendCall, String key, String val) {
        SendMessage(sendCall, JsonUtil.GetJsonData(key, val));
    }

    public static void SendMessage(String sendCall, String key, String val, String key2, String val2) {
        SendMessage(sendCall, JsonUtil.GetJsonData(key, val, key2, val2));
    }

    public static void SendMessage(String sendCall, String key, String val, String key2, String val2, String key3, String val3) {
        SendMessage(sendCall, JsonUtil.GetJsonData(key, val, key2, val2, key3, val3));
    }

    public String call_native(String jsonSt) {
        Log.d("call_native", "jsonSt=========" + jsonSt);
        // command starts empty, so null input, unparseable JSON or a missing "cmd" match no branch
        // and nothing happens. json stays null when parsing fails.
        String command = "";
        JSONObject json = null;
        if (!(jsonSt == null || jsonSt == "")) {
            try {
                json = new JSONObject(jsonSt);
                command = json.getString("cmd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("call_native:", command + "=========");
        // The flag is set before SendCreateKeyValue, so a URI stored at launch is reported now.
        if (command.equals("InitSdk")) {
            SqGameDataMgr.InitSdk = true;
            SendCreateKeyValue();
        } else if (command.equals("InitWeChat")) {
            InitWeChat();
        } else if (command.equals("LongInWeChat")) {
            loginWeixin();
        } else if (command.equals("LongInXianLiao")) {
            loginXianLiao();
        } else if (command.equals("WeChatFenXiang")) {
            // Scene 0 here and 1 for WeChatTimeline become the WeChat request scene.
            WeChatFenXiang(0, json);
        } else if (command.equals("WeChatTimeline")) {
            WeChatFenXiang(1, json);
        } else if (!command.equals("JuBaoYunZhiFu")) {
            if (command.equals("copyTextToClipboardUnity")) {
                String copyKey = JsonUtil.getString(json, "copykey");
                TextUtil.copyTextToClipboard(getActivity(), copyKey);
                Log.d(copyKey, "copyTextToClipboardUnity=========");
            } else if (command.equals("getTextFromClipboard")) {
                Log.d("zhangsancallall", "getTextFromClipboard=========");
            } else if (command.equals("WXPay")) {
                WXPay(json);
            } else if (command.equals("DoRestart")) {
                // Ntime is the restart delay in milliseconds.
                doRestart(JsonUtil.getInt(json, "Ntime"));
            }
        }
        // Every command returns null; results reach Unity only through SendMessage.
        return null;
    }

    public void doRestart(int time) {
        Log.d("Unity", "========restart " + time);
        // The RTC alarm is at now + time ms, so 500 relaunches about half a second later. It must
        // be set before killProcess, or nothing relaunches the app.
        PendingIntent restartIntent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + time, restartIntent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean showToast22(Activity activity) {
        Toast.makeText(activity, "sff", Toast.LENGTH_SHORT).show();
        return true;
    }

    public void SendCreateKeyValue() {
        // Sends only when InitSdk is set and a URI is stored; otherwise nothing is sent and
        // nothing retries.
        if (SqGameDataMgr.InitSdk) {
            Uri url = SqGameDataMgr.GetUrl();
            if (url != null) {
                SendMessage("SendCreateKeyValue", "value1", url.toString());
            }
        }
    }

    public void InitWeChat() {
        if (this.isInitWx) {
            return;
        }
        this.isInitWx = true;
        // Starting these activities runs their onCreate, which sets their Instance. Starting is
        // asynchronous, so the Instance fields are not yet set when this method returns.
        getActivity().startActivity(new Intent(getActivity(), WXEntryActivity.class));
        getActivity().startActivity(new Intent(getActivity(), WXPayEntryActivity.class));
        getActivity().startActivity(new Intent(getActivity(), SGEntryActivity.class));
    }

    public void loginWeixin() {
        // Ignored before InitWeChat; the login code arrives later through WXEntryActivity.onResp.
        if (this.isInitWx) {
            WXEntryActivity.Instance.loginWeixin();
        }
    }

    public static void WeChatFenXiang(int scene, JSONObject json) {
        Log.d("zhangsanfenxiang", "WeChatFenXiang======");
        // Fields read before a parse error keep their values; the rest stay at their defaults.
        String tit = "";
        String des = "";
        String url = "";
        String paramKey = "";
        int fxType = 1;
        int maxType = 1;
        String imgUrl = "";
        try {
            tit = json.getString("title");
            des = json.getString("des");
            url = json.getString("url");
            paramKey = json.getString("paramKey");
            fxType = json.getInt("fxType");
            maxType = json.getInt("maxType");
            imgUrl = json.getString("imgUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // maxType 1 shares a link and 2 an image. fxType 1 goes through WXEntryActivity with the
        // scene, 2 through SGEntryActivity without it. Any other values send nothing.
        if (maxType == 1) {
            if (fxType == 1) {
                WXEntryActivity.Instance.fenxiangurl(scene, tit, des, url, paramKey);
            } else if (fxType == 2) {
                SGEntryActivity.Instance.SendWxLink(tit, des, url, paramKey);
            }
        } else if (maxType == 2) {
            if (fxType == 1) {
                // imgUrl is used as a local file path, since FenXiangTuPian decodes it with
                // BitmapFactory.decodeFile.
                WXEntryActivity.Instance.FenXiangTuPian(scene, imgUrl);
            } else if (fxType == 2) {
                SGEntryActivity.Instance.SendWxImage(tit, des, imgUrl);
            }
        }
    }

    public void WeChatFenXiangFrind() {
    }

    public void loginXianLiao() {
        // Relies on SGEntryActivity.Instance, which exists only after InitWeChat has started that
        // activity.
        SGEntryActivity.Instance.login();
    }

    public void WXPay(JSONObject json) {
        // The pay result returns later as OnWxPayFinish from WXPayEntryActivity.onResp.
        WXPayEntryActivity.Instance.WXPay(json);
    }

    public void TestWxPay() {
        WXPayEntryActivity.Instance.TestWxPay();
    }
}
