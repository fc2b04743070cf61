/*
 * Hosts the engine in one Android activity. onCreate measures the screen, locks a landscape
 * orientation, reads launch extras and device facts, then builds a layout of a GL surface with a
 * hidden 1x1 edit text above it, and forwards the launch extras to native code on the GL thread.
 * Many public methods post their work to the main thread through mMainThreadHandler, and
 * runOnGLThread queues work on the GL surface's render thread. Local notifications are scheduled
 * with AlarmManager; each message id is mapped to a lasting integer request code in shared
 * preferences, so a later cancel can rebuild a matching PendingIntent.
 */
package com.selmelia.mengine.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.PointerIcon;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.selmelia.mengine.lib.billing.MBillingListener;
import com.selmelia.mengine.lib.billing.MBillingManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MEngineHelperListener so that MEngineHelper.init(this, this) can call back into
 * onDestroyHook.
 */
public class MEngineActivity extends Activity implements MEngineHelper.MEngineHelperListener {

    /**
     * Static reference to the activity, set in onCreate after super.onCreate. ShareContent builds
     * its progress dialog from it, and getAndroidId_new reads the content resolver through it.
     */
    public static MEngineActivity mContext;
    /**
     * Screen diagonal in inches, rounded to one decimal. setScreenMagnitude computes it before
     * super.onCreate, and IsPhoneDevice compares it with MAGIC_PHONE_TABLET_LINE.
     */
    public float mScreenMagnitude;
    /**
     * Expansion file paths taken from the KD_OBB_PATH and KD_PATCH_OBB_PATH extras of the launch
     * intent. Both stay null when the intent has no extras, and each is null when its key is
     * absent.
     */
    public String mObbFullPathName;
    public String mPatchObbFullPathName;
    /**
     * Package versionName, or an empty string when the package lookup fails.
     */
    public String mVersionName;

    /**
     * Type codes accepted by vibrate; any other value makes vibrate return without vibrating.
     */
    private static final int MDEVICE_VIBRATE_TYPE_DEFAULT = 0;
    private static final int MDEVICE_VIBRATE_TYPE_PEEK = 1;
    private static final int MDEVICE_VIBRATE_TYPE_POP = 2;
    private static final int MDEVICE_VIBRATE_TYPE_THREE_PULSES = 3;

    /**
     * Channel id used for notifications sent without a category. LocalNotifSend creates this
     * channel on demand.
     */
    private static final String DEFAULT_NOTIFICATION_CHANNEL = "notifications";

    /**
     * Preference file that maps each message id to the integer request code of its alarm
     * PendingIntent. LOCAL_NOTIF_PREF_TEXT names the file from which the cancel paths read
     * notification text, also keyed by message id.
     */
    private static final String LOCAL_NOTIF_PREF_IDS = "LOCAL_NOTIF_PREF_IDS";
    private static final String LOCAL_NOTIF_PREF_TEXT = "LOCAL_NOTIF_PREF_TEXT";

    /**
     * Handler on the main looper, created in onCreate. Posting through it defers work even when
     * the caller is already on the main thread. Methods that use it must not run before onCreate.
     */
    public Handler mMainThreadHandler;

    // available memory in mb
    public int availMemory = -1;

    /**
     * Filled once in onCreate from the http.agent system property. If that property is null,
     * StringBuilder appends the text null.
     */
    public StringBuilder mUserAgent = new StringBuilder();

    // file directory
    private String fileDirectory;

    // developer mode
    public boolean mDeveloperMode = false;

    // screen size in inches below which the device counts as a phone
    private final static int MAGIC_PHONE_TABLET_LINE = 8;

    // Vibration support flag
    private boolean mIsVibrationSupported = false;

    // gl surface
    public MEngineGLSurfaceView mGLView;

    // Custom notification receiver
    private Class mCustomNotificationReceiver = null;

    // Game Center
    private MGameCenterHelper mGameCenterHelper = null;
    /**
     * FileProvider authority, set to the package name plus .fileprovider by ShareExtension before
     * the background task passes it to FileProvider.getUriForFile. It must match a provider
     * declared for the app, or that call throws.
     */
    protected String mShareAuthority;

    // MEngine EditText. Use for native keyboard support.
    public MEngineEditText editText = null;

