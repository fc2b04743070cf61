/*
 * Shows a full-screen Android VideoView above the engine's GL view and forwards its touch and key
 * input to native code. createBackgroundPlayer builds the VideoView and its black FrameLayout on
 * the main thread. Until it has run, player is null and playVideo does nothing. playVideo resolves
 * the path, attaches the layout to the root content view's first child and starts playback. stop,
 * or a non-looping completion, detaches the layout, refocuses the GL view and reports completion
 * on the GL thread. Static fields hold the shared state: the views, the MediaPlayer captured on
 * prepare, the saved position and the volume, and addString stacks subtitle TextViews on the same
 * layout.
 */
package com.selmelia.mengine.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MVideo {
	private static VideoView player;
	private static TextView text;

	private static FrameLayout layout;

	/**
	 * Set only when the VideoView reports prepared, so it stays null until the first video is
	 * ready and setVolume skips it until then.
	 */
	private static MediaPlayer mediaPlayer;

	/**
	 * Kept here so that a player prepared later still starts at the last volume set.
	 */
	private static float mediaPlayerVolume = 1.0f;

	/**
	 * Position in milliseconds, saved by pause and onEnterBackground and restored by
	 * onEnterForeground; set to 0 when the player is created or stopped while playing.
	 */
	private static int timer;

	/**
	 * -1 matches no ResizeParameters case, so the video keeps scale 1 until setVideoResizeValue
	 * picks a mode.
	 */
	private static int resizeValue = -1;
	private class ResizeParameters {
		private static final int FIT_WITHIN = 0;
		private static final int FIT_FILL = 1;
		private static final int FILL = 2;
	}

	/**
	 * Takes effect at the next prepare, because only onPrepared calls resizeVideo.
	 */
	public static void setVideoResizeValue(int resizeValue) {
		MVideo.resizeValue = resizeValue;
	}

	private static native void nativeOnComplete();
	private static native void nativeOnKeyDown(int key);
	private static native void nativeOnKeyUp(int key);
	private static native void nativeOnTouchBegin(float x, float y);
	private static native void nativeOnTouchEnd(float x, float y);

	private static void resizeVideo() {
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		float layoutWidth = layout.getWidth();
		float layoutHeight = layout.getHeight();

		float videoRatio = videoWidth / videoHeight;
		float layoutRatio = layoutWidth / layoutHeight;
		// Above 1 the video is relatively wider than the layout: a 1920x1080 video (1.778) in a
		// 1440x1080 layout (1.333) gives 1.333.
		float dimensionRatio = videoRatio / layoutRatio;

		float scale = 1.f;

		// Used as flags: 2 marks an axis to receive scale, 1 leaves that axis untouched.
		int sw = 1; // x coord scale
		int sh = 1; // y coord scale

		// FIT_WITHIN and unset values leave the video unscaled
		switch (resizeValue) {
			// Both axes are scaled by the ratio or its inverse, so scale is always at least 1; a
			// ratio of 0.75 gives 1.333 on X and Y.
			case ResizeParameters.FIT_FILL: {
				if (dimensionRatio >= 1.f) {
					sh = 2;
					sw = 2;
					scale = dimensionRatio;
				} else {
					sh = 2;
					sw = 2;
					scale = 1.f / dimensionRatio;
				}
				break;
			}
			// Only one axis is stretched: Y when the video is relatively wider, X otherwise. With
			// the 1.333 example only setScaleY(1.333) runs.
			case ResizeParameters.FILL: {
				if (dimensionRatio >= 1.f) {
					sh = 2;
					scale = dimensionRatio;
				} else {
					sw = 2;
					scale = 1.f / dimensionRatio;
				}
				break;
			}
		}

		// An axis that is not flagged keeps the scale it already had; nothing here resets it to 1.
		if (sw == 2) {
			player.setScaleX(scale);
		}

		if (sh == 2) {
			player.setScaleY(scale);
		}
	}

	/**
	 * The views are built asynchronously on the main thread, so a caller that runs before the
	 * Runnable still sees the previous player, or null. Each call replaces player and layout.
	 */
	public static void createBackgroundPlayer() {
		MEngineHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				timer = 0;
				player = new VideoView(MEngineHelper.getContext());
				// Layers the video's surface above a regular surface view in the same window, such
				// as the engine's GL surface.
				player.setZOrderMediaOverlay(true);
				player.setOnPreparedListener (new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Captured here because volume changes and the video size both need the
						// MediaPlayer, which VideoView exposes only through this callback.
						mediaPlayer = mp;
						mediaPlayer.setVolume(mediaPlayerVolume, mediaPlayerVolume);
						resizeVideo();
					}
				});

				// Only ACTION_DOWN and ACTION_UP are forwarded, as touch begin and touch end, with
				// coordinates local to the video view. Moves and other actions are consumed and
				// dropped.
				player.setOnTouchListener (new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Copied into finals before posting, because the posted Runnable runs
						// later on the GL thread, after the framework may have recycled the
						// MotionEvent.
						final float x = event.getX();
						final float y = event.getY();
						if (event.getActionMasked() == MotionEvent.ACTION_UP)
						{
							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnTouchEnd(x, y);
								}
							});
						}
						else if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
						{
							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnTouchBegin(x, y);
								}
							});
						}
						return true;
					}
				});


				player.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, final int keyCode, KeyEvent event) {
						// Returning false lets the system handle volume keys; every other key is
						// consumed here.
						if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
							return false;
						// Holding a key delivers repeated ACTION_DOWN events, and each one is
						// forwarded as another key down.
						if (event.getAction() == KeyEvent.ACTION_DOWN)
						{
							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnKeyDown(keyCode);
								}
							});
						}
						else if (event.getAction() == KeyEvent.ACTION_UP)
						{
							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnKeyUp(keyCode);
								}
							});
						}
						return true;
					}
				});

				// Full-size black container, so black shows wherever the scaled video does not
				// cover the screen.
				layout = new FrameLayout(MEngineHelper.getContext());
				FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

				layout.setLayoutParams(videoParams);
				layout.setBackgroundColor(Color.BLACK);
				layout.addView(player);

				// The event is offered to the VideoView first. Only if it is not consumed are DOWN
				// and UP forwarded, with coordinates relative to the layout.
				layout.setOnTouchListener (new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (player.onTouchEvent(event))
							return true;

						final float x = event.getX();
						final float y = event.getY();
						if (event.getActionMasked() == MotionEvent.ACTION_UP)
						{
							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnTouchEnd(x, y);
								}
							});
						}
						else if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
						{

							MEngineHelper.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									nativeOnTouchBegin(x, y);
								}
							});
						}
						return true;
					}
				});
			}
		});
	}

	/**
	 * Only stops playback; the views stay attached and the static fields keep their values.
	 */
	public static void destroyBackgroundPlayer()
	{
		if (player != null)
			player.stopPlayback();
	}

	/**
	 * The position is saved only while playing; a paused video already saved it in pause.
	 */
	public static void onEnterBackground()
	{
		if (player != null)
		{
			if (player.isPlaying())
				timer = player.getCurrentPosition();
		}
	}

	/**
	 * Seeks even if nothing was saved, which means position 0 after creation or after stop.
	 */
	public static void onEnterForeground()
	{
		if (player != null)
			player.seekTo(timer);
	}

	/**
	 * Returns 0 if there is no player, if it is not playing, if the position is negative, or if
	 * the underlying MediaPlayer throws IllegalStateException.
	 */
	public static int getCurrentPosition()
	{
		try
		{
			if (player != null)
			{
				if (player.isPlaying())
				{
					final int videoTimer = player.getCurrentPosition();
					if (videoTimer >= 0)
						return videoTimer;
				}
			}
		}
		catch (IllegalStateException e)
		{
			Log.d("MVideo", "getCurrentPosition exception: " + e.toString());
		}
		return 0;
	}

	private static String getResRawVideoUri(String filePath) {
		String fileName = baseName(filePath);
		MEngineActivity activity = (MEngineActivity)MEngineHelper.getListener();
		return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
				activity.getPackageName() + "/raw/" + fileName;
	}

	/**
	 * Ignored if there is no player or it is already playing, so a second call during playback
	 * neither restarts nor switches the video.
	 */
	public static void playVideo(final String filePath, final boolean loop)
	{
		MEngineHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (player != null && !player.isPlaying()) {
					MEngineActivity activity = (MEngineActivity)MEngineHelper.getListener();
					ViewGroup rootView = activity.findViewById(android.R.id.content);
					// The first child of the content view is the container that holds the GL view;
					// the video layout is added to it last, so it draws on top.
					rootView = (ViewGroup) rootView.getChildAt(0);

					File f = new File(filePath);
					String pathWithScheme;

					if (f.exists() && !f.isDirectory()) {
						pathWithScheme = filePath;
					} else if (isVideoExists(filePath)) {
						pathWithScheme = getResRawVideoUri(filePath);
					} else {
						pathWithScheme = ContentResolver.SCHEME_CONTENT + "://" +
										 activity.getPackageName() + "/" + filePath;
					}

					player.setVideoURI(Uri.parse(pathWithScheme));
					FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

					player.setLayoutParams(videoParams);
					player.start();
					// Takes focus so that the key listener on the player receives key events.
					player.requestFocus();
					// A paused video leaves the layout attached.
					if (layout.getParent() == null)
						rootView.addView(layout);
					// The listener is set again on every call, so it captures this call's loop
					// flag.
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Looping restarts from 0 and never notifies native code.
							if (loop)
							{
								player.seekTo(0);
								player.start();
							}
							else
							{
								// Without looping, the layout is detached and focus goes back to
								// the container's first child, which is taken as the GL view;
								// completion is then reported on the GL thread.
								ViewGroup rootView = ((MEngineActivity)MEngineHelper.getListener()).findViewById(android.R.id.content);
								rootView = (ViewGroup) rootView.getChildAt(0);
								rootView.removeView(layout);
								View glview = rootView.getChildAt(0);
								glview.requestFocus();

								MEngineHelper.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										nativeOnComplete();
									}
								});
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * player is checked on the caller's thread and the work is posted to the main thread.
	 * nativeOnComplete fires only when the video was still playing, so stopping an idle player
	 * sends no completion.
	 */
	public static void stop()
	{
		if (player != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (player.isPlaying()) {
						timer = 0;
						
						MEngineHelper.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeOnComplete();
							}
						});
					}
					
					player.stopPlayback();
					ViewGroup rootView = ((MEngineActivity)MEngineHelper.getListener()).findViewById(android.R.id.content);
					rootView = (ViewGroup) rootView.getChildAt(0);

					// remove every view above the player, back to front
					for (int i = layout.getChildCount() - 1; i >= 1; --i) {
						layout.removeViewAt(i);
					}

					rootView.removeView(layout);
					View glview = rootView.getChildAt(0);
					glview.requestFocus();
				}
			});
		}
	}

	/**
	 * Runs on the caller's thread rather than being posted; it saves the position that
	 * onEnterForeground seeks back to.
	 */
	public static void pause() {
		if (player != null && player.isPlaying()) {
			timer = player.getCurrentPosition();
			player.pause();
		}
	}

	/**
	 * Continues from the current position; timer is not used here.
	 */
	public static void resume() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	/**
	 * A player whose MediaPlayer throws IllegalStateException is reported as not playing.
	 */
	public static boolean isVideoPlaying() {
		boolean isPlaying = false;

		try {
			if (player != null) {
				isPlaying = player.isPlaying();
			}
		} catch(IllegalStateException e) {
			// Do nothing
		}

		return isPlaying;
	}

	/**
	 * Builds a styled TextView on the main thread and adds it over the video. The main subtitle
	 * stays until removeMainSubtitle is called; any other subtitle removes itself after mDuration
	 * seconds and then calls onComplete.
	 */
	public static void addString(final MSubtitle subtitles)
	{
		MEngineHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				final TextView textView = new TextView(MEngineHelper.getContext());
				textView.append(subtitles.mText);
				textView.setTextSize(subtitles.mSize);
				textView.setTextColor(subtitles.mTextColor);
				textView.setBackgroundColor(subtitles.mBackgroundColor);
				if (subtitles.mOutline)
				{
					textView.setShadowLayer(subtitles.mOutlineRadius, 0, 0, subtitles.mOutlineColor);
				}

				// A null typeface with a style makes setTypeface use the default family in that
				// style.
				Typeface typeface = null;
				if (subtitles.mFontPath != null && !subtitles.mFontPath.equals("")) {
					typeface = Typeface.createFromAsset(MEngineHelper.getContext().getAssets(),subtitles.mFontPath);
				}
				if(subtitles.mBold) {
					textView.setTypeface(typeface, subtitles.mItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD);
				}
				else {
					textView.setTypeface(typeface, subtitles.mItalic ? Typeface.ITALIC : Typeface.NORMAL);
				}
				// Measured with UNSPECIFIED specs to get the text's natural size, which the pivot
				// offsets below need before any layout pass.
				int widthspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int heightspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				textView.measure(widthspec, heightspec);

				boolean gravX = false, gravY = false;
				int gravity = Gravity.NO_GRAVITY;
				FrameLayout.LayoutParams textParams;
				// The main subtitle spans the player's current width; other subtitles wrap their
				// text.
				if (subtitles.mMainSubtitle)
					textParams = new FrameLayout.LayoutParams(player.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
				else
					textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

				//X Gravity
				if(subtitles.mPivotX == 0 && subtitles.mAnchorX == 0) {
					// Gravity is used on an axis only when pivot and anchor are equal and both are
					// 0, 0.5 or 1; for example, both 0.5 gives CENTER_HORIZONTAL. Any other pair
					// leaves gravX false, and an absolute margin is used instead.
					gravity |= Gravity.LEFT;
					gravX = true;
				}
				else if(subtitles.mPivotX == 0.5f && subtitles.mAnchorX == 0.5f) {
					gravity |= Gravity.CENTER_HORIZONTAL;
					gravX = true;
				}
				else if(subtitles.mPivotX == 1 && subtitles.mAnchorX == 1) {
					gravity |= Gravity.RIGHT;
					gravX = true;
				}

				//Y Gravity
				if(subtitles.mPivotY == 0 && subtitles.mAnchorY == 0) {
					gravity |= Gravity.TOP;
					gravY = true;
				}
				else if(subtitles.mPivotY == 0.5f && subtitles.mAnchorY == 0.5f) {
					gravity |= Gravity.CENTER_VERTICAL;
					gravY = true;
				}
				else if(subtitles.mPivotY == 1 && subtitles.mAnchorY == 1) {
					gravity |= Gravity.BOTTOM;
					gravY = true;
				}

				textParams.gravity = gravity;
				// Centres the text inside its own box, which matters for the full-width main
				// subtitle.
				textView.setGravity(Gravity.CENTER);

				// Right and bottom gravity place the view by its right and bottom margins.
				if(gravX) {
					// Subtracting from the right margin means a positive mFramePosX moves the text
					// right here too, as it does on the left branch.
					if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT)
						textParams.rightMargin -= subtitles.mFramePosX;
					else
						textParams.leftMargin += subtitles.mFramePosX;
				}
				else {
					// Left edge = offset + layout width × anchor − text width × pivot; for
					// example, 10 + 1920×0.25 − 200×0.5 = 390.
					textParams.leftMargin = subtitles.mFramePosX + (int)(layout.getWidth() * subtitles.mAnchorX) - (int)(textView.getMeasuredWidth() * subtitles.mPivotX);
				}

				if(gravY) {
					// As on the X axis, a positive mFramePosY moves the text down whether it hangs
					// from the top or the bottom.
					if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM)
						textParams.bottomMargin -= subtitles.mFramePosY;
					else
						textParams.topMargin += subtitles.mFramePosY;
				}
				else {
					textParams.topMargin = subtitles.mFramePosY + (int)(layout.getHeight() * subtitles.mAnchorY) - (int)(textView.getMeasuredHeight() * subtitles.mPivotY);
				}

				textView.setLayoutParams(textParams);
				layout.addView(textView);

				// The main subtitle is kept in text for removeMainSubtitle; the assignment is
				// posted again, so it lands after the view has been added.
				if (subtitles.mMainSubtitle)
					MEngineHelper.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							text = textView;
						}
					});
			else
			{
				// mDuration is in seconds; 2.5 becomes a delay of 2500 ms.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						MEngineHelper.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								subtitles.onComplete();
							}
						});
						layout.removeView(textView);
					}
				},(long) (subtitles.mDuration * 1000L));
			}
			}
		});

	}

	/**
	 * text is checked on the caller's thread; the removal and reset happen on the main thread.
	 */
	public static void removeMainSubtitle() {
		if (text != null) {
			MEngineHelper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					layout.removeView(text);
					text = null;
				}
			});
		}
	}

	/**
	 * The volume is stored at once, so a player prepared later picks it up even if the posted call
	 * finds no MediaPlayer yet.
	 */
	public static void setVolume(final float volume) {
		mediaPlayerVolume = volume;

		MEngineHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (player != null && mediaPlayer != null) {
					try {
						mediaPlayer.setVolume(volume, volume);
					}
					catch(IllegalStateException e) {
					}
				}
			}
		});
	}

	/**
	 * Looks up the res/raw entry by base name only, so "a/intro.mp4" and "b/intro.webm" both test
	 * "intro". getIdentifier returns 0 when there is no match.
	 */
	public static boolean isVideoExists(String filePath) {
		String fileName = baseName(filePath);

		Context context = MEngineHelper.getContext();
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		int resId = resources.getIdentifier(fileName, "raw", packageName);

		return (0 != resId);
	}

	/**
	 * Always reads the res/raw resource; the map is empty if the source is rejected or has no
	 * frame.
	 */
	public static HashMap<String, Integer> getVideoMetadata(String filePath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		try {
			MEngineActivity activity = (MEngineActivity)MEngineHelper.getListener();
			String pathWithScheme = getResRawVideoUri(filePath);

			mediaMetadataRetriever.setDataSource(activity, Uri.parse(pathWithScheme));
			// The width and height come from the extracted frame's bitmap, not from metadata keys.
			Bitmap orgImage = mediaMetadataRetriever.getFrameAtTime();
			// Null when no frame can be extracted.
			if (orgImage == null)
				return map;
			map.put("width", orgImage.getWidth());
			map.put("height", orgImage.getHeight());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			try {
				// release declares IOException, hence the nested catch inside finally.
				mediaMetadataRetriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return map;
	}

	public static float getVolume() {
		return mediaPlayerVolume;
	}

	/**
	 * Strips the directory and the last extension: "dir/clip.v2.mp4" becomes "clip.v2". A name
	 * with no slash and no dot comes back unchanged.
	 */
	private static String baseName(String fileName) {
		int slashPos = fileName.lastIndexOf("/");
		if (slashPos != -1) {
			fileName = fileName.substring(slashPos + 1);
		}

		int extPos = fileName.lastIndexOf(".");
		if (extPos != -1) {
			fileName = fileName.substring(0, extPos);
		}

		return fileName;
	}

	/**
	 * Private, because every member is static.
	 */
	private MVideo() {

	}
}
