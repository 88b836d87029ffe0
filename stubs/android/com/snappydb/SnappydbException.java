/* Replacement for snappydb's SnappydbException (see DBFactory). */
package com.snappydb;

public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }
}
