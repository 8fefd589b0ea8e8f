package com.obnevio.ocr.bean;

import android.graphics.Bitmap;

/**
 * One image of an OCR batch. Type: 0 waiting, 1 recognized text, 2 failed, 3 no words found.
 */
public class OcrImage {
    private String imagePath;
    private Bitmap thumbnail;
    private String text;
    private int type;
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
