package org.xianliao.im.sdk;

import java.io.Serializable;

/** Stand-in for the XianLiao SDK's shared message: a title, a description and a media object. */
public class SGMediaMessage implements Serializable {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject extends Serializable {
    }
}
