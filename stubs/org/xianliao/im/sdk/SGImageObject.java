package org.xianliao.im.sdk;

/** Stand-in for the XianLiao SDK's image media object: the image goes by its file path. */
public class SGImageObject implements SGMediaMessage.IMediaObject {
    public String imagePath;
}
