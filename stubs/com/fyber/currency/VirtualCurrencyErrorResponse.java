/*
 * Stand-in for the Fyber ad SDK's error answer to a virtual currency request; the stand-in never
 * gives one.
 */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse
{
}
