/*
 * Hosts the game's main Android activity on top of MEngineActivity: it starts native state, shows
 * a full-screen splash image until HideSplash fades it out, and forwards lifecycle, billing and
 * back-button events to MPromo. Third-party setup runs in initializeSDK, either at launch when the
 * stored "legacyApproved" key reads "true" or on a later call. That setup covers main-thread ANR
 * reporting, Firebase analytics, MPromo, AppsFlyer, the advertising ID lookup and the billing
 * service bind. The legacyApproved field gates every MPromo call outside initializeSDK.
 * mMainThreadHandler, created in Init, carries deferred work such as splash removal, analytics
 * events and notification cleanup onto the main thread, so Init must run before any of those
 * methods. The remaining public methods report device facts (desktop mode, phone or tablet, RAM,
 * volume, uptime) and cached attribution values.
 */
package com.selmelia.royaljourney2.google;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.selmelia.mengine.lib.MEngineActivity;
import com.selmelia.mengine.lib.MEngineHelper;
import com.selmelia.mengine.lib.MNotificationsBroadcast;
import com.selmelia.mengine.lib.billing.MBillingListener;
import com.selmelia.mpromo.lib.MPromo;
import com.selmelia.mpromo.lib.MPromoConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the billing listener in onCreate, so the purchase and SKU callbacks below
 * receive results from the engine's billing layer.
 */
public class MainActivity extends MEngineActivity implements MBillingListener {

    private static final String TAG = "MainActivity";

	/**
	 * Splash image view. It is set to null once the fade in HideSplash ends, which is how
	 * isDrawSplash and HideSplash tell that the splash is gone.
	 */
	public CustomImageView mBackground;
    public ViewGroup mRootView;
    final String projectName = "Royal Journey";
	final String platform = "ANDROID";
	private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set by Init. onResume re-runs Init while this is false, so the main-thread handler exists
     * before resumed code posts to it.
     */
    private boolean mInit = false;
    /**
     * Set when the system restores saved state; the next onStop then hands control to the helper's
     * handleOnStop.
     */
    private boolean restartGameOnStop = false;

    /**
     * Stays empty until GetAdvertisingIdTask delivers a result, and stays empty when ad tracking
     * is limited or the lookup fails.
     */
    private String advertisingId = "";

    /**
     * Becomes true partway through initializeSDK. While false, lifecycle, purchase, SKU and
     * back-press forwarding to MPromo is skipped.
     */
    private boolean legacyApproved = false;
    private native void nativeMainActivityInit();
    private native void nativeSetStateStart();
    private native void nativeSetStateStop();
    private native void nativeMainActivityDestroy();
    /**
     * Created once in onCreate. Every getter that reads from it falls back to an empty string or
     * false while it is null.
     */
    private MainActivityHelper mainActivityHelper = null;

    /**
     * Filled asynchronously by the conversion listener. Missing map values leave these null, which
     * the getters turn into empty strings.
     */
    private String appsflyerSourceId = "";
    private String appsflyerCampaign = "";
    private String appsflyerUID = "";

    /**
     * Connection used for the billing service bind in initializeSDK. Both of its callbacks do
     * nothing, so the bind result is never read.
     */
    private ServiceConnection mServiceConn = null;

