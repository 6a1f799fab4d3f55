package org.xianliao.im.sdk;

/** Stand-in for the XianLiao SDK's link media object. */
public class SGLinkObject implements SGMediaMessage.IMediaObject {
    public String url;
}
