/*
 * Orders BasicFileInfo entries by dateModified, larger values first, returning -1, 1 or 0; the
 * task passed to the constructor is not kept.
 */
package app.archive.ui;

import app.files.info.BasicFileInfo;

import java.util.Comparator;

// newest first
public class DateComparator implements Comparator
{
	@Override
	public int compare(Object o1, Object o2)
	{
		BasicFileInfo first = (BasicFileInfo) o1;
		BasicFileInfo second = (BasicFileInfo) o2;
		long cm1 = first.dateModified;
		long cm2 = second.dateModified;
		return cm1 > cm2 ? -1 : (cm1 < cm2 ? 1 : 0);
	}

	public DateComparator(RestoredFilesFragment.LoadFilesTask task) {}
}
