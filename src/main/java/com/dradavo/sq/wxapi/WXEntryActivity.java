/*
 * Handles WeChat login and sharing. Started once by UnityMainActivity.InitWeChat, the activity
 * creates and registers the WeChat API with SqGameDataMgr.wxAppId, publishes itself as Instance
 * and finishes at once. Unity-driven code then calls its methods through Instance. Login and share
 * methods build SDK requests and send them. The WeChat app later delivers results by intent, which
 * handleIntent passes to onReq or onResp; a successful login code goes to Unity, and any other
 * error code shows as a toast.
 */
package com.dradavo.sq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dradavo.sq.SqGameDataMgr;
import com.dradavo.sq.UnityMainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set in onCreate and not cleared by finish, so callers keep using it after the activity has
     * finished.
     */
    public static WXEntryActivity Instance;
    /**
     * Created in InitWeiXin; every send method uses it, so onCreate must have run first.
     */
    public IWXAPI api;
    /**
     * Thumbnail height in pixels for shared images; the width follows the image's aspect ratio.
     */
    private final int THUMB_SIZE = 60;
    /**
     * Largest icon side sent as is for link shares; larger icons are scaled to exactly 100x100.
     */
    private final int THUMB_ICON_SIZE = 100;

    public interface WeChatCode {
        void getResponse(String str);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        this.InitWeiXin();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest result intent before the SDK parses
        // it.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        SqGameDataMgr.showToast("微信主动请求我们" + req.getType());
        // Only the toast above acts; the switch does nothing for any type.
        switch (req.getType()) {
            case 3:
            default:
        }
    }

    /**
     * On errCode 0 a login response's code goes to Unity under command LongInWeChat as
     * {"value": code}; a successful share sends nothing.
     */
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case 0:
                if (!(resp instanceof SendAuth.Resp)) {
                    break;
                }
                String code = ((SendAuth.Resp) resp).code;
                Log.d("LongInWeChat", "code===========" + code);
                UnityMainActivity.SendMessage("LongInWeChat", JsonUtil.GetJsonData("value", code));
                break;
            default:
                // Any non-zero errCode, from login or share, shows only as a toast with the bare
                // number; nothing goes to Unity.
                Toast.makeText(this, "" + resp.errCode, Toast.LENGTH_LONG).show();
        }
    }

    private void InitWeiXin() {
        // An empty app id only shows a toast; the API is still created and registered with it.
        if (TextUtils.isEmpty(SqGameDataMgr.wxAppId)) {
            SqGameDataMgr.showToast("app_id 不能为空");
        }
        this.api = WXAPIFactory.createWXAPI(this, SqGameDataMgr.wxAppId);
        this.api.registerApp(SqGameDataMgr.wxAppId);
        // The launch intent is handled too, so a result that starts this activity reaches onResp.
        // finish follows at once, and only Instance and api stay in use.
        this.api.handleIntent(getIntent(), this);
        finish();
    }

    public int loginWeixin() {
        Log.d("loginWeixin", "api.isWXAppInstalled()" + this.api.isWXAppInstalled());
        if (!this.api.isWXAppInstalled()) {
            SqGameDataMgr.showToast("请先安装微信");
            // Returns 2 when WeChat is not installed and 1 once the request is sent;
            // UnityMainActivity.loginWeixin ignores the value.
            return 2;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "snsapi_login_lnint";
        this.api.sendReq(req);
        finish();
        return 1;
    }

    private static String buildTransaction(String type) {
        // Makes a request id from the type prefix plus the millisecond clock; a null type gives
        // the clock value alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void fenxiangurl(int scene, String tit, String dec, String base, String param) {
        Log.d("zhangsanfenxiang", "fenxiang============");
        // The not-installed case only shows a toast; the request is still built and sent.
        if (!this.api.isWXAppInstalled()) {
            SqGameDataMgr.showToast("请安装微信");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // Param is appended directly, e.g. base "page?id=" with param "42" gives "page?id=42".
        webpage.webpageUrl = base + param;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = tit;
        msg.description = dec;
        PackageManager pm = getApplicationContext().getPackageManager();
        BitmapDrawable bmp;
        try {
            // The thumbnail is this app's own launcher icon.
            bmp = (BitmapDrawable) pm.getApplicationIcon(getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            bmp = null;
        }
        Bitmap thumbBmp = bmp.getBitmap();
        int tbWidth = thumbBmp.getWidth();
        int tbHeight = thumbBmp.getHeight();
        // The scale is a fixed 100x100, so a non-square icon larger than 100 on either side is
        // stretched; smaller icons pass unchanged.
        if (tbWidth > THUMB_ICON_SIZE || tbHeight > THUMB_ICON_SIZE) {
            thumbBmp = Bitmap.createScaledBitmap(thumbBmp, THUMB_ICON_SIZE, THUMB_ICON_SIZE, true);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        msg.thumbData = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // UnityMainActivity passes 0 for WeChatFenXiang and 1 for WeChatTimeline.
        req.scene = scene;
        this.api.sendReq(req);
        finish();
    }

    public void FenXiangTuPian(final int scene, final String filePath) {
        // The work is posted to the UI thread, so this method returns before the request is sent.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("zhangsantupian", "runOnUiThread=================");
                WXImageObject imageObj = new WXImageObject();
                // The full image goes by path; only the thumbnail is encoded into bytes.
                imageObj.setImagePath(filePath);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                // The thumbnail is 60 px high, with the width from integer math: a 1080x1920 image
                // gives 1080*60/1920 = 33 px.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, (bmp.getWidth() * THUMB_SIZE) / bmp.getHeight(), THUMB_SIZE, true);
                msg.thumbData = WXEntryActivity.this.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = scene;
                WXEntryActivity.this.api.sendReq(req);
                WXEntryActivity.this.finish();
            }
        });
    }

    public void FenXiangTuPianUrl(final int type, final String filePath) {
        // Shares a fixed web page to scene 1, with the file's image scaled as the thumbnail.
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("zhangsantupian", "runOnUiThread=================");
                WXWebpageObject wbo = new WXWebpageObject();
                wbo.webpageUrl = "https://link.example/share";
                WXMediaMessage msg = new WXMediaMessage(wbo);
                Bitmap thumbBmp = BitmapFactory.decodeFile(filePath);
                thumbBmp = Bitmap.createScaledBitmap(thumbBmp, (thumbBmp.getWidth() * THUMB_SIZE) / thumbBmp.getHeight(), THUMB_SIZE, true);
                msg.thumbData = WXEntryActivity.this.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = 1;
                WXEntryActivity.this.api.sendReq(req);
                WXEntryActivity.this.finish();
            }
        });
    }

    /**
     * When needRecycle is true the bitmap is recycled after encoding, so the caller must not use
     * it afterwards; closing a ByteArrayOutputStream has no effect.
     */
    public byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
