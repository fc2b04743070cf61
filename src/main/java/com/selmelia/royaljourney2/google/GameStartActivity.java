/*
 * Acts as a short-lived entry activity: it fixes a portrait orientation, hides the system bars,
 * shows a full-screen centre-cropped background image, saves the notification source, then starts
 * MainActivity without animation and finishes. Launch data is passed on in two ways:
 * openedByNotificationID is stored in the "MEnginePreferences" preferences, while the openedBy
 * extra is copied onto the MainActivity intent.
 */
package com.selmelia.royaljourney2.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GameStartActivity extends Activity {

    private static final String TAG = "GameStartActivity";

    public ImageView backgroundImage = null;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on the main
     * thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ChangeOrientation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // Re-hides the bars whenever the fullscreen flag is cleared, for
                            // example after the user reveals them, keeping the activity immersive.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                hideSystemUI();
                            }
                        }
                    });
        }

        super.onCreate(savedInstanceState);

        ViewGroup.LayoutParams fullscreen = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup rootView = new FrameLayout(this);
        rootView.setLayoutParams(fullscreen);
        backgroundImage = new ImageView(this);
        backgroundImage.setLayoutParams(fullscreen);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rootView.addView(backgroundImage);
        setContentView(rootView);

    saveNotificationID(getIntent().getStringExtra("openedByNotificationID"));
        startGame();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent and _startGame keep reading the intent that first
        // created this activity.
        super.onNewIntent(intent);
    }

    /**
     * Polls every 500 ms on mHandler until "legacyApproved" reads "true", then starts the game; a
     * missing value counts as "false", so it keeps rescheduling itself until the value is set.
     */
    private Runnable mStartGameRunnable = new Runnable() {
        @Override
        public void run() {
            SharedPreferences preferences = getApplicationContext().getSharedPreferences("MEnginePreferences", Context.MODE_PRIVATE);
            String approved = preferences.getString("legacyApproved", "false");
            if (approved.equals("true")) {
                _startGame();
            } else {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    /**
     * A null value returns early, leaving any previously stored source untouched; apply writes
     * asynchronously.
     */
    private void saveNotificationID(String openedBy) {
        if (openedBy == null)
            return;

        SharedPreferences preferences = getApplicationContext().getSharedPreferences("MEnginePreferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putString("openedByNotificationID", openedBy);
        preferenceEditor.apply();
    }

    private void startGame() {
        _startGame();
    }

    /**
     * Only the "openedBy" extra is forwarded to MainActivity; finish removes this activity so Back
     * does not return to it.
     */
    private void _startGame() {
        String openedBy = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            openedBy = b.getString("openedBy");
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (openedBy != null) {
            intent.putExtra("openedBy", openedBy);
        }

        startActivity(intent);
        //disable default android anim when activity starts
        this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * With auto-rotate on, the sensor picks between both portrait directions. With it off, the
     * current rotation decides: ROTATION_0 or ROTATION_180 lock normal portrait, and ROTATION_90
     * or ROTATION_270 lock reverse portrait.
     */
    protected void ChangeOrientation() {
        hideSystemUI();
        // Check if auto rotation is enabled. If it is, enable sensor-based portrait rotation.
        if (Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            int orientation = this.getWindowManager().getDefaultDisplay().getRotation();
            if ((orientation == Surface.ROTATION_0) || (orientation == Surface.ROTATION_180)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
    }

    /**
     * IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again; below KitKat
     * nothing is changed.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
            );
        }
    }

}
