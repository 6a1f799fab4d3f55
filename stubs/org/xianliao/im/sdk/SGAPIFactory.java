package org.xianliao.im.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the XianLiao SDK's factory. Its API carries each request to the XianLiao app
 * (org.xianliao) as an activity intent, and hands the request or answer that an intent from
 * XianLiao carries to the handler. XianLiao's answers are built by whoever plays XianLiao.
 */
public class SGAPIFactory {
    public static final String XIANLIAO_PACKAGE = "org.xianliao";
    /** The intent extra that holds the request or the answer; "appId" holds the sender's id. */
    public static final String EXTRA_OBJECT = "sgapi_object";

    public static ISGAPI createSGAPI(final Context context, final String appId) {
        return new ISGAPI() {
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(XIANLIAO_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                context.startActivity(new Intent().setPackage(XIANLIAO_PACKAGE)
                        .putExtra(EXTRA_OBJECT, req).putExtra("appId", appId));
                return true;
            }

            public boolean handleIntent(Intent intent, ISGAPIEventHandler handler) {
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