    // Billing
    private MBillingManager mBillingManager = null;
    /**
     * Kept so a billing manager created later by initializeBilling can be given this listener.
     * Whichever runs first, setBillingListener or the manager creation, the manager ends up
     * holding the listener.
     */
    private MBillingListener mBillingListener = null;

    // share extension code.
    private static final int SHARE_EXTENSION_REQUEST_CODE = 8347;

    /**
     * Preference file written by SetStringForKey.
     */
    private static final String PREFS_NAME = "MEnginePreferences";

    private static final String TAG = "MEngineActivity";

    /**
     * Static so isForeground can be called without an instance. It is true between onResume and
     * onPause.
     */
    private static boolean onForeground = false;

    /**
     * Progress dialog shown by ShareContent.onPreExecute and dismissed in onPostExecute. It is not
     * cancelable, so it stays up until the background work finishes.
     */
    private ProgressDialog pDialog;

    /**
     * The steps before super.onCreate only use the window and the window manager, which exist once
     * the activity is attached. So the screen is measured and the orientation requested before any
     * content view is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setScreenMagnitude();

        ChangeOrientation();

        // Re-runs ChangeOrientation whenever the auto-rotate setting changes. The observer is
        // unregistered in onDestroy.
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true,
                rotationObserver
        );

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The fullscreen flag is cleared when the bars come back, for example after a
                    // swipe from the screen edge, so immersive mode is applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        hideSystemUI();
                    }
                }
            });
        }

        super.onCreate(savedInstanceState);

        // synch OpenUDID
        OpenUDID_manager.sync(this);

        MAdvertisingHelper.initialize(this);

        // Set before init and initializeBilling, because initializeBilling posts to
        // mMainThreadHandler.
        mContext = this;
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        // getExtras returns null for an intent without extras. The NullPointerException that
        // follows is caught, and both paths stay null.
        try {
            this.mObbFullPathName = this.getIntent().getExtras().getString("KD_OBB_PATH");
            this.mPatchObbFullPathName = this.getIntent().getExtras().getString("KD_PATCH_OBB_PATH");
        } catch (NullPointerException ex) {
            Log.d(TAG, "obb path is not set");
        }

        fileDirectory = getFilesDir().getAbsolutePath();

        // get available RAM on the device
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Converts bytes to whole mebibytes, truncating; 3221225472 available bytes give 3072. The
        // value is read once here and is not refreshed.
        availMemory = (int)(memoryInfo.availMem / 1048576L);

        mUserAgent.append(System.getProperty("http.agent"));

        try {
            mVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0 ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName = "";
        }
        Log.v(TAG, "Application version: " + mVersionName);

        // getIdentifier returns 0 when the app defines no developer_mode bool resource, and
        // mDeveloperMode then stays false.
        int devModeId = getResources().getIdentifier("developer_mode", "bool", getPackageName());
        if (devModeId != 0 ) {
            mDeveloperMode = this.getResources().getBoolean(devModeId);
            Log.v(TAG, "Developer Mode: " + mDeveloperMode);
        }

        // support soft vibrate
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // If the service is missing or the device has no vibrator, support stays false.
        if(v!=null) {
            mIsVibrationSupported = v.hasVibrator();
        }

        // MEngine lib initialization
        init();
        // Billing setup is posted to the main handler, so it runs after onCreate returns. Launch
        // extras are sent only after init, because runOnGLThread drops work while mGLView is null.
        initializeBilling();

        // Send Intent's parameters
        sendStartIntentParameters(getIntent());
    }

    @Override
    public void onResume() {
        // Marks the activity as in the foreground for isForeground; onPause clears it.
        MEngineActivity.onForeground = true;

        super.onResume();

        if(mBillingManager != null) {
            mBillingManager.handleOnResume();
        }


        // A GLSurfaceView needs onResume and onPause passed on from the activity so its render
        // thread is resumed and paused.
        mGLView.onResume();
        MEngineHelper.getClipboardTextMain();
        // Each resume removes any stored notification_text from the notification_file preferences.
        SharedPreferences preferenceManager = this.getSharedPreferences("notification_file", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferenceManager.edit();
        editor.remove("notification_text");
        editor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        mGLView.onPause();
        MEngineActivity.onForeground = false;
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4291 only reapplies immersive mode, after a 500 ms delay. Every other code,
        // including the share code, is first passed to MFacebookManager.
        if (requestCode == 4291) {
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSystemUI();
                }
            }, 500);
        } else {
            MFacebookManager.onActivityResult(requestCode, resultCode, data);
        }

        // ShareContent.onPostExecute starts the share chooser with this code. The native callback
        // gets the component stored under share_chosen_component, or an empty string below API 22
        // or when nothing was stored.
        if (requestCode == SHARE_EXTENSION_REQUEST_CODE) {
            String chosenComponent = "";

            if (Build.VERSION.SDK_INT >= 22) {
                SharedPreferences prefs = getSharedPreferences("share_content_file", Context.MODE_PRIVATE);
                chosenComponent = prefs.getString("share_chosen_component", "");
                // Cleared once read, so a later dismissed chooser gives no app, not this one.
                prefs.edit().remove("share_chosen_component").apply();
            }

            nativeShareExtensionCallback(chosenComponent);
        }

        // Game services and billing receive every result, whichever code matched above.
        if (mGameCenterHelper != null) {
            mGameCenterHelper.handleOnActivityResult(requestCode, resultCode, data);
        }

        if (mBillingManager != null) {
            mBillingManager.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Send Intent's parameters
        sendStartIntentParameters(intent);
    }

    /**
     * Builds the content view: a full-screen FrameLayout with the GL surface at index 0 and the
     * edit text at index 1, above it.
     */
    private void init() {
        MEngineHelper.init(this, this);

        // layout params for view map
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // layout for GL and EditText
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(lParams);

        // layout params of edit text
        ViewGroup.LayoutParams etParams = new ViewGroup.LayoutParams(1,1);

        // create edit text
        editText = new MEngineEditText(this);
        // A 1x1 size at position (-1,-1) keeps the edit text out of view while it stays part of
        // the layout.
        editText.setLayoutParams(etParams);

        // set edit text out of screen
        editText.setX(-1);
        editText.setY(-1);

        // create GLView
        mGLView = new MEngineGLSurfaceView(this);
        // Requests a 32-bit RGBA surface for the GL view.
        mGLView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLView.setMEngineRenderer(new MEngineRenderer());
        mGLView.setMengineEditText(editText);
        mGLView.setParentActivity(this);

        // add view to layout
        layout.addView(mGLView, 0);
        layout.addView(editText, 1);

        setContentView(layout);
    }

