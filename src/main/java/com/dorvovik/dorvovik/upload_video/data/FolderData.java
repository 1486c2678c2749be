/*
 * Plain mutable holder for one folder entry: a Bitmap image, a folder name and an item count, each
 * read and written only through its own getter and setter.
 */
package com.dorvovik.dorvovik.upload_video.data;

import android.graphics.Bitmap;

public class FolderData {
    public Bitmap getImage_url() {
        return image_url;
    }

    public void setImage_url(Bitmap image_url) {
        this.image_url = image_url;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Holds the image itself as a Bitmap, so getImage_url hands callers a decoded image, not text.
     */
    private Bitmap image_url;
    private String folder_name;
    private int count;
}
