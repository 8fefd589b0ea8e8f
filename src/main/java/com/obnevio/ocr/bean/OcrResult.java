package com.obnevio.ocr.bean;

/**
 * Envelope of the OCR service's replies: a code (200 on success) and its content.
 */
public class OcrResult<T> {
    private int code;
    private T content;

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }
}
