/*
 * A single shared instance records when test mode started and reports whether at most 30 seconds
 * have passed since then.
 */
package com.appsflyer.utils;

public final class TestUtils {

    private static final long TEST_MODE_MAX_DURATION = 30000;

    private long mTestModeStartTime;

    TestUtils() {}

    public static TestUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void startTestMode() {
        mTestModeStartTime = System.currentTimeMillis();
    }

    public void endTestMode() {
        mTestModeStartTime = 0;
    }

    /**
     * With a zero start time (before startTestMode or after endTestMode), the duration equals the
     * current epoch time, so this returns false.
     */
    public boolean isValidDuration() {
        return getDuration() <= TEST_MODE_MAX_DURATION;
    }

    private long getDuration() {
        return System.currentTimeMillis() - mTestModeStartTime;
    }

    private static final class InstanceHolder {
        static final TestUtils INSTANCE = new TestUtils();
    }
}
