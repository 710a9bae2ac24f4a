/*
 * A checked exception carrying a message and an optional cause for a failed image load.
 */
package com.gartetor.image.loader;

/**
 * Why an image could not be loaded.
 */
public class LoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
