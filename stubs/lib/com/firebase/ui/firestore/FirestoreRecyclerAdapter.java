// Stand-in for FirebaseUI's Firestore adapter (com.firebase.ui.firestore.FirestoreRecyclerAdapter), written
// for this project; it is not the library's code. It shows the options' in-memory list while it is
// listening (startListening, or the lifecycle owner's ON_START .. ON_STOP): each change to the list is
// passed on as a RecyclerView notification followed by onDataChanged(). onError never fires by itself.
package com.firebase.ui.firestore;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestoreException;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private static final String TAG = "FirestoreRecycler";

    private ObservableSnapshotArray<T> snapshots;
    private LifecycleOwner owner;

    private final ObservableSnapshotArray.Listener listener = new ObservableSnapshotArray.Listener() {
        @Override
        public void onInserted(int index, int count) {
            notifyItemRangeInserted(index, count);
        }

        @Override
        public void onChanged(int index) {
            notifyItemChanged(index);
        }

        @Override
        public void onRemoved(int index, int count) {
            notifyItemRangeRemoved(index, count);
        }

        @Override
        public void onDataChanged() {
            FirestoreRecyclerAdapter.this.onDataChanged();
        }
    };

    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                startListening();
            } else if (event == Lifecycle.Event.ON_STOP) {
                stopListening();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
        }
    };

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.snapshots = options.getSnapshots();
        this.owner = options.getOwner();
        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /** Starts showing the list: the current items are shown at once and onDataChanged() runs. */
    public void startListening() {
        if (!snapshots.isListening(listener)) {
            snapshots.addListener(listener);
            notifyDataSetChanged();
            onDataChanged();
        }
    }

    public void stopListening() {
        snapshots.removeListener(listener);
        notifyDataSetChanged();
    }

    public ObservableSnapshotArray<T> getSnapshots() {
        return snapshots;
    }

    public T getItem(int position) {
        return snapshots.get(position);
    }

    /** Shows the new options' list, keeping the listening state. */
    public void updateOptions(FirestoreRecyclerOptions<T> options) {
        boolean wasListening = snapshots.isListening(listener);
        if (owner != null) {
            owner.getLifecycle().removeObserver(lifecycleObserver);
        }
        stopListening();
        snapshots = options.getSnapshots();
        owner = options.getOwner();
        if (owner != null) {
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
        if (wasListening) {
            startListening();
        }
    }

    @Override
    public int getItemCount() {
        return snapshots.isListening(listener) ? snapshots.size() : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    /** Called after each batch of changes (and once when listening starts). */
    public void onDataChanged() {
    }

    public void onError(FirebaseFirestoreException e) {
        Log.w(TAG, "onError", e);
    }
}
