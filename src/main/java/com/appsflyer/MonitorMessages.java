/*
 * Holds one constant, the action name for a test-integration broadcast.
 */
package com.appsflyer;

interface MonitorMessages {
    String TEST_INTEGRATION_ACTION = "com.appsflyer.testIntgrationBroadcast";
}
