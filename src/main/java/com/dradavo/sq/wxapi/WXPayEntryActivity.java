/*
 * Handles WeChat payment. Started once by UnityMainActivity.InitWeChat, the activity creates the
 * API, publishes itself as Instance and finishes. Later, WXPay builds a PayReq from order fields
 * in a JSON object and sends it. The WeChat app returns the result by intent, and handleIntent
 * turns it into onResp, which forwards pay results to Unity as OnWxPayFinish. TestWxPay instead
 * fetches the order fields by HTTP POST from SqGameDataMgr.payServerUrl.
 */
package com.dradavo.sq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dradavo.sq.SqGameDataMgr;
import com.dradavo.sq.UnityMainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.JsonUtil;
import com.utils.Util;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static WXPayEntryActivity Instance;
    /**
     * Created in onCreate; WXPay and TestWxPay need onCreate to have run first.
     */
    private IWXAPI api;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        this.api = WXAPIFactory.createWXAPI(this, SqGameDataMgr.wxAppId);
        this.api.handleIntent(getIntent(), this);
        finish();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        Log.d("", "onPayFinish, onReq = " + req.toString());
    }

    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "onPayFinish, onResp = " + resp.errCode);
        SqGameDataMgr.showToast("onPayFinish, errCode = " + resp.errCode);
        // Only responses of type 5 reach Unity; other types get just the log and toast.
        if (resp.getType() == 5) {
            // errCode is turned into a string before JsonUtil wraps it under "value".
            UnityMainActivity.SendMessage("OnWxPayFinish", JsonUtil.GetJsonData("value", "" + resp.errCode));
        }
    }

    public void WXPay(JSONObject parameters) {
        PayReq req = new PayReq();
        // appId comes from configuration; the other fields are copied from the lowercase JSON keys
        // shown. The toast after sendReq appears whatever the send outcome.
        req.appId = SqGameDataMgr.wxAppId;
        req.partnerId = JsonUtil.getString(parameters, "partnerid");
        req.prepayId = JsonUtil.getString(parameters, "prepayid");
        req.nonceStr = JsonUtil.getString(parameters, "noncestr");
        req.timeStamp = JsonUtil.getString(parameters, "timestamp");
        req.packageValue = JsonUtil.getString(parameters, "package");
        req.sign = JsonUtil.getString(parameters, "sign");
        this.api.sendReq(req);
        SqGameDataMgr.showToast("正常调起支付");
    }

    public void TestWxPay() {
        SqGameDataMgr.showToast("获取订单中...");
        try {
            // An empty body is posted; a null or empty reply ends the test with only a log.
            byte[] buf = Util.httpPost(SqGameDataMgr.payServerUrl, "");
            if (buf == null || buf.length <= 0) {
                Log.d("PAY_GET", "服务器请求错误");
                return;
            }
            String content = new String(buf);
            Log.e("get server pay params:", content);
            JSONObject json = new JSONObject(content);
            // A retcode key marks a server-side error: retmsg is logged and no payment starts.
            if (json.has("retcode")) {
                Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                return;
            }
            PayReq req = new PayReq();
            req.appId = SqGameDataMgr.wxAppId;
            // The server's appid replaces the configured one set just above.
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            req.extData = "app data";
            SqGameDataMgr.showToast("正常调起支付");
            this.api.sendReq(req);
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
        }
    }
}
