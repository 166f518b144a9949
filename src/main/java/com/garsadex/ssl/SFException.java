/*
 * Checked exception that carries only a message and adds no fields to Exception.
 */
package com.garsadex.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
