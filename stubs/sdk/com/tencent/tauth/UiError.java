// Stand-in for the Tencent QQ open SDK's UiError: why a login or a request failed.
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    /**
     * Only a message is kept; the real UiError is built from an error code, a message and a
     * detail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "UiError{" + errorMessage + "}";
    }
}