    /**
     * Queues r on the GL render thread. Does nothing when the GL view has not been created yet.
     */
    public void runOnGLThread(Runnable r) {
        if (mGLView != null) {
            mGLView.queueEvent(r);
        }
    }

    /**
     * Always posts r to the main queue, even when called from the main thread, so r runs after the
     * current message finishes.
     */
    public void runOnMainThread(Runnable r) {
        mMainThreadHandler.post(r);
    }

    /**
     * Creates the billing manager once, on the main thread; the null check keeps a second call
     * from replacing it. Test mode comes from the developer_mode resource and is set here only
     * when a listener was registered before this runnable runs.
     */
    private void initializeBilling() {
        runOnMainThread(() -> {
            if (mBillingManager == null) {
                mBillingManager = new MBillingManager(this);
                if(mBillingListener != null) {
                    mBillingManager.setBillingListener(mBillingListener);
                    mBillingManager.setTestMode(GetDeveloperMode());
                }
            }
        });
    }

    /**
     * Stores the listener and, if the manager already exists, passes it on at once. Otherwise
     * initializeBilling applies it when it creates the manager.
     */
    public final void setBillingListener(MBillingListener billingListener) {
        mBillingListener = billingListener;
        if (mBillingManager != null) {
            mBillingManager.setBillingListener(mBillingListener);
        }
    }

    /**
     * Computes the diagonal as sqrt((w/xdpi)^2 + (h/ydpi)^2), rounded to one decimal. Example:
     * 1080 by 2340 pixels at 400 dpi on both axes give 2.7 and 5.85 inches. sqrt(41.5125) is about
     * 6.443, round(64.43) is 64, and the result is 6.4, which counts as a phone.
     */
    private void setScreenMagnitude() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;

        // The metrics size can leave out system decorations, so the raw size is read by
        // reflection: getRawWidth and getRawHeight on API 14 to 16, getRealSize from API 17. If
        // reflection fails, the metrics size is kept.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }

