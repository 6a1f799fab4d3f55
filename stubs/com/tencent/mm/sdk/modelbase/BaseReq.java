package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** Stand-in for the WeChat SDK's request base: a request travels to WeChat inside an intent. */
public abstract class BaseReq implements Serializable {
    public String transaction;

    public abstract int getType();
}
