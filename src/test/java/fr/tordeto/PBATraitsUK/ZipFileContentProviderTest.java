/*
 * Writes a one-entry zip as the app's main expansion file, then reads it through the
 * ContentResolver: the entry's bytes come back unchanged and an absent entry throws
 * FileNotFoundException.
 */
package fr.tordeto.PBATraitsUK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipFileContentProviderTest {

	@Test
	public void servesTheEntriesOfTheMainExpansionFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String pkg = context.getPackageName();
		File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
		folder.mkdirs();
		byte[] song = "not really an mp3".getBytes("UTF-8");
		// The name must follow main.<versionCode>.<package>.obb; the test writes version 1, which
		// has to match the version code the provider gets from the package manager.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "main.1." + pkg + ".obb")))) {
			zip.putNextEntry(new ZipEntry("song.mp3"));
			zip.write(song);
			zip.closeEntry();
		}
		ContentResolver resolver = context.getContentResolver();
		// The authority must equal the one the provider is registered under, or openInputStream
		// finds no provider.
		String base = "content://" + pkg + ".provider.ZipFileContentProvider/";

		try (InputStream in = resolver.openInputStream(Uri.parse(base + "song.mp3"))) {
			assertArrayEquals(song, in.readAllBytes());
		}
		// The missing entry gives FileNotFoundException, the one exception openFile lets through
		// for a failed open.
		assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse(base + "missing.mp4")));
	}
}
