/*
 * Drives GLActivity under Robolectric and checks what it shows and what it sends to the engine,
 * read back from the log under the tag "ror3". Each test starts the activity through start, which
 * may write an expansion file, registers the download service's binder and sets the activity up.
 * The test then drives lifecycle calls, views, touches or static entry points. An expansion file
 * with content brings up the game surface; without one the download screen shows. BillingProcessor
 * keeps a static paid flag that a test may set and that is reset after every test.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.lanmenix.ror3.freem.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLActivityTest
{
    /**
     * The three immersive flags as one mask; tests AND the decor view's visibility with it so
     * other flags set there don't affect the check.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<GLActivity> controller;
    private GLActivity activity;

    /**
     * storePaid is static in BillingProcessor, so a test that makes the store paid would leave
     * later purchases succeeding unless it is reset here.
     */
    @After
    public void unpaid()
    {
        BillingProcessor.setStorePaid(false);
    }

    /** Starts GLActivity as the host does, with an expansion file of this content, or none for null. */
    static ActivityController<GLActivity> start(String obb) throws IOException
    {
        // The file must be in place before setup, where the activity validates it; null leaves no
        // file, which the launch treats as missing.
        if (obb != null)
            writeExpansionFile(obb);
        // The download service's binder is registered before setup because the activity binds to
        // it while starting; downloaderConnectionFollowsStartAndStop counts that binding.
        Launch.registerDownloaderService();
        ActivityController<GLActivity> started = Robolectric.buildActivity(GLActivity.class).setup();
        // Runs what setup posted to the main looper, so the download screen's status, for example,
        // is already updated when a test reads it.
        idle();
        return started;
    }

    private void launch(String obb) throws IOException
    {
        controller = start(obb);
        activity = controller.get();
    }

    static void writeExpansionFile(String content) throws IOException
    {
        // expansionFile also creates the folder, so this write doesn't fail on a missing
        // directory; existing content is replaced.
        Files.write(Launch.expansionFile().toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the engine stand-in, oldest first. */
    static List<String> engine()
    {
        List<String> lines = new ArrayList<>();
        // Each engine call is logged as one message under "ror3", so this list is the engine's
        // call history for the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ror3"))
            lines.add(item.msg);
        return lines;
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int retryVisibility()
    {
        return activity.findViewById(R.id.retryButton).getVisibility();
    }

    private Intent nextStartedActivity()
    {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void launchSetsUpFullscreenPermissionAdsBillingAndChecksTheResource() throws IOException
    {
        // No expansion file here, so after the setup checks the first engine call is the failed
        // resource validation.
        launch(null);

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        // Request code 1 is the one grantedPermissionLoadsTheGameAndDenialDoesNothing later
        // answers through onRequestPermissionsResult.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A 1 means a rewarded video is already available right after launch, so ads were set up
        // by the end of start.
        assertEquals(1, OfferwallManager.nativeIsHasVideo(0));
        assertTrue(ShadowLog.getLogsForTag("GLActivity").toString().contains("Billing Subsystem Initialized"));
        assertEquals("nativeValidateResource(" + GLActivity.DATA_PATH + ") = false", engine().get(0));
    }

    @Test
    public void validExpansionFileOpensTheGameAndGoesToMediaLink() throws IOException
    {
        launch("data");

        assertTrue(activity.findViewById(R.id.glView) instanceof GLSurface);
        // DATA_PATH ends in main.28.<package>.obb, the same name Launch.expansionFile writes for
        // version 28.
        assertTrue(GLActivity.DATA_PATH.endsWith("/Android/obb/com.lanmenix.ror3.freem/main.28.com.lanmenix.ror3.freem.obb"));
        Bundle saved = new Bundle();
        // Saving MediaLink's state after a valid launch puts DATA_PATH in the Bundle, which shows
        // the launch handed the path to MediaLink.
        MediaLink.getInstance().saveState(saved);
        assertTrue(saved.toString().contains(GLActivity.DATA_PATH));
    }

    @Test
    public void missingExpansionFileDownloadsAndRetryStartsOver() throws IOException
    {
        launch(null);

        assertNull(activity.findViewById(R.id.glView));
        // With no file, setup starts ResDownloaderService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ResDownloaderService.class.getName(), service.getComponent().getClassName());
        // The licence server refused, through the service and the stub's Messenger.
        assertEquals(activity.getString(R.string.download_failed_unlicensed), text(R.id.statusText));
        assertEquals(View.VISIBLE, retryVisibility());

        // Retry hides the button, shows the waiting message and starts the service again; the next
        // three assertions check those in that order.
        activity.findViewById(R.id.retryButton).performClick();

        assertEquals(View.INVISIBLE, retryVisibility());
        assertEquals(activity.getString(R.string.download_waiting), text(R.id.statusText));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void emptyExpansionFileIsDeletedAndDownloaded() throws IOException
    {
        // An empty file counts as invalid: the launch deletes it and shows the download screen
        // instead of the game.
        launch("");

        assertFalse(Launch.expansionFile().exists());
        assertNotNull(activity.findViewById(R.id.statusText));
    }

    @Test
    public void downloadProgressShowsAndCompletionOpensTheGame() throws IOException
    {
        launch(null);
        // 300000000 of 1200000000 bytes: the bar gets both shifted right by 8, so max is 4687500
        // and progress 1171875, and the text shows 25 percent and megabytes of 1048576 bytes,
        // 286.10 and 1144.41.
        DownloadProgressInfo progress = new DownloadProgressInfo();
        progress.mOverallTotal = 1200000000L;
        progress.mOverallProgress = 300000000L;

        activity.onDownloadProgress(progress);

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(1200000000 >> 8, bar.getMax());
        assertEquals(300000000 >> 8, bar.getProgress());
        assertEquals("25% - 286.10MB / 1144.41MB", text(R.id.textViewProgress));

        // The file is written before state 5 arrives, so the completion that follows finds a valid
        // file and swaps in the game surface.
        writeExpansionFile("data");
        activity.onDownloadStateChanged(5);

        assertNotNull(activity.findViewById(R.id.glView));
    }

    @Test
    public void downloadStatesShowTheirMessagesAndFailuresShowRetry() throws IOException
    {
        launch(null);
        // Each row is a state code, the status text it must show and the retry button's expected
        // visibility.
        Object[][] states = {
            { 3, R.string.state_connecting, View.INVISIBLE },
            { 4, R.string.state_downloading, View.INVISIBLE },
            { 8, R.string.state_paused_network_unavailable, View.VISIBLE },
            { 12, R.string.state_paused_sdcard_unavailable, View.INVISIBLE },
            { 13, R.string.download_failed_unlicensed, View.VISIBLE },
            { 14, R.string.download_failed_fetching_url, View.VISIBLE },
            { 17, R.string.state_failed, View.VISIBLE },
        };
        for (Object[] state : states)
        {
            // Hiding retry before each state makes the check per state: a visible button can only
            // come from the state just sent, and states such as 12 must leave it hidden.
            activity.findViewById(R.id.retryButton).setVisibility(View.INVISIBLE);
            activity.onDownloadStateChanged((Integer) state[0]);
            assertEquals("state " + state[0], activity.getString((Integer) state[1]), text(R.id.statusText));
            assertEquals("state " + state[0], state[2], retryVisibility());
        }
    }

    @Test
    public void grantedPermissionLoadsTheGameAndDenialDoesNothing() throws IOException
    {
        launch(null);
        // The file is valid before the answer comes, so only the grant decides whether the game
        // loads.
        writeExpansionFile("data");
        String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

        // Both permissions denied: the file exists but no game surface appears.
        activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        assertNull(activity.findViewById(R.id.glView));

        activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertNotNull(activity.findViewById(R.id.glView));
    }

    @Test
    public void lifecycleReachesTheEngineOnTheGlThreadAndKeepsImmersiveMode() throws Exception
    {
        launch("data");

        // Pause and resume reach the engine through the GL thread's queue, so each check first
        // waits for that queue to drain.
        controller.pause();
        Launch.drainGlThread(activity);
        assertEquals("nativePause()", engine().get(engine().size() - 1));
        controller.resume();
        Launch.drainGlThread(activity);
        assertEquals("nativeResume()", engine().get(engine().size() - 1));

        // Regaining focus must restore cleared flags at once, while restoreUI's effect is only
        // checked after the main looper idles.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.restoreUI();
        idle();
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);

        // nativeStop is read without draining the GL thread, so it must be in the log once stop
        // returns.
        controller.pause().stop();
        assertEquals("nativeStop()", engine().get(engine().size() - 1));
    }

    @Test
    public void downloaderConnectionFollowsStartAndStop() throws IOException
    {
        launch(null);
        Application app = RuntimeEnvironment.getApplication();
        // One connection is bound to the download service after launch, and one is unbound after
        // stop.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        controller.pause().stop();

        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void savedStateRestoresThroughMediaLinkInANewProcess() throws Exception
    {
        // The Bundle holds /saved.obb while MediaLink then holds /other.obb, so equal Bundles
        // afterwards prove the restore wrote the saved path back.
        MediaLink.getInstance().setResourceFile("/saved.obb");
        Bundle saved = new Bundle();
        MediaLink.getInstance().saveState(saved);
        MediaLink.getInstance().setResourceFile("/other.obb");
        // A new process has no MediaLink yet.
        Field mediaLink = GLActivity.class.getDeclaredField("mMediaLink");
        mediaLink.setAccessible(true);
        // Clearing the static field on GLActivity makes the new activity obtain MediaLink again as
        // a fresh process would; MediaLink's own singleton is kept, still holding /other.obb.
        mediaLink.set(null, null);
        Launch.registerDownloaderService();

        // setup with the Bundle passes it to the new activity as saved instance state.
        Robolectric.buildActivity(GLActivity.class).setup(saved);

        Bundle now = new Bundle();
        MediaLink.getInstance().saveState(now);
        assertEquals(saved.toString(), now.toString());
    }

    @Test
    public void touchesPinchesAndKeysReachTheEngine() throws Exception
    {
        launch("data");
        View surface = activity.findViewById(R.id.glView);
        long t = SystemClock.uptimeMillis();

        // A single finger at x 100, y 20 arrives as action 0 with id 0.
        surface.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
        // ACTION_POINTER_DOWN is 5 and the index shift is 8, so pointer 1 going down is 5 | 256 =
        // 261.
        surface.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 500));
        // Fingers at 0 and 900 give midpoint 450, the asserted begin focus with factor 1; moving
        // to 0 and 1350 gives midpoint 675 and factor 1350 / 900 = 1.5.
        surface.dispatchTouchEvent(touch(t + 50, MotionEvent.ACTION_MOVE, 0, 900));
        surface.dispatchTouchEvent(touch(t + 75, MotionEvent.ACTION_MOVE, 0, 1350));
        surface.dispatchTouchEvent(touch(t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1350));
        // KEYCODE_A is 29 and its character 'a' is 97, the pair nativeKeyEvent receives; back,
        // keycode 4, must not reach it.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Launch.drainGlThread(activity);

        List<String> engine = engine();
        assertTrue(engine.toString(), engine.contains("nativeTouch(0, 1, [0], [100], [20])"));
        assertTrue(engine.toString(), engine.contains("nativeScaleBegin(450.0, 20.0, 1.000)"));
        assertTrue(engine.toString(), engine.contains("nativeScale(675.0, 20.0, 1.500)"));
        assertTrue(engine.toString(), engine.contains("nativeScaleEnd()"));
        assertTrue(engine.toString(), engine.contains("nativeKeyEvent(29, 97)"));
        assertFalse(engine.toString(), engine.toString().contains("nativeKeyEvent(4,"));
    }

    /** A touch with a pointer at each of xs, all at y 20. */
    private static MotionEvent touch(long time, int action, int... xs)
    {
        // Each pointer's id equals its index and it is a finger, so ids in nativeTouch line up
        // with positions in xs.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 20;
        }
        return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void backShowsTheToastAndASecondPressWithinTwoSecondsQuits() throws IOException
    {
        launch("data");

        // The first press only shows the toast; after 2001 ms the window has passed, so the next
        // press counts as a first press again, and only the press right after it finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseAnswersTheEngine() throws IOException
    {
        launch("data");

        // With the store unpaid, purchaseItem answers error 3, which reaches the engine as
        // billing_unavailable; once paid, the product id comes back.
        GLActivity.purchase("gems");
        assertTrue(engine().contains("nativeAsyncResult(purchase_error, billing_unavailable)"));

        BillingProcessor.setStorePaid(true);
        GLActivity.purchase("gems");
        assertTrue(engine().contains("nativeAsyncResult(purchase_ok, gems)"));
    }

    @Test
    public void billingErrorCodesAsWritten() throws IOException
    {
        launch("data");
        // Clearing the log drops the launch's engine calls so the list holds only the billing
        // answers.
        ShadowLog.clear();

        // Seven codes go in and six answers come out, in order, so one of these codes sends
        // nothing to the engine.
        for (int code : new int[] { 2, 3, 4, 5, -2, 6, 7 })
            activity.onBillingError(code);

        assertEquals(List.of(
                "nativeAsyncResult(purchase_error, billing_response_error)",
                "nativeAsyncResult(purchase_error, billing_unavailable)",
                "nativeAsyncResult(purchase_unavailable, <productId>)",
                "nativeAsyncResult(purchase_error, billing_developer_error)",
                "nativeAsyncResult(purchase_error, billing_invalid_signature)",
                "nativeAsyncResult(purchase_error, billing_other_error)"), engine());
    }

    @Test
    public void restorePurchasesAnswersTheEngine() throws IOException
    {
        launch("data");

        // Unpaid, restorePurchases returns false and calls no handler method, yet the engine still
        // gets purchase_history_error with an empty second field.
        GLActivity.restorePurchases();
        assertTrue(engine().contains("nativeAsyncResult(purchase_history_error, )"));

        BillingProcessor.setStorePaid(true);
        GLActivity.restorePurchases();
        assertTrue(engine().contains("nativeAsyncResult(purchase_history, restored)"));
    }

    @Test
    public void keyboardShowsOnlyOverTheGameSurface() throws IOException
    {
        // Without a file there is no game surface and the keyboard stays off; the second launch,
        // with a file, replaces activity and the keyboard then follows showKeyboard.
        launch(null);
        GLActivity.showKeyboard(true);
        assertFalse(GLActivity.isKeyboardActive());

        launch("data");
        GLActivity.showKeyboard(true);
        assertTrue(GLActivity.isKeyboardActive());
        GLActivity.showKeyboard(false);
        assertFalse(GLActivity.isKeyboardActive());
        // Hiding the keyboard hands focus back to the game surface, which can take it because
        // GLSurface is focusable in touch mode.
        assertTrue(activity.findViewById(R.id.glView).hasFocus());
        assertFalse(GLActivity.isKeyboardAcceptingText());
    }

    @Test
    public void deviceQueries() throws IOException
    {
        launch("data");
        // Default qualifiers aren't a tablet and the default network counts as online; an xlarge
        // screen makes it a tablet, and no active network makes isOnline return 0.
        assertFalse(GLActivity.isTablet());
        assertEquals(1, GLActivity.isOnline(0));

        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-mdpi");
        assertTrue(GLActivity.isTablet());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, GLActivity.isOnline(0));
    }

    @Test
    public void linksOpenTheirPages() throws IOException
    {
        launch("data");

        GLActivity.openURL("example.com/news");
        assertEquals(Uri.parse("http://example.com/news"), nextStartedActivity().getData());
        GLActivity.OpenUrl("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), nextStartedActivity().getData());
        GLActivity.OpenRateURL();
        assertEquals(Uri.parse("market://details?id=com.lanmenix.ror3.freem"), nextStartedActivity().getData());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() throws IOException
    {
        launch("data");
        String web = "http://play.google.com/store/apps/details?id=com.lanmenix.ror3.freem";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page has an activity that handles it, and checkActivities(true) makes
        // starting an unresolved intent fail, so the market link fails and rating falls back to
        // the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        GLActivity.OpenRateURL();

        assertEquals(Uri.parse(web), nextStartedActivity().getData());
    }

    @Test
    public void preferencesKeepBooleans() throws IOException
    {
        launch("data");

        // A key never put, such as "music", reads false.
        GLActivity.putBooleanValue("sound", true);

        assertTrue(GLActivity.getBooleanValue("sound"));
        assertFalse(GLActivity.getBooleanValue("music"));
    }

    @Test
    public void checkPointTakesAnyExtra()
    {
        // No activity is launched; the test passes if checkPoint handles repeated keys, bare
        // words, several '=' and an empty extra without throwing.
        GLActivity.checkPoint("level", "a=1 b c=2=3 a=4");
        GLActivity.checkPoint("start", "");
    }
}
