// Stand-in for the Play Games Services v2 Saved Games service (package-private): snapshots kept in memory per unique name with their contents and metadata.
package com.google.android.gms.games;

import android.graphics.Bitmap;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One saved version per name, so opening never yields a conflict. open(create=true) creates an
 * empty snapshot at once; commitAndClose stores the contents and applies the change.
 */
final class LocalSnapshots implements SnapshotsClient {
    static final int SNAPSHOT_NOT_FOUND = 26570;
    static final int SNAPSHOT_CONFLICT_MISSING = 26576;

    /**
     * The store is static and in memory, so every client shares it and it empties when the process
     * ends, while real Saved Games are kept on Google's servers.
     */
    private static final Map<String, Stored> store = new HashMap<>();

    private static final class Stored {
        final String snapshotId = UUID.randomUUID().toString();
        final String uniqueName;
        byte[] contents = new byte[0];
        String description;
        Bitmap coverImage;
        long playedTime = -1;
        long progressValue = -1;
        long lastModified = System.currentTimeMillis();

        Stored(String uniqueName) {
            this.uniqueName = uniqueName;
        }

        Metadata metadata() {
            return new Metadata(snapshotId, uniqueName, description, playedTime, progressValue, lastModified);
        }
    }

    /**
     * conflictPolicy is never read, and the result never holds a conflict, because only one
     * version per name exists.
     */
    @Override
    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound, int conflictPolicy) {
        if (uniqueName == null || uniqueName.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Must provide a valid snapshot name."));
        }
        synchronized (store) {
            Stored stored = store.get(uniqueName);
            if (stored == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(notFound());
                }
                stored = new Stored(uniqueName);
                store.put(uniqueName, stored);
            }
            Snapshot open = new OpenSnapshot(stored.metadata(), stored.contents.clone());
            return Tasks.forResult(new DataOrConflict<>(open, null));
        }
    }

    @Override
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (!(snapshot instanceof OpenSnapshot) || ((OpenSnapshot) snapshot).contents.closed) {
            return Tasks.forException(new IllegalStateException("Snapshot already closed or not opened here."));
        }
        OpenSnapshot open = (OpenSnapshot) snapshot;
        synchronized (store) {
            String name = open.metadata.getUniqueName();
            Stored stored = store.get(name);
            if (stored == null) { // deleted while open: committing saves it again
                stored = new Stored(name);
                store.put(name, stored);
            }
            stored.contents = open.contents.bytes.clone();
            if (change != null) {
                if (change.getDescription() != null) {
                    stored.description = change.getDescription();
                }
                if (change.getCoverImage() != null) {
                    stored.coverImage = change.getCoverImage();
                }
                if (change.getProgressValue() != null) {
                    stored.progressValue = change.getProgressValue();
                }
                if (change.getPlayedTimeMillis() != null) {
                    stored.playedTime = change.getPlayedTimeMillis();
                }
            }
            stored.lastModified = Math.max(System.currentTimeMillis(), stored.lastModified + 1);
            open.contents.closed = true;
            return Tasks.forResult(stored.metadata());
        }
    }

    @Override
    public Task<String> delete(SnapshotMetadata metadata) {
        synchronized (store) {
            Stored stored = metadata == null ? null : store.get(metadata.getUniqueName());
            if (stored == null) {
                return Tasks.forException(notFound());
            }
            store.remove(stored.uniqueName);
            return Tasks.forResult(stored.snapshotId);
        }
    }

    /** The local store never produces conflicts, so there is none to resolve. */
    @Override
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return Tasks.forException(new ApiException(new Status(SNAPSHOT_CONFLICT_MISSING,
                "The conflict that was being resolved doesn't exist.")));
    }

    private static ApiException notFound() {
        return new ApiException(new Status(SNAPSHOT_NOT_FOUND, "The specified snapshot does not exist."));
    }

    private static final class OpenSnapshot implements Snapshot {
        final Metadata metadata;
        final Contents contents;

        OpenSnapshot(Metadata metadata, byte[] bytes) {
            this.metadata = metadata;
            this.contents = new Contents(bytes);
        }

        @Override
        public SnapshotMetadata getMetadata() {
            return metadata;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return contents;
        }
    }

    private static final class Contents implements SnapshotContents {
        byte[] bytes;
        boolean closed;

        Contents(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public boolean writeBytes(byte[] content) {
            if (closed) {
                return false;
            }
            bytes = content == null ? new byte[0] : content.clone();
            return true;
        }

        @Override
        public byte[] readFully() {
            if (closed) {
                throw new IllegalStateException("Must provide a previously opened SnapshotContents.");
            }
            return bytes.clone();
        }
    }

    private static final class Metadata implements SnapshotMetadata {
        private final String snapshotId;
        private final String uniqueName;
        private final String description;
        private final long playedTime;
        private final long progressValue;
        private final long lastModified;

        Metadata(String snapshotId, String uniqueName, String description, long playedTime,
                 long progressValue, long lastModified) {
            this.snapshotId = snapshotId;
            this.uniqueName = uniqueName;
            this.description = description;
            this.playedTime = playedTime;
            this.progressValue = progressValue;
            this.lastModified = lastModified;
        }

        @Override
        public Player getOwner() {
            return LocalGames.player();
        }

        @Override
        public String getSnapshotId() {
            return snapshotId;
        }

        @Override
        public String getUniqueName() {
            return uniqueName;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getDeviceName() {
            return Build.MODEL;
        }

        @Override
        public long getPlayedTime() {
            return playedTime;
        }

        @Override
        public long getProgressValue() {
            return progressValue;
        }

        @Override
        public long getLastModifiedTimestamp() {
            return lastModified;
        }

        /**
         * Always false here, since nothing is waiting to upload, while the real metadata reports
         * true for changes not yet sent to the server.
         */
        @Override
        public boolean hasChangePending() {
            return false;
        }
    }
}
