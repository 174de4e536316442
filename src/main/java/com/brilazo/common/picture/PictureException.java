/*
 * Unchecked exception that wraps another throwable as its cause.
 */
package com.brilazo.common.picture;

public class PictureException extends RuntimeException {
    public PictureException(Throwable throwable) {
        super(throwable);
    }
}
