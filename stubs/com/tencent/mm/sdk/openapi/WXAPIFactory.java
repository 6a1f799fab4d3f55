package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's factory. Its API carries each request to the WeChat app
 * (com.tencent.mm) as an activity intent, and hands the request or answer that an intent from
 * WeChat carries to the handler. WeChat's answers are built by whoever plays WeChat.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The intent extra that holds the request or the answer; "appId" holds the sender's id. */
    public static final String EXTRA_OBJECT = "wxapi_object";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId = appId;

            public boolean registerApp(String id) {
                this.registeredId = id;
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                context.startActivity(new Intent().setPackage(WECHAT_PACKAGE)
                        .putExtra(EXTRA_OBJECT, req).putExtra("appId", this.registeredId));
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Object object = intent.getSerializableExtra(EXTRA_OBJECT);
                if (object instanceof BaseResp) {
                    handler.onResp((BaseResp) object);
                } else if (object instanceof BaseReq) {
                    handler.onReq((BaseReq) object);
                } else {
                    return false;
                }
                return true;
            }
        };
    }
}
