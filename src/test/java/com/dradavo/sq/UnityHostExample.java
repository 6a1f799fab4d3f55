/*
 * Runs the bridge as the Unity engine would, from a script: system property commands names a file
 * whose lines are JSON for call_native, "call" plus a public no-argument method name, or "answer"
 * plus an app, an error code and an optional login code. After each line it prints what followed:
 * requests that left for WeChat or XianLiao, the newest toast, a changed clipboard and the next
 * scheduled alarm. All of it goes to standard output, which Device also records as Unity's
 * messages. Properties payServer and uri set the pay server and the launch link before the script
 * starts.
 */
package com.dradavo.sq;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dradavo.sq.sgapi.SGEntryActivity;
import com.dradavo.sq.wxapi.WXEntryActivity;
import com.dradavo.sq.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.xianliao.im.sdk.SGAPIFactory;

/** Plays the Unity engine's part, as README's Start says. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Both WeChat and XianLiao are registered as installed, so commands for either app can send.
     */
    private final Device device = new Device(WXAPIFactory.WECHAT_PACKAGE, SGAPIFactory.XIANLIAO_PACKAGE);
    /**
     * Count of toasts already printed; report compares it with Robolectric's running total so it
     * prints only new ones.
     */
    private int toasts = 0;
    /**
     * Last clipboard text printed, so an unchanged clipboard is not printed again.
     */
    private CharSequence clip = null;

    @Test
    public void run() throws Exception {
        SqGameDataMgr.payServerUrl = System.getProperty("payServer", "http://127.0.0.1:9010");
        // With no uri property this is null and the launcher intent is used.
        device.launch(System.getProperty("uri"));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            System.out.println("> " + line);
            // Words are split on runs of spaces, e.g. "answer wx 0 abc" gives answer, wx, 0 and
            // abc; a line matching no branch is skipped but still reported.
            String[] words = line.trim().split(" +");
            // Tested on the untrimmed line, so a JSON line must start in the first column.
            if (line.startsWith("{")) {
                UnityMainActivity.Instance.call_native(line);
            } else if (words[0].equals("call")) {
                // getMethod finds only public methods with no parameters, e.g. "call TestWxPay";
                // further words are ignored.
                UnityMainActivity.class.getMethod(words[1]).invoke(UnityMainActivity.Instance);
            } else if (words[0].equals("answer")) {
                answer(words[1], Integer.parseInt(words[2]), words.length > 3 ? words[3] : null);
            }
            report();
        }
    }

    private void answer(String app, int errCode, String code) {
        // "pay" and "wx" pick WeChat's entry activities; any other app name answers as XianLiao.
        if (app.equals("pay")) {
            // Only the error code is set on a pay answer; a login code word is ignored here.
            device.answer(WXPayEntryActivity.class, WXAPIFactory.EXTRA_OBJECT, Device.payAnswer(errCode));
        } else if (app.equals("wx")) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errCode;
            resp.code = code;
            device.answer(WXEntryActivity.class, WXAPIFactory.EXTRA_OBJECT, resp);
        } else {
            org.xianliao.im.sdk.SendAuth.Resp resp = new org.xianliao.im.sdk.SendAuth.Resp();
            resp.errCode = errCode;
            resp.code = code;
            device.answer(SGEntryActivity.class, SGAPIFactory.EXTRA_OBJECT, resp);
        }
    }

    private void report() throws Exception {
        for (Intent request : device.run()) {
            // describe gives "" for an absent extra, so each request shows the object under
            // whichever key holds it.
            System.out.println("request to " + request.getPackage() + ": "
                    + describe(request.getSerializableExtra(WXAPIFactory.EXTRA_OBJECT)) + describe(request.getSerializableExtra(SGAPIFactory.EXTRA_OBJECT)));
        }
        // Only the latest text is printed, so two toasts from one script line show just the
        // second.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ClipData primary = ((ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Printed only when the first item's text differs from the last one printed.
        if (primary != null && !primary.getItemAt(0).getText().equals(clip)) {
            clip = primary.getItemAt(0).getText();
            System.out.println("clipboard: " + clip);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        if (alarm != null) {
            // The delay is the trigger time minus the current wall clock, so it shrinks with time
            // spent since the alarm was set.
            System.out.println("alarm: type " + alarm.getType() + " in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) + " ms");
        }
    }

    /** The public fields of a request, and of the message and media object that it holds. */
    private static String describe(Object object) throws Exception {
        if (object == null) {
            return "";
        }
        // The greedy pattern drops everything up to the last dot and $ becomes a dot, so
        // com.tencent.mm.sdk.modelmsg.SendMessageToWX$Req prints as SendMessageToWX.Req.
        StringBuilder text = new StringBuilder(object.getClass().getName().replaceAll(".*\\.", "").replace('$', '.')).append(" {");
        // getFields also lists public fields inherited from the SDK base classes, such as errCode
        // or transaction.
        for (Field field : object.getClass().getFields()) {
            Object value = field.get(object);
            text.append(' ').append(field.getName()).append('=');
            // Byte arrays such as thumbData are decoded as images and shown by size, e.g.
            // "thumbData=100x100 image".
            if (value instanceof byte[]) {
                Bitmap image = BitmapFactory.decodeByteArray((byte[]) value, 0, ((byte[]) value).length);
                text.append(image.getWidth()).append('x').append(image.getHeight()).append(" image");
            } else if (value != null && !(value instanceof String) && !field.getType().isPrimitive()) {
                text.append(describe(value));
            } else {
                text.append(value);
            }
        }
        return text.append(" }").toString();
    }
}