    // Limit for stored local notification IDs and the low-RAM threshold (MB)
    private static final int MAX_LOCAL_NOTIF_PREF_IDS = 500;
    private static final long RAM_MEMORY_LIMIT = 2048; // 2 GB

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The cutout mode goes on the window attributes before super.onCreate, letting the game
        // draw into the short-edge cutout area on API 28 and up.
        if (Build.VERSION.SDK_INT >= 28) {
            // Support camera cutout builtin from Android P
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // Both native init calls run before super.onCreate, so the native side is ready before the
        // base engine activity starts.
        nativeMainActivityInit();
        nativeMEngineActivityInit(this);

        super.onCreate(savedInstanceState);

        if (mainActivityHelper == null) {
            mainActivityHelper = new MainActivityHelper(this);
            mainActivityHelper.onCreate();
        }

        // SDKs start at launch only when a previous run saved the key as the string "true";
        // otherwise initializeSDK waits for a later call.
        if (MEngineHelper.getStringForKey("legacyApproved", "").equals("true")) {
            initializeSDK();
        }

        // Takes the first child of the content frame as the root for the splash and loading
        // overlays. This relies on super.onCreate having placed a child there, since
        // ShowSplashStuff adds to this view.
        mRootView = (ViewGroup) (((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        ShowSplashStuff();

        SendDeviceInches();
        Init();

        setBillingListener(this);
        // With more than 500 stored notification IDs (e.g. 501), every alarm for them is cancelled
        // and the ID store is cleared; 500 is kept. Both steps are posted to the main handler in
        // this order, so the cancel reads the IDs before the clear removes them.
        if (getCountNotifIDS() > MAX_LOCAL_NOTIF_PREF_IDS) {
            cancelAllNotif();
            removeNotifIDS();
        }
        initializeGameCenter();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
        restartGameOnStop = true;
    }

    void SendDeviceInches(){
        String.format(Locale.ENGLISH, "%.1f", mScreenMagnitude);
    }

	/**
	 * Adds a full-screen image with a black background on top of the root view; it stays until
	 * HideSplash removes it.
	 */
	void ShowSplashStuff(){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
        mBackground = new CustomImageView(this);
		mBackground.setLayoutParams(params);
		mBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBackground.setImageResource(R.drawable.logoland);
		mBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mBackground.setBackgroundColor(0xFF000000);
		mRootView.addView(mBackground);	
	}
	
	/**
	 * Creates the main-looper handler that every posted task in this class uses, then marks the
	 * activity as initialised.
	 */
	void Init(){
		//Init handler to run offer UI functions on MAIN
		mMainThreadHandler = new Handler(Looper.getMainLooper());
		mInit = true;
	}

    /**
     * Starts the SDKs in sequence, then sets legacyApproved, starts the advertising ID lookup and
     * binds the store billing service when it is available.
     */
    public void initializeSDK() {
        if (mainActivityHelper != null) {
            mainActivityHelper.initializeSDK();
        }

        String packageName = getApplicationContext().getPackageName();

        // Start ANR missed check
        ANRWatchDog anrWatchdog = new ANRWatchDog();
        // Only main-thread stalls are reported. Each one is recorded as a non-fatal exception
        // whose message is the ANR's printed stack trace.
        anrWatchdog.setReportMainThreadOnly();
        anrWatchdog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                error.printStackTrace(pw);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(sw.toString()));
                Log.d(TAG, "send ANR to fabric");
            }
        });
        anrWatchdog.start();
        // End ANR missed check

        // Retrieve an instance of the FirebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialize MPromo
        int developerModeResource = getApplicationContext().getResources().getIdentifier("developer_mode", "bool", packageName);
        // The developer_mode boolean resource is optional: when the lookup returns 0, the flag
        // stays false.
        boolean developerMode = false;
        if (developerModeResource != 0) {
            developerMode = this.getApplicationContext().getResources().getBoolean(developerModeResource);
        }
        MPromoConfig mPromoConfig = new MPromoConfig(developerMode);
        // Every deep link URI goes to DeepLinkChecker, and the listener returns false for each
        // one.
        mPromoConfig.setDeeplinkResponseListener(uri -> {
            DeepLinkChecker.checkDeepLink(getApplicationContext(), uri);
            return false;
        });

        MPromo.getInstance().initialize(getApplication(), mPromoConfig);
        // MPromo is brought to a created and resumed state here. Later lifecycle callbacks reach
        // it only after legacyApproved is set further down.
        MPromo.getInstance().onCreate(this);
        MPromo.getInstance().onResume();
        // Finish init MPromo

        // Calls appsflyer initialization
        AppsFlyerConversionListener appsflyerListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                // The casts assume string values. A missing key leaves the field null, which the
                // getters turn into an empty string.
                appsflyerSourceId = (String) data.get("media_source");
                appsflyerCampaign = (String) data.get("campaign");

                // Print data
                for (String attrName : data.keySet()) {
                    Log.d(TAG, "appsflyer: attribute: " + attrName + " = "
                            + data.get(attrName));
                }

                String status = (String) data.get("af_status");

