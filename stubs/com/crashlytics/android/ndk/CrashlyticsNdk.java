/*
 * Stand-in for the Crashlytics native crash-reporting kit. It reports nothing.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk
{
}
