/*
 * Stand-in for the Crashlytics crash-reporting kit. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics
{
}