                // If this is an organic install, make sure it is marked as "Organic"
                if (status != null && status.equals("Organic")) {
                    appsflyerSourceId = "Organic";
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "appsflyer: error getting conversion data: " +
                        errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                // Print data
                for (String attrName : attributionData.keySet()) {
                    Log.d(TAG, "appsflyer: attribute: " + attrName + " = "
                            + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "appsflyer: error onAttributionFailure : " +
                        errorMessage);
            }
        };
        // The purchase validator listener only logs the outcome.
        AppsFlyerLib.getInstance().registerValidatorListener(this,
                new AppsFlyerInAppPurchaseValidatorListener() {
                    @Override
                    public void onValidateInApp() {
                        Log.d(TAG, "appsflyer: Purchase validated successfully");
                    }

                    @Override
                    public void onValidateInAppFailure(String errorMessage) {
                        Log.d(TAG, "appsflyer: onValidateInAppFailure called: " + errorMessage);
                    }
                });
        // The dev key comes from the helper, so it is empty when no helper exists. init must come
        // before start below.
        AppsFlyerLib.getInstance().init(getAppsFlyerDevKey(), appsflyerListener, getApplicationContext());
        Log.d(TAG, "appsflyer: devkey: " + getAppsFlyerDevKey());
        AppsFlyerLib.getInstance().start(this);
        // The UID is read right after start and cached for getAppsflyerUID.
        appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        if (mainActivityHelper != null) {
            String outOfStoreName = mainActivityHelper.getAppsflyerChannel();
            // A non-empty channel from the helper marks the install as coming from outside the
            // store under that name.
            if (outOfStoreName != null && !outOfStoreName.isEmpty()) {
                AppsFlyerLib.getInstance().setOutOfStore(outOfStoreName);
                Log.d(TAG, "appsflyer: setOutOfStore: " + outOfStoreName);
            }
        }
        // Finish AppsFlyer init

        legacyApproved = true;
        // Runs the advertising ID lookup off the main thread. The result reaches advertisingId
        // later, so getAdvertisingId can return an empty string until then.
        new GetAdvertisingIdTask(this).execute();

