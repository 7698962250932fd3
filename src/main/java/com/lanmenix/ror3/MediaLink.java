package com.lanmenix.ror3;

import android.content.Context;
import android.os.Bundle;

/**
 * Links the activity to the game's resource (expansion) file: keeps the context and the file's path,
 * knows whether the activity is started, and carries the path through saved instance state.
 */
public class MediaLink
{
    private static final String KEY_RESOURCE_FILE = "MediaLink.resourceFile";

    private static MediaLink sInstance;

    private Context mContext;
    private String mResourceFile;
    private boolean mRunning = false;

    public static synchronized MediaLink getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MediaLink();
        }
        return sInstance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public void setResourceFile(String resourceFile)
    {
        mResourceFile = resourceFile;
    }

    // Running between the activity's onStart and onStop.
    public void start()
    {
        mRunning = true;
    }

    public void stop()
    {
        mRunning = false;
    }

    public void saveState(Bundle outState)
    {
        outState.putString(KEY_RESOURCE_FILE, mResourceFile);
    }

    // A Bundle without the path leaves it as it was.
    public void restoreState(Bundle savedInstanceState)
    {
        String resourceFile = savedInstanceState.getString(KEY_RESOURCE_FILE);
        if (resourceFile != null)
        {
            mResourceFile = resourceFile;
        }
    }
}
