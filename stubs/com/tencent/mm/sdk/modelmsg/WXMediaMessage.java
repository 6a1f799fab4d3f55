package com.tencent.mm.sdk.modelmsg;

import java.io.Serializable;

/** Stand-in for the WeChat SDK's shared message: a title, a description, a thumbnail and a media object. */
public class WXMediaMessage implements Serializable {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject extends Serializable {
    }

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
