// Stand-in for Play Games Services v2's com.google.android.gms.games.snapshot.SnapshotMetadata.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.games.Player;

/**
 * Declares only part of the real getters.
 */
public interface SnapshotMetadata {
    Player getOwner();

    String getSnapshotId();

    String getUniqueName();

    String getDescription();

    String getDeviceName();

    long getPlayedTime();

    long getProgressValue();

    long getLastModifiedTimestamp();

    boolean hasChangePending();
}
