package com.appsflyer;

/**
 * How user emails are hashed before they are sent; NONE sends them as given.
 */
public enum EmailsCryptType {
    /**
     * The names passed to MessageDigest.getInstance; name() is sent as the type.
     */
    NONE(null), SHA1("SHA-1"), MD5("MD5"), SHA256("SHA-256");

    final String algorithm;

    EmailsCryptType(String algorithm) {
        this.algorithm = algorithm;
    }
}
