package org.xianliao.im.sdk;

/** Stand-in for the XianLiao SDK's login request and its answer, which carries the code. */
public class SendAuth {
    public static class Req extends BaseReq {
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
