/*
 * Stand-in for the expansion-file content provider of Google's APK expansion zip library, which no
 * package registry serves. It opens content://<authority>/<entry> on the entry of that name in the
 * app's main expansion file, <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb,
 * a zip. Only what this app calls is here.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class APEZProvider extends ContentProvider {

	public abstract String getAuthority();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The entry is copied out of the zip to the cache, so the player gets a file it can seek in. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String name = uri.getPath().substring(1);
		File copy = new File(getContext().getCacheDir(), name);
		try (ZipFile zip = new ZipFile(mainExpansionFile())) {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				throw new FileNotFoundException(name + " is not in the expansion file");
			}
			try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(copy)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private File mainExpansionFile() throws IOException {
		String packageName = getContext().getPackageName();
		int versionCode;
		try {
			versionCode = getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			throw new IOException(e);
		}
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName + "/main."
				+ versionCode + "." + packageName + ".obb");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
