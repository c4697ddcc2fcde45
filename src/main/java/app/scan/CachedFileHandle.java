/*
 * Holds a duplicated file descriptor and the file's modification time, so the file stays open
 * after the stream that opened it is closed. close releases the descriptor once, sets closing
 * while doing so, and resets lastModified to 0.
 */
package app.scan;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;

public class CachedFileHandle {

	public ParcelFileDescriptor descriptor;
	public long lastModified;
	public boolean closing = false;

	public CachedFileHandle(FileDescriptor descriptor, long modified)
			throws IOException {
		lastModified = 0;
		this.descriptor = ParcelFileDescriptor.dup(descriptor);
		lastModified = modified;

	}

	public void close() {
		ParcelFileDescriptor fdTemp = this.descriptor;
		if (fdTemp != null) {
			closing = true;

			try {
				this.descriptor.close();
				this.descriptor = null;

			} catch (Exception ex) {
			}

			lastModified = 0;
			closing = false;

		}

	}

	public long getLastModified() {
		return lastModified;
	}
}
