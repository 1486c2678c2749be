// Stand-in for FirebaseUI's adapter options (com.firebase.ui.firestore.FirestoreRecyclerOptions), written for
// this project; it is not the library's code. The options hold the in-memory list the adapter shows and,
// optionally, the lifecycle owner that starts and stops the adapter.
package com.firebase.ui.firestore;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

public final class FirestoreRecyclerOptions<T> {

    private final ObservableSnapshotArray<T> snapshots;
    private final LifecycleOwner owner;

    private FirestoreRecyclerOptions(ObservableSnapshotArray<T> snapshots, LifecycleOwner owner) {
        this.snapshots = snapshots;
        this.owner = owner;
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }

    public static final class Builder<T> {
        private ObservableSnapshotArray<T> snapshots;
        private LifecycleOwner owner;

        public Builder<T> setSnapshotArray(ObservableSnapshotArray<T> snapshots) {
            this.snapshots = snapshots;
            return this;
        }

        /** The items to show, in order (this stand-in's replacement for a query). */
        public Builder<T> setSnapshotArray(List<T> items) {
            this.snapshots = new ObservableSnapshotArray<>(items);
            return this;
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirestoreRecyclerOptions<T> build() {
            if (snapshots == null) {
                snapshots = new ObservableSnapshotArray<>();
            }
            return new FirestoreRecyclerOptions<>(snapshots, owner);
        }
    }
}
