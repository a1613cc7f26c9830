// Stand-in for Adapty's AdaptyError: an error with its message and code.
package com.adapty.api;

public class AdaptyError extends Exception {
    private final AdaptyErrorCode adaptyErrorCode;

    public AdaptyError(String message, AdaptyErrorCode adaptyErrorCode) {
        super(message);
        this.adaptyErrorCode = adaptyErrorCode;
    }

    public AdaptyErrorCode getAdaptyErrorCode() {
        return adaptyErrorCode;
    }
}
