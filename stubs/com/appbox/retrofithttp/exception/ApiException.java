// Stand-in: a small replacement of the app's HTTP library (no registry serves it).
package com.appbox.retrofithttp.exception;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
