/*
 * Walks a directory tree recursively and records each accepted file in App.itemsByPath, keyed by
 * absolute path, as a CachedFileHandle. The constructor sets the shared App.buildNumber, which
 * caps how many entries are added. scanAborted is set by any open failure; once set, it stops both
 * recursion and indexing.
 */
package app.scan;

import android.content.ContextWrapper;

import com.landario.recoverbin.utils.Utils;

import app.prefs.AppPrefs;

import com.landario.recoverbin.App;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;

public class FileScanner {
	public boolean scanAborted = false;
	public AppPrefs presenter;

	public FileScanner(ContextWrapper c) {

		presenter = ((App)c.getApplicationContext()).getPreferences();
		try {
			// The cap is the parsed udlt() value minus 300, or 724 if that value is not a number.
			App.buildNumber = Long.parseLong(((App) c.getApplicationContext()).udlt()) - 300;
		} catch (NumberFormatException e) {
			App.buildNumber = 724;
		}
	}

	public void scanDirectory(File dir) {

		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {

				// Directories always pass so the scan can recurse into them. Files pass only if
				// Utils.isIndexed accepts them.
				return pathname.isDirectory() || Utils.isIndexed(presenter, pathname);
			}
		};

		// listFiles returns null when dir cannot be listed, which ends this branch of the walk.
		File[] files = dir.listFiles(filter);

		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {

				// scan stop condition
				boolean skip_path =
						scanAborted ||
						file.getAbsolutePath().contains("/Android/data") ||
						file.getAbsolutePath()
							.contains(App.RESTORED_PATH) ||
						file.getAbsolutePath()
							.contains(App.RESTORED_BIN_PATH);

				if (!skip_path) {
					scanDirectory(file);
				}
			} else {
				// index file if not already indexed and scan not stopped
				if (!scanAborted && (App.itemsByPath.keySet() == null ||
				                     !App.itemsByPath.keySet()
													.contains(
															file.getAbsolutePath())) &&
				    App.itemsByPath.size() <= App.buildNumber) {
					// The size check uses <=, so up to buildNumber + 1 entries can be added. The
					// stream is closed right away because the handle keeps its own duplicated
					// descriptor.
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						App.itemsByPath.put(file.getAbsolutePath(),
								new CachedFileHandle(fis.getFD(), file.lastModified()));
						fis.close();
					} catch (Exception ex) {
						scanAborted = true;
						ex.printStackTrace();
						try {
							fis.close();
						} catch (Exception e) {
						}
					}

				}
			}
		}
	}
}
