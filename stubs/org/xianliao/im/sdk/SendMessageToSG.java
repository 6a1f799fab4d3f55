package org.xianliao.im.sdk;

/** Stand-in for the XianLiao SDK's share request. */
public class SendMessageToSG {
    public static class Req extends BaseReq {
        public SGMediaMessage message;
    }
}
