/*
 * Stand-in for the AppSerenity ad SDK's list of ad networks.
 */
package com.appserenity.enums;

public enum AdNetwork
{
    APPSERENITY
}
