/*
 * Stand-in for Adobe AIR's native extension API (the AIR runtime cannot be had): raised when a
 * script value is read as a type it does not have.
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
    public FRETypeMismatchException(String message) {
        super(message);
    }
}
