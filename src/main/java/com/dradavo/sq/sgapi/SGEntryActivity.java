package com.dradavo.sq.sgapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradavo.sq.SqGameDataMgr;
import com.dradavo.sq.UnityMainActivity;
import com.utils.JsonUtil;

import org.xianliao.im.sdk.BaseReq;
import org.xianliao.im.sdk.BaseResp;
import org.xianliao.im.sdk.ISGAPI;
import org.xianliao.im.sdk.ISGAPIEventHandler;
import org.xianliao.im.sdk.SGAPIFactory;
import org.xianliao.im.sdk.SGImageObject;
import org.xianliao.im.sdk.SGLinkObject;
import org.xianliao.im.sdk.SGMediaMessage;
import org.xianliao.im.sdk.SendAuth;
import org.xianliao.im.sdk.SendMessageToSG;

/**
 * Entry activity for the XianLiao callbacks. Like WXEntryActivity it finishes right after setup,
 * and later login and share calls go through the static Instance and its api.
 */
public class SGEntryActivity extends Activity implements ISGAPIEventHandler {
    public static SGEntryActivity Instance;
    public ISGAPI api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        this.api = SGAPIFactory.createSGAPI(this, SqGameDataMgr.sgAppId);
        this.api.handleIntent(getIntent(), this);
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        Log.d("SGEntryActivity", "onReq = " + req);
    }

    /**
     * A login answer with errCode 0 sends its code to Unity under LongInXianLiao as
     * {"value": code}; any other answer shows its errCode.
     */
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
            String code = ((SendAuth.Resp) resp).code;
            Log.d("LongInXianLiao", "code===========" + code);
            UnityMainActivity.SendMessage("LongInXianLiao", JsonUtil.GetJsonData("value", code));
        } else {
            SqGameDataMgr.showToast("" + resp.errCode);
        }
    }

    public void login() {
        this.api.sendReq(new SendAuth.Req());
    }

    /** The link is url + param joined with no separator, as fenxiangurl joins them. */
    public void SendWxLink(String title, String des, String url, String param) {
        SGLinkObject link = new SGLinkObject();
        link.url = url + param;
        send(title, des, link);
    }

    public void SendWxImage(String title, String des, String imagePath) {
        SGImageObject image = new SGImageObject();
        image.imagePath = imagePath;
        send(title, des, image);
    }

    private void send(String title, String des, SGMediaMessage.IMediaObject mediaObject) {
        SGMediaMessage msg = new SGMediaMessage();
        msg.title = title;
        msg.description = des;
        msg.mediaObject = mediaObject;
        SendMessageToSG.Req req = new SendMessageToSG.Req();
        req.message = msg;
        this.api.sendReq(req);
    }
}
