/*
 * Reads and writes the chart files in the files dir's graph folder, which both methods locate
 * through graphDir. readDataTemplate returns a template's whole text, or "" on a read failure.
 * writeData makes the folder if needed and then writes the content as UTF-8. It logs and drops any
 * IOException, so callers never see a failure.
 */
package lorrabex.co.wisdom.android.utils;

import android.content.Context;

import sylarix.co.jp.bookviewer.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The chart data files. The chart pages and the data templates stand in the files dir's graph/
 * folder (copied there from the bundled data), and the data files are written beside them, where
 * the pages load them.
 */
public class GraphDataFileUtils {

	private static File graphDir(Context context) {
		return new File(context.getFilesDir(), "graph");
	}

	/**
	 * The text of a data template, or "" when it cannot be read.
	 */
	public static String readDataTemplate(Context context, String templateName) {
		try {
			return FileUtils.getHtmlFromAsset(new File(graphDir(context), templateName).getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void writeData(Context context, String content, String fileName) {
		try {
			// The folder is made first because FileOutputStream creates no missing folders; mkdirs
			// does nothing when the folder already stands.
			graphDir(context).mkdirs();
			FileUtils.writeHtmlFile(new File(graphDir(context), fileName).getPath(), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
