package org.xianliao.im.sdk;

import java.io.Serializable;

/** Stand-in for the XianLiao SDK's request base: a request travels to XianLiao inside an intent. */
public abstract class BaseReq implements Serializable {
}