        mScreenMagnitude = (float) (Math.round(10 * Math.sqrt(Math.pow(realWidth / displayMetrics.xdpi, 2) + Math.pow(realHeight / displayMetrics.ydpi, 2))) / 10.0);
        Log.d(TAG, "IsPhone : " + (this.mScreenMagnitude < MAGIC_PHONE_TABLET_LINE));
        Log.d(TAG, "Screen inches : " + this.mScreenMagnitude);
    }

    public float GetScreenMagnitude(){
        return this.mScreenMagnitude;
    }

    public void SetContentView(){

    }

    public void SetProgressBar(){

    }

    /**
     * Sets the share authority, then creates and starts ShareContent on the main thread, since an
     * AsyncTask must be executed from the UI thread.
     */
    protected void ShareExtension(String title, String fullText, String imgLink, String imgPath){
        mShareAuthority = this.getPackageName() +".fileprovider";
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareContent().setTitle(title).execute(fullText, imgLink, imgPath);
            }
        });
    }

    /**
     * Shares in three steps: a blocking progress dialog on the UI thread, building the send intent
     * with an optional image in the background, and then a chooser started for a result.
     */
    protected class ShareContent extends AsyncTask<String, Void, Intent> {

        /**
         * Chooser title. setTitle replaces it and returns this, so calls can be chained.
         */
        String title = "Share using";
        public ShareContent setTitle(String title){
            this.title = title;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MEngineActivity.mContext);
            pDialog.setMessage("Share...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Intent doInBackground(String... args) {
            // Arguments arrive in the order ShareExtension passes them: text, image URL, local
            // image path.
            String fullText = args[0];
            String imgLink = args[1];
            String imgPath = args[2];

            Intent shareInt = new Intent();
            shareInt.setAction(Intent.ACTION_SEND);
            shareInt.putExtra(Intent.EXTRA_TEXT, fullText);

            shareInt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareInt.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // A non-empty imgPath takes priority; the URL is fetched only when the path is empty.
            // Any IOException here, such as a non-200 response or a failed folder creation, leaves
            // a text-only share typed text/plain, with no stream.
            try {
                InputStream input;
                if (!imgPath.isEmpty()) {
                    FileInputStream fileInputStream = new FileInputStream(imgPath);
                    input = new BufferedInputStream(fileInputStream);
                } else {
                    URL url = new URL(imgLink);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    if (connection.getResponseCode() != 200) {
                        connection.disconnect();
                        throw new IOException("Connection fail");
                    }

                    input = new BufferedInputStream(connection.getInputStream());
                }

                // setup location for saved images
                File imgFolder = new File(getApplicationContext().getFilesDir(), "images");
                if (!imgFolder.exists()) {
                    if (!imgFolder.mkdir()) {
                        throw new IOException("Cannot create image folder");
                    }
                }

                // The file name is always the same, so each share overwrites the previous image.
                File imgFile = new File(imgFolder, "downloaded_image.png");
                FileOutputStream output = new FileOutputStream(imgFile);

                // Copies in 1 KB chunks. The finally block closes both streams even when a read or
                // write fails, and the exception then falls through to the text-only path.
                byte[] data = new byte[1024];
                int count;
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                } finally {
                    output.close();
                    input.close();
                }

                // Exposes the file as a content URI instead of a file path. FileProvider needs a
                // path configuration that covers the images folder under getFilesDir.
                Uri uri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        mShareAuthority,
                        imgFile);
                shareInt.setType("image/*");
                shareInt.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (IOException e) {
                shareInt.setType("text/plain");
            }
            return shareInt;
        }

        @Override
        protected void onPostExecute(Intent shareInt) {
            // Dismissed before the chooser starts.
            pDialog.dismiss();

            Intent chooser;
            // From API 22 the chooser can report the picked component through an IntentSender.
            // Older versions get a plain chooser, and the callback then sends an empty component.
            if (Build.VERSION.SDK_INT >= 22) {
                PendingIntent callback;
                if (Build.VERSION.SDK_INT >= 31) {
                    // API 31+ requires an explicit mutability flag on every PendingIntent. It must be
                    // mutable: the chooser fills the chosen component into it.
                    callback = PendingIntent.getBroadcast(getApplicationContext(),
                            SHARE_EXTENSION_REQUEST_CODE,
                            new Intent(getApplicationContext(), MShareContentBroadcast.class),
                            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                    );
                } else {
                    callback = PendingIntent.getBroadcast(getApplicationContext(),
                            SHARE_EXTENSION_REQUEST_CODE,
                            new Intent(getApplicationContext(), MShareContentBroadcast.class),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                }

                chooser = Intent.createChooser(shareInt, title, callback.getIntentSender());
            } else {
                chooser = Intent.createChooser(shareInt, title);
            }

            // Started for a result so that onActivityResult can call nativeShareExtensionCallback
            // when the chooser returns.
            startActivityForResult(chooser, SHARE_EXTENSION_REQUEST_CODE);
        }
    }

    public int getAvailableMemory() {
        return availMemory;
    }

    public String GetObbFullPathName() {
        return this.mObbFullPathName;
    }

    public String GetPatchObbFullPathName() {
        return this.mPatchObbFullPathName;
    }

    public String GetFileDirectory() {
        return this.fileDirectory;
    }

    public String getAdvertisingId() {
        return MAdvertisingHelper.getAdvertisingId();
    }

    /**
     * Returns the OpenUDID value, or an empty string while none is available.
     */
    public String getAndroidId() {
        String openUDID = OpenUDID_manager.getOpenUDID();
        return openUDID == null ? "" : openUDID;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the static mContext, so onCreate must have run
     * first.
     */
    public String getAndroidId_new() {return Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);}

    public boolean GetDeveloperMode() {
        return this.mDeveloperMode;
    }

    /**
     * Posted to the main thread. GetDeviceSleepMode reads the GL view directly on the calling
     * thread, so it may not yet see a value set just before.
     */
    public void SetDeviceSleepMode(final boolean enabled) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mGLView.setDeviceSleepMode(enabled);
            }
        });
    }

    public boolean GetDeviceSleepMode() {
        return mGLView.getDeviceSleepMode();
    }

    public void setPointerIcon(PointerIcon icon) {
        mGLView.setCustomPointerIcon(icon);
    }

    public boolean isVibrationSupported() {
        return mIsVibrationSupported;
    }

    /**
     * Patterns follow the Vibrator convention: the first value is a delay, then on and off
     * durations alternate, and -1 means no repeat. Three pulses are on 20, off 20, on 20, off 20,
     * on 20 ms, 100 ms in all.
     */
    public void vibrate(int type) {
        long[] comb = null;
        switch (type) {
            case MDEVICE_VIBRATE_TYPE_DEFAULT:
                comb = new long[]{ 0, 400 };
                break;

            case MDEVICE_VIBRATE_TYPE_PEEK:
                comb = new long[]{ 0, 10 };
                break;

            case MDEVICE_VIBRATE_TYPE_POP:
                comb = new long[]{ 0, 20 };
                break;

            case MDEVICE_VIBRATE_TYPE_THREE_PULSES:
                comb = new long[]{ 0, 20,20,20,20,20 };
                break;

        }
        if (comb == null) return;

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // From API 26, VibrationEffect is used in place of the older pattern call.
        if (Build.VERSION.SDK_INT >= 26) {
            v.vibrate(VibrationEffect.createWaveform(comb, -1));
        } else {
            v.vibrate(comb, -1);
        }
    }

    /**
     * True when a keyboard is available and the hardware keyboard is reported hidden, so input
     * would come from a soft keyboard.
     */
    public final boolean isSoftKeyboardAvailable() {
        Configuration config = getResources().getConfiguration();
        return (config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES);
    }

    /**
     * Fixed to false here; subclasses can override it.
     */
    public boolean isDesktopMode() {
        return false;
    }

    /**
     * Multi-window mode exists from API 24; earlier versions report false.
     */
    public boolean isWindowedMode() {
        if(Build.VERSION.SDK_INT < 24) {
            return false;
        }

        return this.isInMultiWindowMode();
    }

    /**
     * commit writes synchronously and blocks the caller until the file is written. Its success
     * result is ignored.
     */
    public void SetStringForKey(String key, String value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A diagonal of exactly 8.0 inches counts as a tablet.
     */
    public boolean IsPhoneDevice(){
        return (this.mScreenMagnitude < MAGIC_PHONE_TABLET_LINE);
    }

    public static boolean isForeground() {
        return MEngineActivity.onForeground;
    }

    /**
     * Uses the same measurement as setScreenMagnitude and returns the full display width and
     * height in pixels for the current rotation.
     */
    public Pair<Integer, Integer> getDisplaySize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int realWidth = displayMetrics.widthPixels;
        int realHeight = displayMetrics.heightPixels;

        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                realWidth = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception ignored) {

            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                realWidth = realSize.x;
                realHeight = realSize.y;
            } catch (Exception ignored) {

            }
        }

        return Pair.create(realWidth, realHeight);
    }

    /**
     * Reads the first line of /proc/meminfo, normally MemTotal followed by a value in kB. For
     * MemTotal: 3868764 kB, the split gives tokens[1] = 3868764, and integer division by 1024
     * gives 3778 MB. A read failure returns -1.
     */
    public int getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String firstLine = "";
        String[] tokens;
        int totalMemory = -1;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();
            tokens = firstLine.split("\\s+");
            for (String num : tokens) {
                Log.i(firstLine, num + "\t");
            }
            totalMemory = Integer.parseInt(tokens[1]) / 1024;
            reader.close();
            return totalMemory;
        } catch (IOException e) {
            return -1;
        }
    }

    /*** Google Region ***/

    public void LoginToGoogle() {
        // Opens this app's Play Store page through the market scheme, and falls back to the web
        // URL when no app handles market links.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
    }

    /*** Game Center ***/

    protected final void initializeGameCenter() {
        // Must be called before the GameCenter methods do anything. Until then, actions are
        // skipped and queries return false or an empty string.
        mGameCenterHelper = new MGameCenterHelper(this);
    }

    protected void GameCenterAuthenticate() {
        // Actions are posted to the main thread, while the query methods below read the helper
        // directly on the calling thread.
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.startSignInIntent();
            }
        });
    }

    protected boolean GameCenterIsPlayerAuthenticated() {
        return mGameCenterHelper != null ? mGameCenterHelper.isSignedIn() : false;
    }

    protected void GameCenterLoadAchievements(){
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.showAchievements();
            }
        });
    }

    protected void GameCenterReportAchievement(String achId, float percent) {
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.reportAchievementsProgress(achId, percent);
            }
        });
    }

    protected void GameCenterSetPoint(String leaderboardId, final int points) {
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.reportLeaderboardScore(leaderboardId, points);
            }
        });
    }

    protected void GameCenterShowLeaderboards(String leaderboardId) {
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.showLeaderboard(leaderboardId);
            }
        });
    }

    protected void GameCenterReportEventProgress(String eventId, int progress) {
        mMainThreadHandler.post(() -> {
            if(mGameCenterHelper != null){
                mGameCenterHelper.reportEvent(eventId, progress);
            }
        });
    }

    protected String GameCenterGetPlayerId() {
        return mGameCenterHelper != null ? mGameCenterHelper.getPlayerId() : "";
    }

    protected String GameCenterGetServerAuthCode() {
        return mGameCenterHelper != null ? mGameCenterHelper.getServerAuthCode() : "";
    }

    protected String GameCenterGetIdToken() {
        return mGameCenterHelper != null ? mGameCenterHelper.getIdToken() : "";
    }

    public static native void nativeGameCenterCallback(final String event, final int value);

    /**
     * Tells whether the user has blocked this app's notifications.
     */
    public boolean isNotificationsEnable(){
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        return manager.areNotificationsEnabled();
    }

    /**
     * Schedules one local notification per message id. The id keeps its request code across calls,
     * so sending the same id again replaces the pending alarm instead of adding a second one.
     */
    public void LocalNotifSend(final String msgText, final String msgId, final double interval, final String sound, final String category) {
        mMainThreadHandler.post(() -> {
            SharedPreferences prefs = getSharedPreferences(LOCAL_NOTIF_PREF_IDS, Context.MODE_PRIVATE);
            int code = prefs.getInt(msgId, -1);

            // A new id gets the smallest non-negative code not yet stored. Example: with stored
            // codes {0, 1, 3}, 0 equals 0 and 1 equals 1, then 3 differs from 2, so the new code
            // is 2.
            if (code == -1) {
                Map<String, ?> dict = prefs.getAll();

                if (dict != null) {
                    // add all codes to set
                    SortedSet<Integer> codes = new TreeSet<>();
                    for (Map.Entry<String, ?> entry : dict.entrySet()) {
                        if(entry.getValue() instanceof Integer) {
                            codes.add((Integer) entry.getValue());
                        }
                    }

                    // find first free code
                    int freeNum = 0;
                    Iterator<Integer> i = codes.iterator();
                    while(i.hasNext() && i.next() == freeNum) {
                        freeNum++;
                    }

                    code = freeNum;

                    // Saved with apply, so the file write happens asynchronously, but the
                    // in-memory map already holds the new code for the next call.
                    prefs.edit().putInt(msgId, code).apply();
                }
            }

            // whole seconds only
            long intervalMs = (long) interval * 1000;

            // Set notification
            Intent pushIntent;
            // The cast happens before the multiplication above, so an interval of 2.7 becomes 2000
            // ms. The receiver class chosen here must also be in effect when cancelling, because a
            // PendingIntent only matches one built for the same component.
            if(mCustomNotificationReceiver !=  null) {
                pushIntent = new Intent(this, mCustomNotificationReceiver);
            } else {
                pushIntent = new Intent(this, MNotificationsBroadcast.class);
            }

            pushIntent.putExtra("id", msgId);
            pushIntent.putExtra("text", msgText);
            // Without a category, the default channel is created first; creating an existing
            // channel again does not add a duplicate.
            if(category != null) {
                pushIntent.putExtra("category", category);
            } else {
                createDefaultNotificationChannel();
                pushIntent.putExtra("category", DEFAULT_NOTIFICATION_CHANNEL);
            }

            if(sound != null){
                pushIntent.putExtra("sound", sound);
            }

            try {
                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent pending;
                // The request code, not the extras, tells the alarms apart: PendingIntent matching
                // ignores extras, and FLAG_UPDATE_CURRENT replaces the stored extras with these.
                if (Build.VERSION.SDK_INT >= 31) {
                    pending = PendingIntent.getBroadcast(this, code, pushIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pending = PendingIntent.getBroadcast(this, code, pushIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // From API 19, setExact keeps the alarm time exact, where set may be deferred.
                // RTC_WAKEUP counts from wall-clock time and wakes the device.
                if (Build.VERSION.SDK_INT >= 19) {
                    alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMs, pending);
                } else {
                    alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMs, pending);
                }
            } catch( SecurityException ex ) {
                // A SecurityException, for example when exact alarms are not allowed, is printed
                // and the notification is not scheduled.
                ex.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds the PendingIntent with the stored code and the current receiver class, then cancels
     * both it and its alarm. Ids with no stored code are ignored. The code stays stored, so a
     * later send of the same id reuses it.
     */
    public void LocalNotifCancel(final String msgId) {
        mMainThreadHandler.post(() -> {
            SharedPreferences prefs = getSharedPreferences(LOCAL_NOTIF_PREF_IDS, Context.MODE_PRIVATE);
            int code = prefs.getInt(msgId, -1);
            if (code != -1) {
                // Set notification
                Intent pushIntent;
                if (mCustomNotificationReceiver != null) {
                    pushIntent = new Intent(this, mCustomNotificationReceiver);
                } else {
                    pushIntent = new Intent(this, MNotificationsBroadcast.class);
                }

                // These extras don't affect matching; only the code and the target component must
                // equal those used when sending.
                pushIntent.putExtra("id", code);
                SharedPreferences prefs_text = getSharedPreferences(LOCAL_NOTIF_PREF_TEXT, Context.MODE_PRIVATE);
                String text = prefs_text.getString(msgId, "");

                pushIntent.putExtra("text", text);

                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                PendingIntent pending;
                if (Build.VERSION.SDK_INT >= 31) {
                    pending = PendingIntent.getBroadcast(this, code, pushIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pending = PendingIntent.getBroadcast(this, code, pushIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Cancelling the PendingIntent invalidates it, and AlarmManager.cancel removes any
                // alarm set with a matching intent.
                pending.cancel();
                alarm.cancel(pending);
            }
        });
    }

    /**
     * Cancels the alarm of every stored message id in the same way as LocalNotifCancel. Each
     * stored value is cast to int, matching the ints that LocalNotifSend writes. The id mapping
     * itself is kept.
     */
    public void LocalNotifCancelAll() {
        mMainThreadHandler.post(() -> {
            SharedPreferences prefs = getSharedPreferences(LOCAL_NOTIF_PREF_IDS, Context.MODE_PRIVATE);
            Map<String, ?> dict = prefs.getAll();

            if (dict != null) {
                for (Map.Entry<String, ?> entry : dict.entrySet()) {

                    Intent pushIntent;
                    if (mCustomNotificationReceiver != null) {
                        pushIntent = new Intent(this, mCustomNotificationReceiver);
                    } else {
                        pushIntent = new Intent(this, MNotificationsBroadcast.class);
                    }

                    pushIntent.putExtra("id", (int)entry.getValue());

                    SharedPreferences prefs_text = getSharedPreferences(LOCAL_NOTIF_PREF_TEXT, Context.MODE_PRIVATE);
                    pushIntent.putExtra("text", prefs_text.getString(entry.getKey(), ""));

                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    PendingIntent pending;
                    if (Build.VERSION.SDK_INT >= 31) {
                        pending =
                                PendingIntent.getBroadcast(this, (int) entry.getValue(), pushIntent,
                                        PendingIntent.FLAG_IMMUTABLE |
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pending =
                                PendingIntent.getBroadcast(this, (int) entry.getValue(), pushIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    pending.cancel();
                    alarm.cancel(pending);
                }
            }
        });
    }

    /**
     * Removes every notification this app is currently showing; scheduled alarms are not affected.
     */
    public void ClearBadges() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        });
    }

    /**
     * Set this before sending notifications and keep it unchanged, since cancels build their
     * PendingIntent with whatever class is current at that time.
     */
    public void setCustomNotificationReceiver(Class receiver) {
         mCustomNotificationReceiver = receiver;
    }

    private void createDefaultNotificationChannel() {
        createNotificationChannel(
                DEFAULT_NOTIFICATION_CHANNEL,
                "Notifications",
                "Notifications");
    }

    /**
     * Channels exist only from API 26; on earlier versions this does nothing. Creating a channel
     * id that already exists updates its name and description.
     */
    protected final void createNotificationChannel(String id, String name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            notificationManager.createNotificationChannel(channel);
        }
    }

    protected final void deleteNotificationChannel(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(id);
        }
    }

    public final void setInputType(int type) {
        mMainThreadHandler.post(() -> {
            if (editText != null) {
                editText.setInputType(type);
            }
        });
    }

    /**
     * ORs the capitalization flags into the current input type, so flags add up across calls, and
     * a later setInputType replaces them. Both methods post to the same handler, so calls made
     * from one thread apply in call order.
     */
    public void setAutocapitalizationType(final int autocapitalizationType) {
        mMainThreadHandler.post(() -> {
            if (editText != null) {
                int inputType = editText.getInputType();
                editText.setInputType(inputType | autocapitalizationType);
            }
        });
    }

    /**
     * Also runs on every orientation change and whenever the fullscreen flag is cleared, so the
     * bars keep being hidden again.
     */
    public void hideSystemUI() {
        // Sticky immersive mode with low profile.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide the nav bar and status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            );
        }

        // From API 28, content may extend into a display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * The Handler is created when the activity instance is constructed, on the main thread, so
     * onChange runs there.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            ChangeOrientation();
        }
    };

    /**
     * With auto-rotate on, landscape follows the sensor in either direction. With it off, the
     * orientation is locked to the landscape side that matches the current rotation: 0 or 90
     * degrees give landscape, 180 or 270 give reverse landscape.
     */
    public void ChangeOrientation(){
        hideSystemUI();
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }

    /**
     * Unregisters the observer, then ends the whole process, so no in-memory state outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(rotationObserver);

        // Force close the application.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Empty override, so the back key does not finish the activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Called through the MEngineHelperListener interface. It ends the process at once, so
     * onDestroy does not run.
     */
    @Override
    public void onDestroyHook() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Opens the system details screen for this package, where its permissions and notifications
     * can be changed.
     */
    public void openSettings() {
        // try open app's settings
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    protected static native void nativeMEngineActivityInit(MEngineActivity activity);
    protected static native void nativeMEngineActivityKill();
    private native void nativeShareExtensionCallback(final String componentId);
    private native void nativeSendStartIntentParameters(final String paramsJson);

    /**
     * Copies every launch extra into a JSON object and hands its text to native code; extras that
     * JSONObject.put rejects are skipped. Called for the first intent from onCreate and for each
     * later one from onNewIntent.
     */
    private void sendStartIntentParameters(Intent intent) {
        if (intent!= null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                JSONObject json = new JSONObject();

                for (String key: extras.keySet()) {
                    try {
                        json.put(key, extras.get(key));
                    } catch (JSONException e) {
                        // json parsing exception catch.
                    }
                }

                // The JSON text is built here on the calling thread, and the native call runs
                // later on the GL thread.
                runOnGLThread(() -> {
                    nativeSendStartIntentParameters(json.toString());
                });
            }
        }
    }
}
