package com.obnevio.ocr.bean;

/**
 * Content of a recognition reply; result holds the recognizer's own JSON as a string.
 */
public class OcrIdentifyResult {
    private String result;

    public String getResult() {
        return result;
    }
}
