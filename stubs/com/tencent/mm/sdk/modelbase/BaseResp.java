package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/** Stand-in for the WeChat SDK's answer base: WeChat hands it back inside an intent. */
public abstract class BaseResp implements Serializable {
    public int errCode;

    public abstract int getType();
}
