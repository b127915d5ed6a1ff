/*
 * Static file helpers for the files dir, the databases folder and the contents tree under
 * Consts.BASE_RESOURCE_URL. copyTempData walks the assets through the recursive copyAssets. The
 * extractZipFile forms unpack a bundled or downloaded zip. Every copy ends in write, which makes
 * parent folders, so callers need not create them first. Text files are read and written as UTF-8.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.content.res.AssetManager;

import sylarix.co.jp.bookviewer.CustomApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File work on the bundled data and the files dir. The bundled html, styles and chart pages stand
 * in the assets folder "data" and are copied as they are into getFilesDir(); the font is joined
 * from its parts in "fonts".
 */
public class FileUtils {

	private static final String ZIP_FILE_NAME = "workbook.zip";
	private static final String TEMP_DATA_ASSET = "data";

	/**
	 * Makes the folders of the files dir that the bundled data and the contents go to.
	 */
	public static void createTempData() {
		// mkdirs also makes missing parents and does nothing for folders already there.
		new File(filesDir(), "html/contents").mkdirs();
		new File(filesDir(), "font").mkdirs();
	}

	/**
	 * Copies the assets folder "data" into the files dir, replacing what stands there, and joins
	 * the divided font.
	 */
	public static void copyTempData() {
		try {
			// A copy failure is only logged; the font is prepared regardless.
			copyAssets(CustomApplication.getAppContext().getAssets(), TEMP_DATA_ASSET, filesDir());
		} catch (IOException e) {
			e.printStackTrace();
		}
		FontUtils.prepareOriginalFont(CustomApplication.getAppContext());
	}

	private static void copyAssets(AssetManager assets, String assetPath, File dest) throws IOException {
		// AssetManager.list gives an empty array for a plain file, which is how files and folders
		// are told apart: a file is opened and written, while a folder is walked child by child
		// into a matching folder.
		String[] children = assets.list(assetPath);
		if (children == null || children.length == 0) {
			InputStream in = assets.open(assetPath);
			write(in, dest);
			in.close();
			return;
		}
		dest.mkdirs();
		for (String child : children) {
			copyAssets(assets, assetPath + "/" + child, new File(dest, child));
		}
	}

	/**
	 * Returns the same name whatever context is passed.
	 */
	public static String getZipFileName(Context context) {
		return ZIP_FILE_NAME;
	}

	/**
	 * Unzips the bundled asset zipName into destDir.
	 */
	public static void extractZipFile(Context context, String destDir, String zipName) throws IOException {
		extractZipFile(context.getAssets().open(zipName), destDir);
	}

	/**
	 * Unzips the stream into destDir and closes it.
	 */
	public static void extractZipFile(InputStream in, String destDir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Each entry's name is taken relative to destDir, so an entry "x/html/a.html"
				// lands at destDir/x/html/a.html.
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file may come before its folder's entry, which still works because write makes
				// parent folders.
				write(zip, file);
			}
		} finally {
			// Closing the ZipInputStream also closes the stream it wraps, so the caller's stream
			// is closed here.
			zip.close();
		}
	}

	public static String databaseDir() {
		// Builds the app-private databases path from the package name.
		return "/data/data/" + CustomApplication.getAppContext().getPackageName() + "/databases";
	}

	/**
	 * Deletes the files of the given contents: each stands in html/contents/&lt;content id&gt;.
	 */
	public static void deleteContentsData(List<String> contentIds) {
		for (String contentId : contentIds) {
			// The base path is joined by plain string concatenation, so it must end with a
			// separator for the content id to land inside it.
			deleteDirectory(new File(Consts.BASE_RESOURCE_URL + contentId));
		}
	}

	/**
	 * Reads a whole text file; path is an absolute file path.
	 */
	public static String getHtmlFromAsset(String path) throws IOException {
		File file = new File(path);
		// The whole file goes into one buffer sized from its length; the loop is needed because
		// one read may return fewer bytes than asked.
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
		} finally {
			in.close();
		}
		// Decoded as UTF-8 to match writeHtmlFile.
		return new String(data, "UTF-8");
	}

	public static void writeHtmlFile(String path, String html) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			// Replaces any file at path; its folder must already exist, since FileOutputStream
			// makes none.
			out.write(html.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static MediaType mediaType(String nameOrPath) {
		// Only the extension counts, without regard to case: "Intro.MP3" is audio, "clip.webm" is
		// video, and anything else is unknown.
		String name = nameOrPath.toLowerCase();
		if (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".wav") || name.endsWith(".ogg")) {
			return MediaType.AudioType;
		}
		if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".webm")) {
			return MediaType.VideoType;
		}
		return MediaType.UnknownType;
	}

	/**
	 * The absolute path of a mail attachment, named relative to the contents folder.
	 */
	public static String attackFileFullPath(String fileName) {
		return Consts.BASE_RESOURCE_URL + fileName;
	}

	/**
	 * Deletes a folder and all it holds; a missing folder is left as it is.
	 */
	public static void deleteDirectory(File directory) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first because a folder must be empty before delete can remove it.
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		directory.delete();
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			write(in, dst);
		} finally {
			in.close();
		}
	}

	/**
	 * Writes what is left of in to dest, making its folder; in stays open.
	 */
	private static void write(InputStream in, File dest) throws IOException {
		// Making parents here lets asset files and zip entries be written in any order.
		dest.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream, which the n > 0 test also treats as the end.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	private static File filesDir() {
		return CustomApplication.getAppContext().getFilesDir();
	}
}
