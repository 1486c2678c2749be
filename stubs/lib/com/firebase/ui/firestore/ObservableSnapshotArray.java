// Stand-in for FirebaseUI's live list of query results (com.firebase.ui.firestore.ObservableSnapshotArray),
// written for this project; it is not the library's code. There is no Firestore query here: the array is a
// plain in-memory list of already-parsed items, and each change made through it is reported to the
// adapters that are listening (as a query's snapshot listener would report it).
package com.firebase.ui.firestore;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableSnapshotArray<T> extends AbstractList<T> {

    /** Receives each change; the adapters register themselves while they listen. */
    interface Listener {
        void onInserted(int index, int count);

        void onChanged(int index);

        void onRemoved(int index, int count);

        /** After each batch of changes. */
        void onDataChanged();
    }

    private final List<T> items = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ObservableSnapshotArray() {
    }

    public ObservableSnapshotArray(Collection<? extends T> items) {
        this.items.addAll(items);
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, T element) {
        items.add(index, element);
        modCount++;
        for (Listener listener : listeners) {
            listener.onInserted(index, 1);
            listener.onDataChanged();
        }
    }

    /** Adds the items as one batch: one insertion report, then one onDataChanged. */
    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        if (c.isEmpty()) {
            return false;
        }
        items.addAll(index, c);
        modCount++;
        for (Listener listener : listeners) {
            listener.onInserted(index, c.size());
            listener.onDataChanged();
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        return addAll(items.size(), c);
    }

    @Override
    public T set(int index, T element) {
        T old = items.set(index, element);
        for (Listener listener : listeners) {
            listener.onChanged(index);
            listener.onDataChanged();
        }
        return old;
    }

    @Override
    public T remove(int index) {
        T old = items.remove(index);
        modCount++;
        for (Listener listener : listeners) {
            listener.onRemoved(index, 1);
            listener.onDataChanged();
        }
        return old;
    }

    /** Removes everything as one batch: one removal report, then one onDataChanged. */
    @Override
    public void clear() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        items.clear();
        modCount++;
        for (Listener listener : listeners) {
            listener.onRemoved(0, count);
            listener.onDataChanged();
        }
    }

    boolean isListening(Listener listener) {
        return listeners.contains(listener);
    }

    void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
