/*
 * Hosts the game in a full-screen activity. It first checks the main expansion (OBB) file with
 * native validation. If the file is valid, the activity shows the GL surface layout; if not, it
 * starts the Play expansion downloader, shows a progress screen, and switches to the game once the
 * finished download validates. gameMode records which layout is up, so repeated calls from
 * onCreate, onResume, permission results and download callbacks build each layout only once.
 * Lifecycle callbacks pass pause and resume to native code on the GL thread and connect or
 * disconnect the downloader stub. The static sInstance lets static helpers reach the activity, and
 * billing outcomes go to native code as nativeAsyncResult string codes.
 */
package com.lanmenix.ror3;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.appserenity.AppSerenity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.crosspromosdk.CrossPromoHelper;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.qumaron.crosspromo.CrossPromoActivity;
import com.lanmenix.ror3.freem.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GLActivity extends Activity implements IBillingHandler, IDownloaderClient
{
    private static final String LOG_TAG = "GLActivity";

    /**
     * Set in onCreate and cleared in onDestroy; helpers such as showKeyboard, openURL, purchase
     * and restorePurchases return early while it is null.
     */
    private static GLActivity sInstance;

    private GLSurface glSurface = null;

    /**
     * Process-wide singleton. Its context is reset on each onCreate, and its state is saved and
     * restored through the activity's Bundle.
     */
    private static MediaLink mMediaLink;
    private OfferwallManager offerwallManager = null;
    /**
     * Records the last show or hide request that ran on the UI thread. It is only updated when an
     * InputMethodManager was available.
     */
    private static boolean isKeyBoardActive = false;

    /**
     * Full path of the main expansion file, recomputed on every loadDataPath call and handed to
     * MediaLink before the game layout is inflated.
     */
    public static String DATA_PATH = "";
    /**
     * The app's internal files directory, filled in by initializeGameUI.
     */
    public static String PROFILE_PATH = "";

    /**
     * Only initializeDownloadUI and initializeGameUI change it, and each returns early when it
     * already holds its own value.
     */
    private int gameMode = 0; /*0-initial, 1-downloader, 2-game*/
    /**
     * True from initializeDownloadUI until the download completes, fails or loses storage. While
     * it is true, checkResourceDownload does nothing and loadDataPath keeps a partly written file.
     */
    private boolean isDownloadingResources = false;
    /**
     * Stops verifyDownload from switching to the game twice. The completed download state resets
     * it just before verifying.
     */
    boolean alreadyVerified = false;

    private Handler uiHandler;

    private int debugCounter = 0;

    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Set by a second back press. onStop then kills the process after a delay instead of leaving
     * it cached.
     */
    private boolean forceQuit = false;

    /**
     * Result keys passed as the first argument of nativeAsyncResult; the native side matches on
     * these exact strings.
     */
    private static final String ASYNC_RESPONSE_PURCHASE_OK = "purchase_ok";
    private static final String ASYNC_RESPONSE_PURCHASE_RESTORED = "purchase_restored";
    private static final String ASYNC_RESPONSE_PURCHASE_ERROR = "purchase_error";
    private static final String ASYNC_RESPONSE_PURCHASE_UNAVAILABLE = "purchase_unavailable";
    private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED = "purchase_history_restored";
    private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR = "purchase_history_error";
    private static final String ASYNC_RESPONSE_OBJECTLIKE_OK = "objectlike_ok";
    private static final String ASYNC_RESPONSE_OBJECTLIKE_ERROR = "objectlike_error";
    private static final String ASYNC_RESPONSE_SHAREPOST_OK = "sharepost_ok";
    private static final String ASYNC_RESPONSE_SHAREPOST_ERROR = "sharepost_error";

    private BillingProcessor billingProc = null;
    /**
     * The expansion file name is built from this number, so it must equal the version of the OBB
     * file being looked for.
     */
    private static final int OBB_VERSION_CODE = 28;

    public static GLActivity getInstance()
    {
        return sInstance;
    }

    public OfferwallManager getOfferwallManager()
    {
        return offerwallManager;
    }

    private boolean permissionRequested;

    /**
     * Asks for both storage permissions under request code 1 only when write access is missing.
     * The answer arrives in onRequestPermissionsResult, case 1.
     */
    private void checkPermissions()
    {
        if (ContextCompat.checkSelfPermission(GLActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissionRequested = true;
            ActivityCompat.requestPermissions(GLActivity.this,
                    new String[]
                    { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Initialize Crashlytics crash reporting, including native crashes
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        AppSerenity.onCreate(this);

        Log.i(LOG_TAG, "onCreate(...)");

        sInstance = this;
        // restoreState goes through mMediaLink, so it is assigned first.
        mMediaLink = MediaLink.getInstance();
        mMediaLink.setContext(this);
        if (savedInstanceState != null)
        {
            restoreState(savedInstanceState);
        }

        // Runs before the data path check below, so reading the OBB on first launch may wait until
        // the permission answer triggers loadDataPath again.
        checkPermissions();

        // Created before anything else calls getOfferwallManager, such as onActivityResult and
        // onDestroy.
        offerwallManager = new OfferwallManager();
        getInstance().getOfferwallManager().init();


        CrossPromoActivity.initCrossPromo(this);

        uiHandler = new Handler();

        // Window features must be requested before setContentView, which checkResourceDownload
        // below reaches through initializeGameUI or initializeDownloadUI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideSystemUi();
        createBillingProcessor();
        // The same check runs again in onResume; the gameMode guards turn the second pass into a
        // no-op once a layout is up.
        checkResourceDownload();
    }

    /**
     * Shows the game when the data file validates. Otherwise it asks the downloader service to
     * start, with a notification that reopens this activity, and shows the progress screen unless
     * no download is needed.
     */
    private void checkResourceDownload()
    {
        if (isDownloadingResources)
            return;

        if (loadDataPath()) {
            initializeGameUI();
        }
        else
        {
            // Build an intent that we will use to start the main
            // activity if the user clicks the notification (e.g.
            // when the download is completed)
            try {
                Intent fromIntent = getIntent();
                // The relaunch intent copies the original action and categories, so tapping the
                // download notification opens the activity the same way the launcher does.
                Intent launchIntent = new Intent(this, getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.setAction(fromIntent.getAction());

                if (fromIntent.getCategories() != null) {
                    for (String category : fromIntent.getCategories()) {
                        launchIntent.addCategory(category);
                    }
                }

                // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for
                // this activity and replaces its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        this,
                        0,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                /**
                 * Determine the current state of whether any of the extension
                 * files are missing. If none are, calling
                 * DownloaderClientMarshaller.startDownloadServiceIfRequired will return
                 * NO_DOWNLOAD_REQUIRED.
                 */

                final int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ResDownloaderService.class);
                // In this branch only a warning is logged; the layout stays as it is.
                if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    Log.w(LOG_TAG, "no resource download is required...");
                } else {
                    initializeDownloadUI();
                    Log.w(LOG_TAG, "initializing resource download...");
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                Log.e(LOG_TAG, "Cannot find own package!");
                e.printStackTrace();
            }
        }
    }

    /**
     * ORs the immersive flags into the current visibility, so flags already set are kept. Below
     * API 19 the flags are written back unchanged.
     */
    private void hideSystemUi()
    {
        int flags = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN           // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i(LOG_TAG, "onWindowFocusChanged. hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // When our activity gains focus, we want to go into "sticky immersive" mode
        hideSystemUi();
    }

    /**
     * Called when the download reports completion. Switches to the game only if the new file
     * passes native validation; otherwise the current screen stays.
     */
    private void verifyDownload()
    {
        if (alreadyVerified)
            return;

        if(loadDataPath())
        {
            alreadyVerified = true;
            initializeGameUI();
        }
    }

    /**
     * Sets DATA_PATH as a side effect and asks native code to validate that file. A file that
     * fails is deleted, unless a download is still writing it, so an invalid file is not kept on
     * storage.
     */
    private boolean loadDataPath()
    {
        DATA_PATH = getDataFileName(true, OBB_VERSION_CODE);
        Log.w(LOG_TAG, String.format("ResourceDataFile: %s\n", DATA_PATH));

        boolean result = nativeValidateResource(DATA_PATH);

        if(result)
        {
            Log.i("OBB Find Result", "FOUND");
        }
        else
        {
            Log.i("OBB Find Result", "NOT_FOUND");
        }

        if(!result)
        {
            File obbFile = new File(DATA_PATH);
            if (!isDownloadingResources && obbFile.exists())
            {
                obbFile.delete();
            }
        }

        return result;
    }

    /**
     * Joins the external storage root, the downloader's expansion directory, the package name and
     * the file name from Helpers, which for the main file at version 28 has the form
     * main.28.<package>.obb.
     */
    private String getDataFileName(boolean mainFile, int version)
    {
        Context context = getApplicationContext();

        final String expPath = Environment.getExternalStorageDirectory().toString()
                + com.google.android.vending.expansion.downloader.Constants.EXP_PATH + context.getPackageName();
        return expPath + File.separator
                + Helpers.getExpansionAPKFileName(context, mainFile, version);
    }

    /**
     * The native pause is queued onto the GL thread, so it runs in order with rendering rather
     * than on the UI thread.
     */
    @Override
    protected void onPause()
    {
        if(glSurface != null)
        {
            glSurface.onPause();
            glSurface.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(LOG_TAG, "pausing OpenGL Renderer");
                    nativePause();
                }
            });
        }
        showKeyboard(false);

        AppSerenity.onPause(this);

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Running the check here lets a download finished while away, or a newly granted
        // permission, lead to the game screen.
        checkResourceDownload();

        if(glSurface != null)
        {
            glSurface.onResume();
            glSurface.queueEvent(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(LOG_TAG, "resuming OpenGL Renderer");
                    nativeResume();
                }
            });
        }

        if(billingProc != null)
            billingProc.resume();

        AppSerenity.onResume(this);
        super.onResume();
    }

    /**
     * The stub exists only after initializeDownloadUI has run. Because that can happen inside
     * onCreate, the first onStart attaches the download callbacks.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        mMediaLink.start();

        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.connect(this);
        }
    }

    @Override
    protected void onStop()
    {
        // Called whether or not the game layout was ever created.
        nativeStop();

        if (mDownloaderClientStub != null)
        {
            mDownloaderClientStub.disconnect(this);
        }

        mMediaLink.stop();

        super.onStop();

        if (forceQuit)
        {
            // Posted on the main looper, so the process is killed 1800 ms after onStop returns,
            // once the finishing activity has had time to stop.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1800); // 1800 milliseconds delay
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.i(LOG_TAG, "onDestroy(...)");

        if (billingProc != null)
        {
            billingProc.destroy();
        }

        // Cleared here so static helpers called later find no activity rather than a destroyed
        // one.
        sInstance = null;

        AppSerenity.onDestroy(this);
        // The offerwall manager's timer thread would outlive this activity.
        offerwallManager.mTimer.cancel();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState()");
        mMediaLink.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    protected void restoreState(Bundle savedInstanceState)
    {
        // Perform any restoration here, if required
        Log.i(LOG_TAG, "restoreState()");
        mMediaLink.restoreState(savedInstanceState);
    }

    /**
     * gameMode is set before the glSurface check, so even the early return below marks the game as
     * started. MediaLink receives the data path before the layout containing the GL view is
     * inflated.
     */
    private void initializeGameUI()
    {
        if(gameMode == 2)
            return;

        gameMode = 2;

        PROFILE_PATH = getFilesDir().getAbsolutePath();
        Log.w(LOG_TAG, String.format("DataFilesDir = %s\n", PROFILE_PATH));

        if (glSurface != null)
        {
            Log.w(LOG_TAG, ">>>called initializeGameUI() after destroy");
            return;
        }

        mMediaLink.setResourceFile(DATA_PATH);

        setContentView(R.layout.main);
        glSurface = findViewById(R.id.glView);

        if (glSurface == null)
            return;
    }

    /**
     * A cross-promo view may consume the press first. Otherwise two presses within 2000 ms finish
     * the app: a press at 0 s shows the toast, a second at 1.5 s quits, but a second at 2.5 s only
     * shows the toast again.
     */
    @Override
    public void onBackPressed()
    {
        if(CrossPromoHelper.onBackPressed() == 1)
            return;

        if (doubleBackToExitPressedOnce)
        {
            forceQuit = true;
            this.finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getString(R.string.click_quit), Toast.LENGTH_SHORT).show();

        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // "back" gets the default handling, other keys go to the native side
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return super.onKeyDown(keyCode, event);
        }

        // Returning false means the event is not marked as handled, so default key handling still
        // runs after native code sees it.
        nativeKeyEvent(keyCode, event.getUnicodeChar());
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the offerwall manager, whatever its request code.
        getInstance().getOfferwallManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the processor only once and registers this activity as the handler, so purchase
     * results come back through onProductPurchased and onBillingError.
     */
    private void createBillingProcessor()
    {
        if (null != billingProc) return;

        billingProc = new BillingProcessor(this);
        billingProc.setBillingHandler(this);
    }

    /**
     * May be called from any thread, since the work is posted to the UI thread. Showing forces the
     * soft keyboard open. Hiding also restores immersive mode and returns focus to the GL surface,
     * so key events reach it again.
     */
    public static void showKeyboard(final boolean isShow)
    {
        final GLActivity activity = getInstance();
        if (activity == null || activity.glSurface == null)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    if (isShow)
                    {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                    else
                    {
                        imm.hideSoftInputFromWindow(activity.glSurface.getWindowToken(), 0);
                        activity.hideSystemUi();
                        activity.glSurface.requestFocus();
                    }
                    isKeyBoardActive = isShow;
                }
            }
        });
    }

    /**
     * True only when an activity exists and the input method reports that a view is accepting
     * text.
     */
    public static boolean isKeyboardAcceptingText()
    {
        GLActivity activity = getInstance();
        if (activity == null)
            return false;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            if(imm.isAcceptingText())
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isKeyboardActive()
    {
        return isKeyBoardActive;
    }

    /**
     * Converts the pixel size to inches using the per-axis dpi and compares the diagonal with 7.
     * For example, 1200x1920 at 216 dpi gives about 5.56 by 8.89 inches, a 10.5 inch diagonal and
     * true; 1080x1920 at 440 dpi gives about a 5.0 inch diagonal and false.
     */
    public static boolean isTablet()
    {
        GLActivity activity = getInstance();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        return diagonalInches >= 7.0;
    }

    /**
     * Posted through uiHandler, so native or background callers can restore immersive mode safely
     * on the main thread.
     */
    public void restoreUI()
    {
        uiHandler.post(new Runnable()
        {
            @Override public void run()
            {
                hideSystemUi();
            }
       });
    }

    public static void openURL(final String url)
    {
        final GLActivity activity = getInstance();
        if(null == activity)
            return;

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String someUrl = url;
                if(!someUrl.contains("://") )
                {
                    someUrl = "http://" + someUrl;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(someUrl));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Opens the store listing through the market scheme. If no app handles that scheme, it falls
     * back to the web store page. NO_HISTORY keeps the store page out of the back stack.
     */
    public static void OpenRateURL()
    {
        GLActivity activity = getInstance();
        final String appName = activity.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appName);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(flags);
        try
        {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e)
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Splits extra on spaces, then each token on "=". "a=1 b=2" gives {a=1, b=2}; tokens such as
     * "c" or "d=e=f" are skipped, and an empty extra skips parsing.
     */
    public static void checkPoint(String point, String extra)
    {
        if(!extra.isEmpty())
        {
            // space-separated "key=value" pairs

            String[] keys = extra.split(" ");

            Map<String,String> args = new HashMap<String,String>();

            for (String key: keys)
            {
                String[] kv = key.split("=");

                if(kv.length != 2)
                    continue;

                args.put(kv[0], kv[1]);
            }
        }
    }

    public static void purchase(String productId)
    {
        GLActivity activity = getInstance();
        if(null == activity)
            return;

        // Starts the purchase flow; its outcome arrives later through onProductPurchased or
        // onBillingError.
        activity.billingProc.purchaseItem(productId);

        if(activity.billingProc != null)
            activity.billingProc.resume();
    }

    public static void restorePurchases()
    {
        GLActivity activity = getInstance();
        if(null == activity)
            return;

        // A false return is reported to native code at once as a history error. Otherwise the
        // result arrives through onPurchaseHistoryRestored.
        if (!activity.billingProc.restorePurchases())
        {
            Log.i(LOG_TAG, "purchase_history: error");
            nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR, "");
        }
    }

    public static void putBooleanValue(String name, boolean val)
    {
        // Private, activity-scoped preferences. commit writes synchronously before returning.
        SharedPreferences.Editor editor = getInstance().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, val);
        editor.commit();
    }

    public static boolean getBooleanValue(String name)
    {
        // Returns false for a name that was never stored.
        return getInstance().getPreferences(Context.MODE_PRIVATE).getBoolean(name, false);
    }

    @Override
    public void onProductPurchased(String productId)
    {
        Log.i(LOG_TAG, "onProductPurchased");

        nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_OK, productId);
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
        Log.i(LOG_TAG, "onPurchaseHistoryRestored");
        // Reports with the literal key "purchase_history" and value "restored", not with the
        // ASYNC_RESPONSE constants.
        nativeAsyncResult("purchase_history", "restored");
    }

    @Override
    public void onBillingError(int errorCode)
    {
        Log.i(LOG_TAG, "onBillingError");

        // Error codes reported by the BillingProcessor; codes not listed are ignored
        switch (errorCode)
        {
            case 2:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_response_error");
                break;
            case 3:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_unavailable");
                break;
            case 4:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_UNAVAILABLE, "<productId>");
                break;
            case 5:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_developer_error");
                break;
            case -2:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_invalid_signature");
                break;
            case 6:
                nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_other_error");
                break;
        }
    }

    @Override
    public void onBillingInitialized()
    {
        Log.i(LOG_TAG, "Billing Subsystem Initialized");
    }

    /**
     * The stub is created before the layout. The retry button starts hidden and is shown only by
     * downloadFailed.
     */
    private void initializeDownloadUI()
    {
        if(gameMode == 1)
            return;

        gameMode = 1;

        isDownloadingResources = true;
        // connect with progress bar downloader service
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ResDownloaderService.class);

        setContentView(R.layout.download);
        mPB = findViewById(com.appserenity.R.id.progressBar);

        mStatusText = findViewById(R.id.statusText);
        mProgressText = findViewById(R.id.textViewProgress);
        mRetryButton = findViewById(R.id.retryButton);

        mRetryButton.setVisibility(View.INVISIBLE);
        // Retry works because downloadFailed cleared isDownloadingResources, so
        // checkResourceDownload can ask the downloader service again.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mRetryButton.setVisibility(View.INVISIBLE);
                setStatusMessage(R.string.download_waiting);

                checkResourceDownload();
            }
        });
    }

    private TextView mStatusText;
    private TextView mProgressText;
    private Button mRetryButton;
    private ProgressBar mPB;

    /**
     * Marks the download as stopped so a retry or onResume can restart it, and shows the retry
     * button.
     */
    private void downloadFailed(int messageId)
    {
        isDownloadingResources = false;
        setStatusMessage(messageId);
        mRetryButton.setVisibility(View.VISIBLE);
    }

    private void setStatusMessage(int messageId)
    {
        // Does nothing before the download layout has been inflated.
        if (null == mStatusText) return;

        mStatusText.setText(getResources().getString(messageId));
    }

    //----------------------------------------------------------------------------------------------
    // marshaller... from expansion downloader support package

    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    /**
     * Builds a proxy to the service and gives it this client's messenger, so state and progress
     * callbacks start arriving.
     */
    @Override
    public void onServiceConnected(Messenger m)
    {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * Maps the downloader's state codes to status text. Codes not listed make the bar
     * indeterminate; code 7 leaves it determinate with no message change.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        Log.w(LOG_TAG, "onDownloadStateChanged : " + newState);

        boolean indeterminate = false;

        // newState is one of the downloader's state codes
        switch (newState)
        {
            case 2:
            case 3:
                setStatusMessage(R.string.state_connecting);
                indeterminate = true;
                break;
            case 4:
                setStatusMessage(R.string.state_downloading);
                break;
            case 5:
                setStatusMessage(R.string.state_completed);
                mProgressText.setText(R.string.state_download_done);
                mPB.setProgress(mPB.getMax());

                alreadyVerified = false;
                isDownloadingResources = false;
                // Verify the downloaded file
                verifyDownload();
                // Returns before setIndeterminate, so the bar stays determinate and full while the
                // file is verified.
                return;
            case 7:
                break;
            case 8:
            case 9:
                downloadFailed(R.string.state_paused_network_unavailable);
                break;
            case 10:
            case 12:
                setStatusMessage(R.string.state_paused_sdcard_unavailable);
                // Storage loss stops the download flag without showing the retry button; the next
                // onResume checks again.
                isDownloadingResources = false;
                break;
            case 13:
                downloadFailed(R.string.download_failed_unlicensed);
                break;
            case 14:
                downloadFailed(R.string.download_failed_fetching_url);
                break;
            case 16:
                downloadFailed(R.string.download_failed_unlicensed);
                break;
            case 17:
                downloadFailed(R.string.state_failed);
                break;

            default:
                indeterminate = true;
                break;
        }
        mPB.setIndeterminate(indeterminate);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress)
    {
        // Shifting by 8 divides byte counts by 256 so large files fit an int ProgressBar range.
        // For example, 1,073,741,824 bytes become 4,194,304.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is computed in long arithmetic. For example, 536,870,912 * 100 /
        // 1,073,741,824 gives 50.
        mProgressText.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "% - " + Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case 1: {
                boolean permissionGranted = false;
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE in
                // checkPermissions' request order. A denial leaves the current screen unchanged.
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    permissionGranted = true;
                }

                if(permissionGranted)
                {
                    if(loadDataPath())
                    {
                        initializeGameUI();
                    }
                    else
                    {
                        checkResourceDownload();
                    }
                }
            }
            // Request code 1 returns here and never reaches the superclass call below.
            return;
        }
        // other 'case' lines to check for other permissions this app might request
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unlike openURL, the URL is not given a scheme, and the intent starts on the calling thread.
     */
    public static void OpenUrl(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        GLActivity activity = GLActivity.getInstance();
        activity.startActivity(intent);
    }

    public static int isOnline(int param) // parameter is not used
    {
        // Reads sInstance directly and returns 1 or 0 instead of a boolean.
        ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE); // wifi + mobile network
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return 1;
        }

        return 0;
    }

    //----------------------------------------------------------------------------------------------

    public static native void nativeInit(String filename, String dataPath);
    public static native void nativeResize(int w, int h);
    public static native void nativeTouch(int action, int num, int []ids, int []xs, int []ys);
    public static native void nativeScaleBegin(float fx, float fy, float scale);
    public static native void nativeScale(float fx, float fy, float scale);
    public static native void nativeScaleEnd();
    public static native void nativeRender();
    public static native void nativeResume();
    public static native void nativePause();
    public static native void nativeRecreate();
    private static native void nativeStop();
    private static native void nativeKeyEvent(int keyCode, int unicodeChar);
    public static native void nativeOnVideoOpened();
    public static native void nativeOnVideoClosed(boolean isRewarded);
    public static native void nativeOnReceiveReward(int rewardId, int rewardValue);
    private static native void nativeAsyncResult(String result, String objId);
    private static native boolean nativeValidateResource(String filename);

    //----------------------------------------------------------------------------------------------

    static
    {
        // Loaded when the class initialises, so the native methods above resolve before any
        // instance method can call them.
        System.loadLibrary("ror3");
    }

    //----------------------------------------------------------------------------------------------

}
