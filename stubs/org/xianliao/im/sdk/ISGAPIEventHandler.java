package org.xianliao.im.sdk;

/** Stand-in for the XianLiao SDK's handler of what XianLiao sends back. */
public interface ISGAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
