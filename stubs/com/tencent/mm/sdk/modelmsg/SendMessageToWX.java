package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's share request and answer (type 2): scene 0 is a chat, 1 the timeline. */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        public int getType() {
            return 2;
        }
    }

    public static class Resp extends BaseResp {
        public int getType() {
            return 2;
        }
    }
}
