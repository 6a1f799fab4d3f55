package org.xianliao.im.sdk;

import android.content.Intent;

/** Stand-in for the XianLiao SDK's API; SGAPIFactory makes it. */
public interface ISGAPI {
    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, ISGAPIEventHandler handler);
}
