package com.elvivio.zjt.net;

/**
 * A failed request: NETWORK_ERROR when the server could not be reached, OTHER_ERROR when it
 * answered with an error status.
 */
public class OkHttpException extends Exception {
    public static final int NETWORK_ERROR = -1;
    public static final int OTHER_ERROR = -3;

    private final int ecode;
    private final String emsg;

    public OkHttpException(int ecode, String emsg) {
        super(emsg);
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public String getEmsg() {
        return emsg;
    }
}
