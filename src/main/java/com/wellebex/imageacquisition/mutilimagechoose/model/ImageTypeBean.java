/*
 * getUrl returns whatever Object was last set, or null before any set; nothing here restricts its
 * runtime type, so callers must check it.
 */
package com.wellebex.imageacquisition.mutilimagechoose.model;

/**
 * 预览中的一页：url 为图片地址字符串或已解码的 Bitmap
 */
public class ImageTypeBean {
    private Object url;

    public Object getUrl() {
        return url;
    }

    public void setUrl(Object url) {
        this.url = url;
    }
}
