/*
 * Pairs an open parcel file descriptor with one offset and a map of integer-keyed offsets.
 */
package app.storage.handles;

import android.os.ParcelFileDescriptor;

import androidx.collection.ArrayMap;

import java.util.Map;

public class FileHandle extends Object {
    public ParcelFileDescriptor descriptor;
    public final Map<Integer, Long> offsets = new ArrayMap<>();
    public long offset;

}
