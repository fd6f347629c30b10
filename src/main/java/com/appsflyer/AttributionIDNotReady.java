/*
 * Checked exception whose fixed message says server data has not arrived.
 */
package com.appsflyer;

class AttributionIDNotReady extends Exception {
    AttributionIDNotReady() {
        super("Data was not received from server yet.");
    }
}
