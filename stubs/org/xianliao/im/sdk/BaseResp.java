package org.xianliao.im.sdk;

import java.io.Serializable;

/** Stand-in for the XianLiao SDK's answer base: XianLiao hands it back inside an intent. */
public abstract class BaseResp implements Serializable {
    public int errCode;
}
