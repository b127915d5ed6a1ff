/*
 * Rebuilds a bundled font from several asset parts into app storage and loads it as a Typeface.
 * prepareOriginalFont checks for the joined file and, if it is missing, calls joinDividedFiles to
 * concatenate the parts in order. getTypeface only reads the joined file, so it must run after
 * preparation has succeeded.
 */
package sylarix.co.jp.bookviewer.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FontUtils {
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	public static Typeface getTypeface(Context context) {

		// Builds the same folder that joinDividedFiles writes into (the local data folder plus
		// "font"), so the font joined there is found here.
		String pathOfFont = getLocalDataFolder(context) + "/font/";
		Typeface typeface = null;
		// Any load failure, such as the file not having been joined yet, is swallowed and null is
		// returned, so callers must handle a null Typeface.
		try {
			typeface = Typeface.createFromFile(pathOfFont
					+ "KozGoPr6N-Bold.otf");
		} catch (Exception e) {
		}

		return typeface;
	}

	public static String getLocalDataFolder(Context context) {
		return "/data/data/" + context.getPackageName()
				+ "/files/";
	}

	public static void prepareOriginalFont(Context context) {
		String outputFile = context.getFilesDir().getAbsolutePath()
				+ "/font/" + "KozGoPr6N-Bold.otf";
		File actualFile = new File(outputFile);
		// Skips the join when the file already exists, so the parts are copied only once.
		if (!actualFile.exists()) {
			joinDividedFiles(context, "font", "KozGoPr6N-Bold.otf",
					Consts.DIVIDED_FONT_FILES);
		}
	}

	/**
	 * Concatenates the given asset parts (under "fonts/") into a single file
	 * in the local data folder; the partial file is deleted on failure.
	 */
	public static void joinDividedFiles(Context context, String destFolder,
			String destFileName, String[] dividedFiles) {
		String destDirectory = getLocalDataFolder(context);
		destDirectory = destDirectory + destFolder;
		File destFolderF = new File(destDirectory);
		// The folder must exist before the output stream is opened, because FileOutputStream fails
		// on a missing parent directory.
		destFolderF.mkdirs();
		destFileName = destDirectory + "/" + destFileName;
		File outputFileF = new File(destFileName);
		OutputStream out = null;
		InputStream in = null;
		try {
			AssetManager assets = context.getAssets();
			out = new FileOutputStream(outputFileF);
			// Parts are appended in array order, so Consts.DIVIDED_FONT_FILES must list them in
			// the order they were split.
			for (int i = 0; i < dividedFiles.length; ++i) {
				in = assets.open("fonts/" + dividedFiles[i],
						AssetManager.ACCESS_BUFFER);

				byte[] buf = new byte[DEFAULT_BUFFER_SIZE];
				int len;
				// read returns -1 at the end of each part; each chunk of up to 1024 bytes is
				// written as it is read.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
				in.close();
			}
			out.close();
		} catch (Exception e) {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception closeFailure) {
			}
			// Removing the partial file keeps prepareOriginalFont's exists() check false, so the
			// next call retries the join.
			outputFileF.delete();
			Log.e(context.getClass().getName(),
					"combineDevideFiles:" + e.getMessage());
		}

	}
}
