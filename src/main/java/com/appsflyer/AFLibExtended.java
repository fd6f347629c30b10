/*
 * Adds nothing to AFLibBase beyond a package-private abstract subclass.
 */
package com.appsflyer;

abstract class AFLibExtended extends AFLibBase {
    AFLibExtended() {}
}
