/*
 * Serves files from the app's assets through a content provider. openAssetFile drops the leading
 * slash of the URI path, opens the rest as an asset name and returns its descriptor. The other
 * operations are stubs that return null or 0.
 */
package com.selmelia.mengine.lib;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;

public class MVideoProvider extends ContentProvider
{
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
						String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values,
					  String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		AssetFileDescriptor assetFileDescriptor = null;
		Log.i("[MVideoProvider]", "open uri:"+uri);
		String fileName = uri.getPath().substring(1);
		if(fileName == null){
			throw new FileNotFoundException();
		}
		try {
			// AssetManager.openFd works only for assets stored uncompressed in the package.
			assetFileDescriptor = this.getContext().getAssets().openFd(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is reported as FileNotFoundException carrying the asset name.
			throw new FileNotFoundException(fileName);
		}

		return assetFileDescriptor;
	}
}
