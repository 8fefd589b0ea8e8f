package com.obnevio.main.bean;

/**
 * Bus event of the main screen, told apart by its code.
 */
public class MainRxBean {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
