package com.selrifen.v5.libs.nineoldandroids.util;

/**
 * The exception that is thrown when a property is used,
 * but that property does not exist.
 */
public class NoSuchPropertyException extends RuntimeException {

    /**
     * Unchecked, so callers looking up a property by name need not declare it.
     */
    public NoSuchPropertyException(String detailMessage) {
        super(detailMessage);
    }
}
