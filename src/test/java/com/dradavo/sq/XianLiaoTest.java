/*
 * Checks the XianLiao paths of the bridge on a device where only XianLiao is installed.
 * LongInXianLiao sends a login request, and the answer's code then reaches Unity or its error code
 * is toasted. WeChatFenXiang with fxType 2 shares a link or an image to XianLiao.
 */
package com.dradavo.sq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.xianliao.im.sdk.SGAPIFactory.EXTRA_OBJECT;
import static org.xianliao.im.sdk.SGAPIFactory.XIANLIAO_PACKAGE;

import com.dradavo.sq.sgapi.SGEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xianliao.im.sdk.SGImageObject;
import org.xianliao.im.sdk.SGLinkObject;
import org.xianliao.im.sdk.SendAuth;
import org.xianliao.im.sdk.SendMessageToSG;

@RunWith(RobolectricTestRunner.class)
public class XianLiaoTest {
    private final Device device = new Device(XIANLIAO_PACKAGE);

    private Object sent() {
        return device.sent(XIANLIAO_PACKAGE, EXTRA_OBJECT);
    }

    @Test
    public void loginSendsTheCodeToUnityOrToastsTheError() {
        device.ready().call_native("{'cmd':'LongInXianLiao'}");
        // The login request is XianLiao's own SendAuth.Req, sent to the XianLiao package.
        assertTrue(sent() instanceof SendAuth.Req);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "xl1";
        device.answer(SGEntryActivity.class, EXTRA_OBJECT, resp);
        assertTrue(device.unity.toString().contains("{\"value\":\"xl1\",\"cmd\":\"LongInXianLiao\"}"));
        // A nonzero errCode toasts its number instead.
        resp.errCode = -4;
        device.answer(SGEntryActivity.class, EXTRA_OBJECT, resp);
        assertEquals("-4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkAndImageSharesCarryTheirFields() {
        UnityMainActivity unity = device.ready();
        // fxType 2 sends the share to XianLiao; maxType 1 makes it a link of url and paramKey
        // joined.
        unity.call_native("{'cmd':'WeChatFenXiang','title':'T','des':'D','url':'http://h/?r=',"
                + "'paramKey':'9','fxType':2,'maxType':1,'imgUrl':''}");
        SendMessageToSG.Req link = (SendMessageToSG.Req) sent();
        assertEquals("T", link.message.title);
        assertEquals("D", link.message.description);
        assertEquals("http://h/?r=9", ((SGLinkObject) link.message.mediaObject).url);
        // maxType 2 makes an image share; only the path is carried, so the file need not exist.
        unity.call_native("{'cmd':'WeChatFenXiang','title':'T2','des':'D2','url':'','paramKey':'',"
                + "'fxType':2,'maxType':2,'imgUrl':'/sdcard/shot.png'}");
        SendMessageToSG.Req image = (SendMessageToSG.Req) sent();
        assertEquals("T2", image.message.title);
        assertEquals("/sdcard/shot.png", ((SGImageObject) image.message.mediaObject).imagePath);
    }
}
