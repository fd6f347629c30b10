/*
 * Stand-in for Adobe AIR's native extension API (the AIR runtime cannot be had): a script value
 * passed between the runtime and the extension.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value);
    }

    public String getAsString() throws FRETypeMismatchException {
        if (!(value instanceof String)) {
            throw new FRETypeMismatchException("not a string: " + value);
        }
        return (String) value;
    }
}