        mServiceConn = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				
				
			}
		};
         
         Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
         serviceIntent.setPackage( "com.android.vending" );
         // Binding is attempted only when the store package has a service answering this action;
         // otherwise nothing is bound.
         final List<ResolveInfo> servicesList = this.getPackageManager().queryIntentServices( serviceIntent, 0);
         if( null != servicesList && !servicesList.isEmpty() ){
            mContext.bindService( serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
         }	 
    }

	@Override
	public void onStart(){
		super.onStart();
		// Native start and stop state follows the visible lifecycle whether or not approval has
		// been given.
		nativeSetStateStart();
        if (legacyApproved) {MPromo.getInstance().onStart();}
    }

	@Override
	public void onStop(){
		super.onStop();
		nativeSetStateStop();
        if (legacyApproved) {MPromo.getInstance().onStop();}
        // The helper's stop handling runs only after onRestoreInstanceState has set the flag.
        if (restartGameOnStop && mainActivityHelper != null)
            mainActivityHelper.handleOnStop();
    }

	@Override
	public void onResume(){
        // Init is repeated here, before super.onResume, whenever it has not yet run.
        if (!mInit) Init();
		super.onResume();
        if (legacyApproved) {MPromo.getInstance().onResume();}
    }

	@Override 
	public void onPause(){
		super.onPause();
        if (legacyApproved) {MPromo.getInstance().onPause();}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Running the stored invoker removes a visible loading animation and re-creates it with
        // the same bounds after rotation or any other configuration change.
        if (loadingAnimationInvoker != null) {
            loadingAnimationInvoker.run();
        }
    }

	@Override
	public boolean IsPhoneDevice()
	{
        // Starts from the base answer and forces false when the vendor desktop-mode field on
        // Configuration equals its enabled constant.
        boolean r = super.IsPhoneDevice();
        Configuration cfg = getResources().getConfiguration();
        try {
            Class<?> cl = cfg.getClass();
            // The fields are read by reflection because only some devices' Configuration has them.
            // Any reflection failure keeps the base result.
            int DESKTOP_MODE_ENABLED = cl.getField("SEM_DESKTOP_MODE_ENABLED").getInt(cl);
            int currentMode = cl.getField("semDesktopModeEnabled").getInt(cfg);
            // Samsung desktop mode active: not treated as a phone
            if (DESKTOP_MODE_ENABLED == currentMode) {
                r = false;
            }
        } catch(NoSuchFieldException nsfe) {

        } catch(IllegalAccessException iae) {

        } catch(IllegalArgumentException iae) {

        }
        return r;
    }

    @Override
    public boolean isDesktopMode() {
        // True when the base class says so, when the same reflected desktop-mode check matches, or
        // when the system reports the named feature. Reflection failures are ignored.
        boolean r = super.isDesktopMode();
        Configuration cfg = getResources().getConfiguration();
        try{
            Class<?> cl = cfg.getClass();
            int DESKTOP_MODE_ENABLED = cl.getField("SEM_DESKTOP_MODE_ENABLED").getInt(cl);
            int currentMode = cl.getField("semDesktopModeEnabled").getInt(cfg);
            if (DESKTOP_MODE_ENABLED == currentMode) {
                r = true;
            }
        } catch(NoSuchFieldException nsfe) {

        } catch(IllegalAccessException iae) {

        } catch(IllegalArgumentException iae) {

        }
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) { // Android apps running on Chrome OS
            r = true;
        }
        return r;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Looks up a string resource by name at run time. An unknown name gives resId 0 and an empty
	 * string rather than an exception.
	 */
	public String getStringResourceByName(String aString) 
	{
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		if (resId == 0) {
			return "";
		} else {
			return getString(resId);
		}
	}
    /**
     * Overridden as a no-op, so the base class implementation does not run.
     */
    @Override
    public void SetContentView()
    {
    }

    /**
     * Overridden as a no-op, so the base class implementation does not run.
     */
    @Override
    public void SetProgressBar()
    {
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onDestroyHook() {
        if (legacyApproved) {MPromo.getInstance().onDestroy();}
        nativeMEngineActivityKill();
		finish();
	}

    public boolean isDrawSplash()
    {
        // False once the splash has been removed; while it is shown, the image view decides
        // through isCanContinue.
        return mBackground != null ? mBackground.isCanContinue() : false;
    }
    public void HideSplash() {
        // Callable from any thread, because the fade is posted to the main looper. Alpha goes from
        // 1 to 0 over 500 ms, then the view is detached and nulled. A call after that point
        // returns at the null check.
        mMainThreadHandler.post(() -> {
            if(mBackground == null) return;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mBackground, "alpha", 1f, 0f);
            alpha.setDuration(500);
            alpha.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRootView.removeView(mBackground);
                    mBackground = null;
                }
            });
            alpha.start();
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (legacyApproved) {MPromo.getInstance().onDestroy();}
        nativeMainActivityDestroy();
    }

    @Override
	public void ChangeOrientation(){
		
		// System bars are hidden before the orientation lock is chosen.
		hideSystemUI();
		
		//Orientation 
		int initialOrientation = 0;
		
		// Phones lock to portrait and other devices to landscape. With auto-rotate on, the sensor
		// picks between the normal and reversed variants; otherwise the current rotation picks
		// one. For example, a tablet with auto-rotate off held at ROTATION_90 gets
		// SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and at ROTATION_0 it gets
		// SCREEN_ORIENTATION_LANDSCAPE.
		if( IsPhoneDevice() ){
			
			// A missing setting reads as 0 and is treated as auto-rotate off.
			int accelerationSettingEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			
			if( 1 == accelerationSettingEnabled ){
				
				initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
				
			}else{
				
				int screenDisplayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
				
				if( Surface.ROTATION_0 == screenDisplayRotation || Surface.ROTATION_180 == screenDisplayRotation ){
					
					initialOrientation =  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					
				}else{
					
					initialOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				
			}
		}else{
			int accelerationSettingEnabled = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			
			if( 1 == accelerationSettingEnabled ){
				
				initialOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
				
			}else{
				
				int screenDisplayRotation = this.getWindowManager().getDefaultDisplay().getRotation();
				
				if( Surface.ROTATION_0 == screenDisplayRotation || Surface.ROTATION_180 == screenDisplayRotation ){
					
					initialOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					
				}else{
					
					initialOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
			}
		}	
	
		setRequestedOrientation(initialOrientation);
	}
    @Override
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive full screen: the status and navigation bars are hidden, layout is
            // sized as if they were absent, and a swipe brings the bars back only for a moment.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            // Note that system bars will only be "visible" if none of the
                            // LAYOUT_HIDE_NAVIGATION or LAYOUT_FULLSCREEN flags are set.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
	@Override
	public void onConsumeFinish(String sku, String purchaseData, String signature) {
		// Not used
	}

	@Override
	public void onPurchaseFinish(String purchaseState, String purchaseData, String signedData) {
        // Purchase results reach MPromo only after approval; before that they are dropped here.
        if (legacyApproved) {MPromo.getInstance().logPurchase(purchaseState, purchaseData, signedData);}
	}

	@Override
	public void onSkuDetailsResponse(String sku, String purchaseData, double price) {
        // SKU details reach MPromo only after approval; before that they are dropped here.
        if (legacyApproved) {MPromo.getInstance().setProductDetails(sku, purchaseData, price);}
	}

    @Override
    public void onBackPressed() {
        // Default back handling runs only when approval is set and MPromo does not consume the
        // press. Before approval, the press is ignored.
        if (legacyApproved) {
            if (!MPromo.getInstance().onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public String getAdvertisingId() {
        Log.d(TAG, "ad_id = " + advertisingId);
        // Returns the cached value, which is empty until the background lookup finishes and stays
        // empty when tracking is limited.
        return advertisingId;
    }

    public boolean IsGoogleAccountLogged()
    {
        return true;
    }

    public boolean IsFBPermissionDeclined(String permission)
    {
        return false;
    }

    /**
     * Declared volatile so a write made on one thread is visible to readers on others. Only one
     * animation is tracked at a time.
     */
    private volatile LoadingAnimation loadingAnimation;
    private volatile Runnable loadingAnimationInvoker;

    public void showLoadingAnimation(int x, int y, int width, int height) {
        // Starts the animation over the given rectangle and stores an invoker that rebuilds it
        // with the same bounds for onConfigurationChanged.
        loadingAnimation = new LoadingAnimation(mRootView, x, y, width, height);
        loadingAnimation.run(this);

        loadingAnimationInvoker = () -> {
            removeLoadingAnimation();
            showLoadingAnimation(x, y, width, height);
        };
    }

    public void removeLoadingAnimation() {
        // Does nothing when no animation is shown. Otherwise it stops the animation and clears the
        // invoker, so configuration changes stop re-creating it.
        if (loadingAnimation == null) return;

        loadingAnimation.stop(this);

        loadingAnimation = null;
        loadingAnimationInvoker = null;
    }

    public boolean isDeviceTokenRefreshed() {
        return mainActivityHelper != null ? mainActivityHelper.isDeviceTokenRefreshed() : false;
    }

    public String getDeviceToken() {
        return mainActivityHelper != null ? mainActivityHelper.getDeviceToken() : "";
    }

    public String getAppsFlyerDevKey() {
        return mainActivityHelper != null ? mainActivityHelper.getAppsFlyerDevKey() : "";
    }

    public boolean isNotificationsEnabled() {
        SharedPreferences prefs = getSharedPreferences("firedNotifications", MODE_PRIVATE);

        // On API 19 and up, the system's per-app notification setting decides and the stored flag
        // is ignored. Below that, the flag written by setNotificationsEnabled is used, defaulting
        // to true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           return NotificationManagerCompat.from(this).areNotificationsEnabled();
        }else{
            return prefs.getBoolean("enabled", true);
        }

    }

    public void setNotificationsEnabled(boolean enabled) {
        SharedPreferences prefs = getSharedPreferences("firedNotifications", MODE_PRIVATE);
        prefs.edit().putBoolean("enabled", enabled).apply();
    }

    public boolean packageExists(String bundleId) {
        boolean found  ;
        // Any lookup failure, including an unknown package name, counts as not installed.
        try {
            found = this.getPackageManager().getApplicationInfo(bundleId, 0) != null;
        } catch (Exception e) {
            found = false;
        }
        return found;
    }

    public void firebaseLogEvent(String eventName, String params) {
        // Does nothing until initializeSDK has created the analytics instance. The work is posted
        // to the main thread and the instance is checked again there.
        if (mFirebaseAnalytics == null) {
            return;
        }

        mMainThreadHandler.post(() -> {
            if (mFirebaseAnalytics == null)
                return;

            Bundle bundle = new Bundle();
            try {
                // Each JSON value is stored as a string, so {"a":1} becomes a = "1". Malformed
                // JSON is printed, and the event is still sent with whatever keys were copied
                // before the error.
                JSONObject jObject = new JSONObject(params);
                Iterator<String> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bundle.putString(key, jObject.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mFirebaseAnalytics.logEvent(eventName, bundle);
        });
    }

    public int getStreamVolume() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Returns the music stream's current volume index on the device's own scale, not a
        // percentage.
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public String getInstantAppMStatsParams() {
        return mainActivityHelper != null ? mainActivityHelper.getInstantAppMStatsParams() : "";
    }

    public boolean isLowRamDevice(){
     // Not withstanding what Android has provided as low ram check, games may decide what devices are qualified for low graphic check
     ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
     ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      // Integer division drops any remainder. For example, 2147483648 bytes / 1048576 = 2048 MB,
      // which equals the limit and so counts as low-RAM.
      long RAM_Total = memoryInfo.totalMem / (1024 * 1024);
     // MB
     // Devices whose total RAM (in MB) does not exceed the limit count as low-RAM
     return (RAM_Total <= RAM_MEMORY_LIMIT );
    }

    public long getUptimeSecs() {
       // Whole seconds since boot, including deep sleep, and unaffected by wall-clock changes.
       return SystemClock.elapsedRealtime()/1000;
    }

    public int getCountNotifIDS() {
        SharedPreferences sharedPreferences = getSharedPreferences("LOCAL_NOTIF_PREF_IDS", MODE_PRIVATE);
        // Counts every key in the LOCAL_NOTIF_PREF_IDS store, whatever its value type.
        Map<String, ?> notifIDS = sharedPreferences.getAll();
        return notifIDS.size();
    }

    private void removeNotifIDS() {
        mMainThreadHandler.post(() -> {
            SharedPreferences sharedPreferences = getSharedPreferences("LOCAL_NOTIF_PREF_IDS", MODE_PRIVATE);
            // commit writes synchronously on the main thread, so the store is already empty when
            // later posted tasks run.
            sharedPreferences.edit().clear().commit();
        });
    }

    private void cancelAllNotif() {
        mMainThreadHandler.post(() -> {
            SharedPreferences sharedPreferences = getSharedPreferences("LOCAL_NOTIF_PREF_IDS", MODE_PRIVATE);
            Map<String, ?> notifIDS = sharedPreferences.getAll();
            if (notifIDS == null) { return; }
            for (Map.Entry<String, ?> entry : notifIDS.entrySet()) {

                // Each stored value must be an Integer notification ID, and its key links it to
                // its text in LOCAL_NOTIF_PREF_TEXT.
                Integer currentNotificationId = (Integer) entry.getValue();
                Intent activityIntent = new Intent(this, MNotificationsBroadcast.class);
                activityIntent.putExtra("id", currentNotificationId);

                SharedPreferences NotifTextSharedPreferences = getSharedPreferences("LOCAL_NOTIF_PREF_TEXT", MODE_PRIVATE);
                activityIntent.putExtra("text", NotifTextSharedPreferences.getString(entry.getKey(), ""));

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The PendingIntent is rebuilt with the same request code and receiver so it
                // matches an alarm scheduled with that ID. Extras play no part in that match.
                // FLAG_UPDATE_CURRENT would create one if none existed, and cancel then discards
                // it.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, currentNotificationId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
            }
        });
    }

    public String getAppsflyerSourceId() {
        return appsflyerSourceId != null ? appsflyerSourceId : "";
    }

    public String getAppsflyerCampaign() {
        return appsflyerCampaign != null ? appsflyerCampaign : "";
    }

    public String getAppsflyerUID() {
        return appsflyerUID != null ? appsflyerUID : "";
    }

    public void appsflyerLogEvent(String eventName, String jsonParameters) {
        mMainThreadHandler.post(() -> {
            Map eventValues = null;
            // A null or empty parameter string sends the event with null values. Through Gson's
            // untyped Map mapping, JSON numbers arrive as Doubles.
            if (jsonParameters != null && !jsonParameters.isEmpty()) {
                eventValues = new Gson().fromJson(jsonParameters, Map.class);
            }

            AppsFlyerLib.getInstance().logEvent(getApplicationContext(),
                    eventName, eventValues, new AppsFlyerRequestListener() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "appsflyer: event sent successfully");
                        }

                        @Override
                        public void onError(int i, String errorMsg) {
                            Log.d(TAG, "appsflyer: event failed to be sent:\n" + "Error code: "
                                    + i + "\n" + "Error description: " + errorMsg);
                        }
                    });
        });
    }

    /**
     * Holds the activity weakly, so a pending lookup does not keep a finished activity alive.
     */
    private static class GetAdvertisingIdTask extends AsyncTask<String, Integer, String> {
	    private WeakReference<MainActivity> activityReference;

	    GetAdvertisingIdTask(MainActivity context) {
	        activityReference = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(String... params) {
	        MainActivity activity = null;
	        String result = "";
	        AdvertisingIdClient.Info info = null;

            try {
                activity = activityReference.get();
                if (activity == null || activity.isFinishing()) return result;

                info = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                if (info.isLimitAdTrackingEnabled()) return result;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            result = info != null ? info.getId() : result;

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            MainActivity activity = activityReference.get();
            // The result is dropped when the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) return;

            activity.advertisingId = result;
        }
    }
}
