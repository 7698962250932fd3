/*
 * Stand-in for the Fyber ad SDK's request error; the stand-in's requests never fail.
 */
package com.fyber.requesters;

public class RequestError
{
    private String description;

    public String getDescription()
    {
        return description;
    }
}
