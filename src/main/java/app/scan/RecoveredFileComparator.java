/*
 * Orders FileEntry items by the mode set at construction: 1 largest first, 2 display name, 3
 * folder name, 4 extension, and 0 or any other value newest modification first. Names are compared
 * case-insensitively, A before Z. Every non-time mode breaks ties by newest modification time and
 * returns 0 only when both keys match.
 */
package app.scan;

import app.files.info.FileEntry;
import app.prefs.AppPrefs;

public final class RecoveredFileComparator implements java.util.Comparator {
	public final AppPrefs presenter;
	public final int sortMode;

	public RecoveredFileComparator(int sortMode, final AppPrefs presenter) {
		this.sortMode = sortMode;
		this.presenter = presenter;
	}

	@Override
	public int compare(final Object item1o, final Object item2o) {
		// Raw Comparator: passing anything but FileEntry throws ClassCastException.
		final FileEntry item1 = (FileEntry) item1o;
		final FileEntry item2 = (FileEntry) item2o;
		int sort = 0;
		switch (sortMode) {
			case 1:
				// A negative result puts item1 first, so sizes 10 and 5 give -1 and the 10-byte
				// file leads.
				if (item1.sizeBytes > item2.sizeBytes) {
					sort = -1;
				} else if (item1.sizeBytes < item2.sizeBytes) {
					sort = 1;
				} else {
					if (item1.modifiedTime > item2.modifiedTime) {
						sort = -1;
					} else if (item1.modifiedTime < item2.modifiedTime) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 2:
				// Display names are taken from FileEntry using the preferences held by this
				// comparator.
				sort = item1.getDisplayName(presenter)
							.compareToIgnoreCase(item2.getDisplayName(presenter));
				if (sort == 0) {
					if (item1.modifiedTime > item2.modifiedTime) {
						sort = -1;
					} else if (item1.modifiedTime < item2.modifiedTime) {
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
					if (item1.modifiedTime > item2.modifiedTime) {
						sort = -1;
					} else if (item1.modifiedTime < item2.modifiedTime) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 4:
				sort = item1.getExtension(presenter)
							.compareToIgnoreCase(item2.getExtension(presenter));
				if (sort == 0) {
					if (item1.modifiedTime > item2.modifiedTime) {
						sort = -1;
					} else if (item1.modifiedTime < item2.modifiedTime) {
						sort = 1;
					} else {
						sort = 0;
					}
				}
				break;
			case 0:
			default:
				if (item1.modifiedTime > item2.modifiedTime) {
					sort = -1;
				} else if (item1.modifiedTime < item2.modifiedTime) {
					sort = 1;
				} else {
					sort = 0;
				}
				break;
		}
		return sort;

	}
}
