// Stand-in for Play Games Services v2's com.google.android.gms.games.snapshot.SnapshotContents.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public interface SnapshotContents {
    /** Replaces the contents; false if the snapshot is already closed. */
    boolean writeBytes(byte[] content);

    byte[] readFully() throws IOException;
}
