/*
 * The smallest reply shape: just an error code and a success code, both ints that are 0 until set.
 */
package com.lantevio.bestbefore.models;

public class ResponseMinimum {
    private int err;
    private int sucs;

    public int getErrorCode() { return err; }

    public int getSuccess() {
        return sucs;
    }

    public void setErrorCode(int errorCode) { this.err = errorCode; }

    public void setSuccess(int success) { this.sucs = success; }
}
