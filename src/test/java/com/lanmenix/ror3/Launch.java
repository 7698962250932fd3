package com.lanmenix.ror3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.Helpers;
import com.lanmenix.ror3.freem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs GLActivity under Robolectric, its host here. `mvn -q test -Dtest=Launch`, with
 * -Dobb=FILE to install FILE as the expansion file first, as the store would. It does the host's
 * part, prints which screen shows and what reached the engine, and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        String obb = System.getProperty("obb", "");
        if (!obb.isEmpty())
        {
            Files.copy(Paths.get(obb), expansionFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        registerDownloaderService();

        ActivityController<GLActivity> controller = Robolectric.buildActivity(GLActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GLActivity activity = controller.get();

        if (activity.findViewById(R.id.glView) != null)
        {
            System.out.println("Screen: game (GLSurface glView)");
        }
        else
        {
            TextView status = activity.findViewById(R.id.statusText);
            boolean retry = activity.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE;
            System.out.println("Screen: download, status \"" + status.getText() + "\", retry " + (retry ? "shown" : "hidden"));
        }

        controller.pause();
        drainGlThread(activity);
        controller.stop().destroy();

        System.out.println("Engine:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ror3"))
        {
            System.out.println("  " + item.msg);
        }
    }

    /** Where GLActivity looks for the expansion file; its folder is made. */
    static File expansionFile()
    {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.EXP_PATH + app.getPackageName());
        dir.mkdirs();
        return new File(dir, Helpers.getExpansionAPKFileName(app, true, 28));
    }

    /** The host's part of bindService: hands the download service's binder to its clients. */
    static void registerDownloaderService()
    {
        Application app = RuntimeEnvironment.getApplication();
        ResDownloaderService service = Robolectric.setupService(ResDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ResDownloaderService.class), service.onBind(null));
    }

    /** Waits until the GL thread has run what was queued on the game surface, if there is one. */
    static void drainGlThread(GLActivity activity) throws InterruptedException
    {
        GLSurfaceView surface = activity.findViewById(R.id.glView);
        if (surface == null)
            return;
        final CountDownLatch done = new CountDownLatch(1);
        surface.queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
    }
}
