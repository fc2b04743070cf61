/*
 * Gives native engine code static access to Android services: network state, device and locale
 * data, storage paths, clipboard, key-value preferences, dialogs and external intents. Work that
 * needs the UI thread is posted either to the main looper or through the listener's
 * runOnMainThread, and anything sent back to native code goes through runOnGLThread. Some results
 * arrive later rather than being returned: the reachability check reports to the registered
 * internet listener, and clipboard text is cached in a static field that getClipboardText reads
 * after getClipboardTextMain has refreshed it. All state lives in static fields, so one init call
 * configures every later call in the process.
 */
package com.selmelia.mengine.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static bridge between the native engine and Android services. init must run first, because
 * almost every method here uses mContext, mConnectivityManager or the listener without a null
 * check.
 */
public class MEngineHelper 
{
	/**
	 * Set by init; the preference and email methods cast it to Activity, so in practice it must be
	 * the hosting activity.
	 */
	private static Context mContext = null;
	private static ConnectivityManager mConnectivityManager = null;
    private static MEngineHelperInternetListener mengineHelperInternetListener = null;
    private static MEngineHelperListener mengineHelperListener = null;
    /**
     * Cache shared by the clipboard methods: written on the main thread by copyToClipboard and
     * getClipboardTextMain, read by getClipboardText from the caller's thread; null until one of
     * the writes has run.
     */
    private static String clipboardText;
    
    /**
     * Supplied by the host so this class can hop between the GL and main threads, run teardown and
     * find the expansion file path without knowing the host's classes.
     */
    public interface MEngineHelperListener
    {
        void runOnGLThread(final Runnable runnable);
        void runOnMainThread(final Runnable runnable);
        void onDestroyHook();
        String GetObbFullPathName();
    }

    private MEngineHelper()
    {
        
	}
    
    /**
     * Stores the context, connectivity service and listener first, then hands the AssetManager to
     * native code, so native code can read bundled assets from the moment init returns.
     */
    public static void init(Context context, MEngineHelperListener listener)
    {
    	mContext = context;
    	mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	mengineHelperListener = listener;
    	
    	MEngineHelper.nativeMEngineHelperInit(mContext.getAssets());
    }

    public static Context getContext()
    {
    	return mContext;
    }
    
    public static MEngineHelperListener getListener()
    {
        return mengineHelperListener;
    }
    
    /**
     * Delegates to the listener; this is the route every callback into native code takes in this
     * package.
     */
    public static void runOnGLThread(final Runnable runnable)
    {
    	mengineHelperListener.runOnGLThread(runnable);
    }
    
    public static void runOnMainThread(final Runnable runnable)
    {
    	mengineHelperListener.runOnMainThread(runnable);
    }
    
    public static String getObbFullPathName()
    {
    	return mengineHelperListener.GetObbFullPathName();
    }
    
    //terminate application process
    public static void terminateProcess()
    {
    	// Only schedules the listener's onDestroyHook on the main thread; the actual teardown of
    	// the process is up to that hook.
    	MEngineHelper.runOnMainThread(new Runnable() {

            @SuppressWarnings("unused")
            @Override
            public void run() 
            {
            	mengineHelperListener.onDestroyHook();
            }
        });		
    }
 
