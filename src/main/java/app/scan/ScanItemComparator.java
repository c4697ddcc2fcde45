/*
 * Orders FileInfo items by the mode set at construction: 1 largest size first, 2 fileName, 3
 * folder name, 4 extension, and 0 or any other value newest dateModified first. Names are compared
 * case-insensitively in ascending order. Ties in every non-time mode fall back to newest
 * dateModified.
 */
package app.scan;

import app.files.info.FileInfo;
import app.prefs.AppPrefs;

public final class ScanItemComparator implements java.util.Comparator {
	public final AppPrefs presenter;
	public final int sortMode;

	public ScanItemComparator(int sortMode, final AppPrefs presenter) {
		this.sortMode = sortMode;
		this.presenter = presenter;
	}

	@Override
	public int compare(final Object item1o, final Object item2o) {
		// Raw Comparator: both arguments must be FileInfo, or a ClassCastException is thrown.
		final FileInfo item1 = (FileInfo) item1o;
		final FileInfo item2 = (FileInfo) item2o;
		int sort = 0;
		switch (sortMode) {
			case 1:
				if (item1.size > item2.size) {
					sort = -1;
				} else if (item1.size < item2.size) {
					sort = 1;
				} else {
					if (item1.dateModified > item2.dateModified) {
						sort = -1;
					} else if (item1.dateModified < item2.dateModified) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 2:
				// updateSectionLabel is called on each item before its fileName is read, so the
				// comparison sees the fileName as that call leaves it.
				item1.updateSectionLabel(presenter);
				String str1 = item1.fileName;
				item2.updateSectionLabel(presenter);
				sort = str1.compareToIgnoreCase(item2.fileName);
				if (sort == 0) {
					if (item1.dateModified > item2.dateModified) {
						sort = -1;
					} else if (item1.dateModified < item2.dateModified) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 3:
				sort = item1.getFolderName(presenter)
							.compareToIgnoreCase(item2.getFolderName(presenter));
				if (sort == 0) {
					if (item1.dateModified > item2.dateModified) {
						sort = -1;
					} else if (item1.dateModified < item2.dateModified) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 4:
				sort = item1.extension.compareToIgnoreCase(item2.extension);
				if (sort == 0) {
					if (item1.dateModified > item2.dateModified) {
						sort = -1;
					} else if (item1.dateModified < item2.dateModified) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 0:
			default:
				// Example: times 2000 and 1000 give -1, so the later item sorts first.
				if (item1.dateModified > item2.dateModified) {
					sort = -1;
				} else if (item1.dateModified < item2.dateModified) {
					sort = 1;
				} else {
					sort = 0;
				}
				break;
		}
		return sort;
	}
}
