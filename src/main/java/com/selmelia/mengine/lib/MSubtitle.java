/*
 * Holds the settings of one subtitle: its text, placement through pivot and anchor, font, colours,
 * outline and duration. onComplete reports the subtitle's mId to native code, so mId must already
 * be set when it runs.
 */
package com.selmelia.mengine.lib;

public class MSubtitle 
{
	int mId = -1;
	String mText = ""; 
	int mFramePosX = 0;
	int mFramePosY = 0;
	float mPivotX = 0.5f;
	float mPivotY = 1.0f;
	float mAnchorX = 0.5f;
	float mAnchorY = 1.0f;
	boolean mOutline = false;
	boolean mItalic = false;
	boolean mBold = false;
	float mSize = 14.0f;
	float mOutlineRadius = 5.0f;
	double mDuration = 0.0;
	String mFontPath = "";
	int mTextColor = 0xFFFFFF;
	int mOutlineColor = 0xFF000000;
	int mBackgroundColor = 0x00000000;
	int mBackgroundColorLineCount = 0;
	boolean mMainSubtitle = false;

	MSubtitle()
	{
	}

	public void onComplete()
	{
		nativeOnComplete(mId);
	}

	private native void nativeOnComplete(int id);
}
