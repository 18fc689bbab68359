/* Replacement for MediaLoader's PhotoItem bean (not available here): a picked image's path. */
package com.jiajunhui.xapp.medialoader.bean;

public class PhotoItem {
    private String path;

    public PhotoItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
