/*
 * Drives UnityMainActivity through call_native JSON commands, direct method calls and simulated
 * WeChat answers on a Robolectric device where only WeChat is installed, then checks what leaves
 * for WeChat, what is printed for Unity, toasts, the clipboard and alarms. JUnit builds a fresh
 * Device per test, which resets the stored link and the InitSdk flag. Most tests begin with
 * ready(), which launches by a link and runs InitWeChat so the entry activities exist before their
 * static Instance fields are used. Requests are read back from the single intent sent to the
 * WeChat package.
 */
package com.dradavo.sq;

import static com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_OBJECT;
import static com.tencent.mm.sdk.openapi.WXAPIFactory.WECHAT_PACKAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dradavo.sq.sgapi.SGEntryActivity;
import com.dradavo.sq.wxapi.WXEntryActivity;
import com.dradavo.sq.wxapi.WXPayEntryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityMainActivityTest {
    /**
     * Tail of a pay order in org.json's lenient single-quote form, without its opening brace, cmd
     * and appid, so each test prepends its own.
     */
    private static final String PAY = "'partnerid':'p','prepayid':'pp','noncestr':'n','timestamp':'1',"
            + "'package':'Sign=WXPay','sign':'s'}";
    private final Device device = new Device(WECHAT_PACKAGE);

    /**
     * Runs the device, asserts exactly one intent left and that it is bound for WeChat, and
     * returns the request object it carries.
     */
    private Object sent() {
        return device.sent(WECHAT_PACKAGE, EXTRA_OBJECT);
    }

    private static Bitmap thumb(Object req) {
        byte[] data = ((SendMessageToWX.Req) req).message.thumbData;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes a blank ARGB PNG of the given size to a temp file and returns its path, for image
     * shares that read a file.
     */
    private static String image(int width, int height) throws Exception {
        File file = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void launchKeepsTheLatestLinkAndFinishesWithoutOne() {
        // A launcher start with no link finishes at once.
        assertTrue(device.launch(null).isFinishing());
        ActivityController<UnityMainActivity> controller = Robolectric.buildActivity(UnityMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sqgame://a"))).setup();
        // A later link replaces the stored one, but an intent without data keeps it and does not
        // finish the activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sqgame://b")));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(controller.get().isFinishing());
        assertEquals("sqgame://b", SqGameDataMgr.GetUrl().toString());
    }

    @Test
    public void initSdkSendsTheLinkToUnity() {
        device.launch("sqgame://room?id=7").call_native("{'cmd':'InitSdk'}");
        // org.json escapes each slash as \/, so the link appears as sqgame:\/\/room?id=7 in the
        // printed message.
        assertTrue(device.unity.toString().contains(
                "GameManager messgae {\"value1\":\"sqgame:\\/\\/room?id=7\",\"cmd\":\"SendCreateKeyValue\"}"));
    }

    @Test
    public void initWeChatCreatesTheEntryActivitiesOnce() {
        // Instances are cleared so the assertions see only what this ready() creates.
        WXEntryActivity.Instance = null;
        WXPayEntryActivity.Instance = null;
        SGEntryActivity.Instance = null;
        // An empty WeChat app id makes setup toast the error checked below; the static id is
        // restored right after ready().
        SqGameDataMgr.wxAppId = "";
        UnityMainActivity unity = device.ready();
        SqGameDataMgr.wxAppId = "wx0000000000000000";
        assertEquals("app_id 不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(WXEntryActivity.Instance.isFinishing() && WXPayEntryActivity.Instance.isFinishing());
        assertTrue(SGEntryActivity.Instance.isFinishing());
        // A second InitWeChat starts no activity.
        unity.call_native("{'cmd':'InitWeChat'}");
        assertNull(shadowOf(device.app).getNextStartedActivity());
    }

    @Test
    public void weChatLoginSendsTheCodeToUnityOrToastsTheError() {
        device.ready().call_native("{'cmd':'LongInWeChat'}");
        // Login asks WeChat for scope snsapi_userinfo.
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent()).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c0de";
        // The answer's errCode defaults to 0, so its code goes to Unity under LongInWeChat.
        device.answer(WXEntryActivity.class, EXTRA_OBJECT, resp);
        assertTrue(device.unity.toString().contains("{\"value\":\"c0de\",\"cmd\":\"LongInWeChat\"}"));
        // The same answer with a nonzero errCode only toasts that number.
        resp.errCode = -2;
        device.answer(WXEntryActivity.class, EXTRA_OBJECT, resp);
        assertEquals("-2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginWithoutWeChatToastsAndReturnsTwo() {
        device.ready();
        // With WeChat removed after setup, loginWeixin returns 2 and toasts instead of sending
        // anything.
        shadowOf(device.app.getPackageManager()).removePackage(WECHAT_PACKAGE);
        assertEquals(2, WXEntryActivity.Instance.loginWeixin());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(device.run().isEmpty());
    }

    @Test
    public void linkShareToAChatCarriesTheJoinedUrlAndTheIconThumbnail() {
        device.ready().call_native("{'cmd':'WeChatFenXiang','title':'T','des':'D','url':'http://h/?r=',"
                + "'paramKey':'9','fxType':1,'maxType':1,'imgUrl':''}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
        assertEquals(0, req.scene);
        assertEquals("T", req.message.title);
        assertEquals("http://h/?r=9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail comes from the app icon that Device registers and is 100 pixels wide.
        assertEquals(100, thumb(req).getWidth());
        device.answer(WXEntryActivity.class, EXTRA_OBJECT, new SendMessageToWX.Resp());
        // An answer to a share sends nothing to Unity; the empty output also shows ready() printed
        // nothing.
        assertEquals("", device.unity.toString());
    }

    @Test
    public void imageShareToTheTimelineHasASixtyPixelThumbnail() throws Exception {
        String path = image(1080, 1920);
        // WeChatTimeline with maxType 2 sends an image by path to scene 1.
        device.ready().call_native("{'cmd':'WeChatTimeline','title':'','des':'','url':'','paramKey':'',"
                + "'fxType':1,'maxType':2,'imgUrl':'" + path + "'}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
        assertEquals(1, req.scene);
        assertEquals(path, ((WXImageObject) req.message.mediaObject).imagePath);
        // The thumbnail is scaled to 60 pixels high: 1080 × 60 / 1920 = 33.75, kept as 33 wide.
        assertEquals(33, thumb(req).getWidth());
        assertEquals(60, thumb(req).getHeight());
    }

    @Test
    public void imageUrlShareSendsTheFixedPageToTheTimeline() throws Exception {
        device.ready();
        // A first argument of 0 still gives scene 1, and the page is a fixed link rather than the
        // image path.
        WXEntryActivity.Instance.FenXiangTuPianUrl(0, image(120, 120));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent();
        assertEquals(1, req.scene);
        assertEquals("https://link.example/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(60, thumb(req).getHeight());
    }

    @Test
    public void copyPutsTheKeyOnTheClipboard() {
        device.ready().call_native("{'cmd':'copyTextToClipboardUnity','copykey':'R123'}");
        ClipboardManager clipboard = (ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("R123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void payRequestUsesTheGameIdAndItsAnswerReachesUnity() {
        // The command's appid 'other' is ignored: the request takes SqGameDataMgr.wxAppId, and the
        // order's 'package' field fills packageValue.
        device.ready().call_native("{'cmd':'WXPay','appid':'other'," + PAY);
        PayReq req = (PayReq) sent();
        assertEquals(SqGameDataMgr.wxAppId, req.appId);
        assertEquals("pp", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // A pay answer with errCode 0 toasts and reaches Unity under OnWxPayFinish with the code
        // as a string.
        device.answer(WXPayEntryActivity.class, EXTRA_OBJECT, Device.payAnswer(0));
        assertEquals("onPayFinish, errCode = 0", ShadowToast.getTextOfLatestToast());
        assertTrue(device.unity.toString().contains("{\"value\":\"0\",\"cmd\":\"OnWxPayFinish\"}"));
    }

    @Test
    public void testPayTakesTheServersOrderAndOnlyLogsFailures() throws Exception {
        UnityMainActivity unity = device.ready();
        // Port 0 lets the system pick a free port, read back below when building payServerUrl.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // An array so the handler lambda sees later changes to the reply.
        String[] reply = {"{'appid':'wxs'," + PAY};
        server.createContext("/", exchange -> {
            // Length 0 makes the reply chunked, so a body of any length can follow.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(reply[0].getBytes());
            exchange.close();
        });
        server.start();
        String fixed = SqGameDataMgr.payServerUrl;
        try {
            SqGameDataMgr.payServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            unity.TestWxPay();
            // An order from the server keeps its own appid, unlike the WXPay command.
            assertEquals("wxs", ((PayReq) sent()).appId);
            // A reply carrying retcode and no order sends no pay request.
            reply[0] = "{'retcode':-1,'retmsg':'no'}";
            unity.TestWxPay();
            assertTrue(device.run().isEmpty());
            // With the server stopped the POST fails, and TestWxPay still sends nothing and throws
            // nothing.
            server.stop(0);
            unity.TestWxPay();
            assertTrue(device.run().isEmpty());
        } finally {
            server.stop(0);
            // Restores the static address for the other tests.
            SqGameDataMgr.payServerUrl = fixed;
        }
    }

    @Test
    public void restartSetsAnAlarmAndFinishes() {
        UnityMainActivity unity = device.ready();
        long now = System.currentTimeMillis();
        unity.call_native("{'cmd':'DoRestart','Ntime':500}");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // Ntime 500 gives an RTC alarm at least 500 ms ahead; the upper bound allows up to 5 s
        // beyond that.
        assertTrue(alarm.getTriggerAtMs() >= now + 500 && alarm.getTriggerAtMs() < now + 5500);
        assertTrue(unity.isFinishing());
    }

    @Test
    public void restOfTheSurfaceAndBadInputSendNothingToUnity() {
        UnityMainActivity unity = device.ready();
        // Text that is not JSON and an unknown cmd both pass without output.
        unity.call_native("not json");
        unity.call_native("{'cmd':'JuBaoYunZhiFu'}");
        unity.showToast22(unity);
        assertEquals("sff", ShadowToast.getTextOfLatestToast());
        // A request, rather than an answer, arriving at WXEntryActivity shows a toast.
        device.answer(WXEntryActivity.class, EXTRA_OBJECT, new SendAuth.Req());
        assertEquals("微信主动请求我们1", ShadowToast.getTextOfLatestToast());
        unity.SetActivity(unity);
        unity.call_native("{'cmd':'InitSdk'}");
        // None of these steps printed anything for Unity, including InitSdk after SetActivity.
        assertEquals("", device.unity.toString());
    }
}