    /**
     * Reports whether the active network claims internet access, without testing that a host is
     * reachable; CheckActiveInternetConnection performs a real connection attempt.
     */
    public static boolean IsInternet()
    {
        // On API 23 and above the capability flag is read from the active Network; a missing
        // network or missing capabilities gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network network = mConnectivityManager.getActiveNetwork();
            if (network == null)
            {
                return false;
            }
            
            NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
            return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);          
        }
        else
        {
            // Older releases use NetworkInfo, where a link that is still connecting also counts as
            // true.
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnectedOrConnecting();
        }
    }
    
    /**
     * Despite the name, this tells whether the current active network uses Wi-Fi, not whether the
     * Wi-Fi radio is switched on.
     */
    public static boolean IsWifiEnabled()
    {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Network network = mConnectivityManager.getActiveNetwork();
            if (network == null)
            {
                return false;
            }

            NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
            return networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        else
        {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() ==
                    ConnectivityManager.TYPE_WIFI;
        }
    }
    
    /**
     * Must be registered before the check task finishes; if the field is null at that moment, the
     * result is dropped.
     */
    public static void SetHelperInternetListener(MEngineHelperInternetListener listener)
    {
        mengineHelperInternetListener = listener;
    }

    /**
     * Each call starts a new background task; its boolean reaches the listener later on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void CheckActiveInternetConnection()
    {
        new ActiveInternetConnection().execute();
    }
    
    /**
     * Reads the JVM http.agent property, which can be null if the platform has not set it.
     */
    public static String GetUserAgent()
    {
        return System.getProperty("http.agent");
    }
    
    /**
     * Returns an empty string when the package lookup fails; it can also return null if the
     * manifest declares no versionName.
     */
    public static String GetAppVersion()
    {
    	String appVersion = "";
        try 
        {
        	String packageName = mContext.getPackageName();
        	appVersion = mContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
    	return appVersion;
    }
    
    public static String GetFileDirectory()
    {
    	return mContext.getFilesDir().getAbsolutePath();
    }
    
    /**
     * Uses the no-backup files directory from API 21; on older releases it falls back to the
     * ordinary files directory computed first.
     */
    public static String getNoBackupFileDirectory()
    {
        String fileDirectory = GetFileDirectory();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return mContext.getNoBackupFilesDir().getAbsolutePath();
        }
    	return fileDirectory;
    }
    
    /**
     * Offset of the default zone at the current instant, converted from milliseconds to seconds,
     * so daylight saving is included; for example UTC+2 gives 7200000 / 1000 = 7200.
     */
    public static int GetGMTOffset()
    {
        Date date = new Date();
        return TimeZone.getDefault().getOffset(date.getTime()) / 1000;
    }
    
    /**
     * True only when the package manager reports the system feature named here.
     */
    public static boolean IsHeadTracking()
    {
    	PackageManager packageManager = mContext.getPackageManager();
    	return packageManager.hasSystemFeature("com.amazon.software.headtracking");
    }
    
    public static int GetDeviceSDKVersion()
    {
    	return Build.VERSION.SDK_INT;
    }
    
    public static String GetOSVersion()
    {
    	return Build.VERSION.RELEASE;
    }
    
    /**
     * Avoids repeating the maker when the model already starts with it (case-sensitive); for
     * example manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900".
     */
    public static String GetDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) 
        {
            return capitalize(model);
        } 
        else 
        {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
    /**
     * Upper-cases only the first character and leaves the rest untouched; null or empty input
     * gives "".
     */
    private static String capitalize(String s) 
    {
        if (s == null || s.length() == 0) 
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) 
        {
            return s;
        } 
        else 
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    
    /**
     * Returns language tags in the user's preference order; on API 24 and above the list holds
     * every configured locale, on older releases a single entry.
     */
    public static Object[] GetCurrentLanguage()
    {
        List<String> languageList = new ArrayList<>();
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            LocaleList locales = mContext.getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++)
            {
                languageList.add(locales.get(i).toLanguageTag());
            }
        }
        else
        {
            Locale current = mContext.getResources().getConfiguration().locale;
            // Locale.toLanguageTag needs API 21, so older devices get the underscore form, such as
            // "en_US" rather than "en-US".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                languageList.add(current.toLanguageTag());
            }
            else
            {
                languageList.add(current.toString());
            }
        }
        
        return languageList.toArray();
    }
    
    /**
     * Country of the first preferred locale; it is an empty string when that locale names no
     * region.
     */
    public static String GetCountryCode()
    {
        Locale current;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            current = mContext.getResources().getConfiguration().getLocales().get(0); 
        }
        else
        {
            current = mContext.getResources().getConfiguration().locale;
        }
        
        return current.getCountry();
    }

    // todo solve properly
    public static boolean IsFireTV()
    {
    	// Both checks must pass, and the manufacturer comparison is exact and case-sensitive.
    	return Build.MODEL.startsWith("AFT") && Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Posts to the main looper so it can be called from any thread; if no app can handle the URI,
     * the error is printed and nothing else happens.
     */
    public static void OpenUrl(final String url)
    {
    	Handler handle = new Handler(Looper.getMainLooper());
    	handle.post(new Runnable()
	    {    	
    		@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try 
				{
					mContext.startActivity(webIntent);
				}
				catch (ActivityNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
	    });
    }
    
    /**
     * Builds a mail intent with one recipient and shows a chooser, posted to the main looper.
     */
    public static void SendEmail(final String addressTo, final String subject, final String message)
    {
    	Handler handle = new Handler(Looper.getMainLooper());
    	handle.post(new Runnable() 
	    {    	
    		@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { addressTo });
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT,  message);
				
				// Only ActivityNotFoundException is caught here, so mContext has to be an Activity
				// for the cast to succeed.
				try 
				{
					((Activity)mContext).startActivityForResult(Intent.createChooser(intent, "Send mail..."), 4291);
				}
				catch (ActivityNotFoundException e) 
				{
					e.printStackTrace();
				}
			}	    	
	    });
    }
    
    /**
     * Shows a non-cancelable alert whose buttons come from extra, in order: index 0 is positive, 1
     * neutral and 2 negative; entries after the third are ignored, and extra must not be null.
     */
    public static void DisplayMessage(final String title, final String message, final String[] extra)
    {
    	Handler handle = new Handler(Looper.getMainLooper());
    	handle.post(new Runnable() 
	    {    	
			// Held on the anonymous runnable so it can be built on the main thread when the post
			// runs.
			AlertDialog.Builder builder;
			
			@Override
			public void run() 
			{
			    // The Material alert theme is applied only on API 22 and above; older devices get
			    // the default dialog theme.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) 
			    {
			    	builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
			    } 
			    else
			    {
			    	builder = new AlertDialog.Builder(mContext);
			    }
				builder.setTitle(title);
				builder.setMessage(message);
				// Back presses and outside touches don't close the dialog, so each dismissal goes
				// through a button and reaches native code.
				builder.setCancelable(false);
				
				// For example, extra = {"OK", "Cancel"} gives a positive "OK" that reports 0 and a
				// neutral "Cancel" that reports 1.
				for (int i = 0; i < extra.length; ++i)
				{
					switch(i)
					{
					case 0:
						builder.setPositiveButton(extra[0], new DialogInterface.OnClickListener() 
						{				    	
					    	public void onClick(DialogInterface dialog, int which) {
					    		// The click arrives on the main thread; it is forwarded to the GL
					    		// thread so the native callback runs where the engine expects it.
					    		MEngineHelper.runOnGLThread(new Runnable() 
								{			        
							    	@Override
							    	public void run() 
							    	{
							    		MEngineHelper.nativeDisplayMsgCallback(0);
							    	}
								});
					    	}
						});
						break;
					case 1:
						builder.setNeutralButton(extra[1], new DialogInterface.OnClickListener() 
						{				    	
					    	public void onClick(DialogInterface dialog, int which) {
							MEngineHelper.runOnGLThread(new Runnable() 
								{			        
							    	@Override
							    	public void run() 
							    	{
							    		MEngineHelper.nativeDisplayMsgCallback(1);
							    	}
								});
					    	}
						});
						break;
					case 2:
						builder.setNegativeButton(extra[2], new DialogInterface.OnClickListener() 
						{				    	
					    	public void onClick(DialogInterface dialog, int which) {
					    		MEngineHelper.runOnGLThread(new Runnable() 
								{			        
							    	@Override
							    	public void run() 
							    	{
							    		MEngineHelper.nativeDisplayMsgCallback(2);
							    	}
								});
					    	}
						});
						break;
					}
				}
				
				builder.show();
			}
		});
    }
	
    /**
     * Applies three checks in order and returns at the first hit: test-keys in the build tags,
     * then a known su binary path existing, then `which su` printing a line.
     */
    public static boolean isRooted()
    {
    	String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) 
        {
            return true;
        }
 
        // Exceptions while probing the file paths are ignored, and checking continues with the
        // shell test.
        try 
        {
        	String[] paths = 
        	{
    			"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
    	        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    		};
        	 
            for (String path : paths) 
            {
                if (new File(path).exists()) 
                {
                	return true;
                }
            }
        } catch (Exception e) {}
 
        // Any exec or read failure counts as not rooted; the finally block destroys the child
        // process on every exit path.
        Process process = null;
        try 
        {
            process = Runtime.getRuntime().exec(new String[]{ "/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null) 
            {
                return true;
            }
            		
            return false;
        }
        catch (Exception e) 
        {
            return false;
        } 
        finally
        {
            if (process != null)
            {
            	process.destroy();
            }
        }
    }

    /**
     * Free bytes available to the app on primary external storage.
     */
    public static long getAvailableSize()
    {
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) 
    	{
    	     return stat.getAvailableBytes();
    	} 
    	else 
    	{
    	     // The long cast comes first so the product can't wrap: 4096-byte blocks times
    	     // 1,000,000 free blocks is 4,096,000,000, which is above the int maximum of
    	     // 2,147,483,647.
    	     return (long) stat.getBlockSize() * stat.getAvailableBlocks();
    	}
    }

    /**
     * Looks up a string resource by name at runtime; returns "" when no resource has that name.
     */
    public static String GetBundleString(String key)
    {
    	String value = "";
    	
    	try
    	{
    		String packageName = mContext.getPackageName();
			int id = mContext.getResources().getIdentifier(key, "string", packageName);
			// getIdentifier returns 0 when nothing matches, so that case keeps the empty default.
			if(0 != id)
				value = mContext.getResources().getString(id);
		}
    	catch(NullPointerException ex){}

    	return value;
    }

    /**
     * True when at least one installed activity can handle ACTION_VIEW for the URI; nothing is
     * launched.
     */
    public static boolean checkUrl(final String url)
    {
    	Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		return list.size() > 0;
    }

    /**
     * Each getter opens the same private preferences file named PREFS_NAME and returns
     * defaultValue when the key is absent; a key stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolForKey(String key, boolean defaultValue)
    {
        SharedPreferences sharedPreferences =  ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static int getIntegerForKey(String key, int defaultValue)
    {
        SharedPreferences sharedPreferences =  ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }
    
    public static float getFloatForKey(String key, float defaultValue)
    {
        SharedPreferences sharedPreferences =  ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }
    
    public static String getStringForKey(String key, String defaultValue)
    {
        SharedPreferences sharedPreferences =  ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Each setter commits with apply(): the in-memory value is visible to the getters at once,
     * while the disk write happens in the background.
     */
    public static void setBoolForKey(String key, boolean value)
    {
        SharedPreferences sharedPreferences = ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putBoolean(key, value);
        ed.apply();
    }
    
    public static void setIntegerForKey(String key, int value)
    {
    	SharedPreferences sharedPreferences = ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putInt(key, value);
        ed.apply();
    }
    
    public static void setFloatForKey(String key, float value)
    {
    	SharedPreferences sharedPreferences = ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putFloat(key, value);
        ed.apply();
    }
    
    public static void setStringForKey(String key, String value)
    {
    	SharedPreferences sharedPreferences = ((Activity)mContext).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Editor ed = sharedPreferences.edit();
        ed.putString(key, value);
        ed.apply();
    }

    /**
     * Runs on the main thread; the cache is updated only when the clipboard service exists, so it
     * always matches what was actually placed on the clipboard.
     */
    public static void copyToClipboard(final String aText)
    {
        MEngineHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text doubles as the clip's user-visible label.
                ClipData clip = ClipData.newPlainText(aText, aText);
                if (clipboard != null)
                {
                    clipboard.setPrimaryClip(clip);
                    clipboardText = aText;
                }
            }
        });
    }

    /**
     * First step of a two-step read: it schedules a refresh of the cache on the main thread and
     * returns at once; call getClipboardText afterwards to read the value.
     */
    public static void getClipboardTextMain()
    {
        MEngineHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null)
                {
                    return;
                }

                ClipData clip = clipboard.getPrimaryClip();
                // Only the first item's text is taken; an empty or non-text clip leaves the
                // previous cached value in place.
                if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null)
                {
                    clipboardText = clip.getItemAt(0).getText().toString();
                }
            }
        });
    }

    /**
     * Returns the cached value without touching the clipboard, so it can be stale until a posted
     * refresh has run, and it is null before any write.
     */
    public static String getClipboardText()
    {
        return clipboardText;
    }

    /**
     * Walks the asset tree depth-first and returns file paths relative to the asset root; names
     * without a dot are recursed into as directories.
     */
    @SuppressLint("CheckResult")
    public static ArrayList<String> getAssets(String path) throws IOException
    {
        ArrayList<String> assets = new ArrayList<>();

        String[] list = mContext.getAssets().list(path);
        for (String name : list)
        {
            // With path "" and name "fonts", entry is "/fonts", which the loop below turns into
            // "fonts".
            String entry = path + "/" + name;

            // remove the leading / if we got one
            while (entry.startsWith("/"))
            {
                entry = entry.substring(1);
            }

            // if the file has a suffix, consider it a file; otherwise just a path :-(
            if (name.contains("."))
            {
                assets.add(entry);
            }
            else
            {
                // The stripped entry is passed down, so nested results such as "fonts/a.ttf" carry
                // no leading slash either.
                assets.addAll(getAssets(entry));
            }
        }

        return assets;
    }

    /**
     * Tests reachability by opening a TCP connection to host:port from the string resource
     * internet_check_address (a system property of that name overrides it) with a 3000 ms timeout.
     * Any exception yields false.
     */
    private static class ActiveInternetConnection extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Runs on the background thread; try-with-resources closes the socket on every path.
         */
        @Override
        protected Boolean doInBackground(Void... voids)
        {
            try (Socket sock = new Socket())
            {
                // The system property, when set, takes precedence over the bundled string
                // resource.
                String address = System.getProperty("internet_check_address", GetBundleString("internet_check_address"));
                // lastIndexOf splits on the final colon, so "host:80" gives host "host" and port
                // 80; an address without a colon or with a non-numeric port throws, and the catch
                // turns that into false.
                int colon = address.lastIndexOf(':');
                InetSocketAddress sockaddr = new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
                sock.connect(sockaddr, 3000);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * AsyncTask runs this on the main thread, so the listener is always called there.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if (mengineHelperInternetListener != null)
            {
                mengineHelperInternetListener.onActiveInternetConnection(result);
            }
        }
    }

    /**
     * btnId is the index of the pressed button in DisplayMessage's extra array: 0, 1 or 2.
     */
    private static native void nativeDisplayMsgCallback(int btnId);
    private static native void nativeMEngineHelperInit(AssetManager assetManager);
    /**
     * Name of the private preferences file that every getter and setter shares.
     */
    private static final String PREFS_NAME = "MEnginePreferences";

    /**
     * Receives CheckActiveInternetConnection's result on the main thread.
     */
    public interface MEngineHelperInternetListener
    {
        void onActiveInternetConnection(final Boolean hasInternet);
    }
}
