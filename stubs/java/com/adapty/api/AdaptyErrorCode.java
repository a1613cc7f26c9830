// Stand-in for Adapty's AdaptyErrorCode: the kind of an AdaptyError.
package com.adapty.api;

public enum AdaptyErrorCode {
    /**
     * Only one code here; the real enum has many more.
     */
    BILLING_UNAVAILABLE
}
