/*
 * Serves files from the APK expansion zip through APEZProvider, under a fixed content authority.
 */
package fr.tordeto.PBATraitsUK;

import com.android.vending.expansion.zipfile.APEZProvider;

public class ZipFileContentProvider extends APEZProvider {

	@Override
	public String getAuthority() {
		return "fr.tordeto.PBATraitsUK.provider.ZipFileContentProvider";
	}

}
