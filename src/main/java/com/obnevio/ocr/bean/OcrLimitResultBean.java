package com.obnevio.ocr.bean;

/**
 * Content of the OCR quota reply: recognitions allowed and already used.
 */
public class OcrLimitResultBean {
    private int quota;
    private int used;

    public int getQuota() {
        return quota;
    }

    public int getUsed() {
        return used;
    }

    @Override
    public String toString() {
        return "OcrLimitResultBean{quota=" + quota + ", used=" + used + "}";
    }
}
