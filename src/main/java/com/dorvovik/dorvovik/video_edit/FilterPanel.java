/*
 * Wraps the shared EffectAdapter in a horizontal list and gives it a callback that forwards the
 * chosen effect type to the listener's onFilterSelected and then dismisses. Listener adds nothing
 * to EffectChangeListener; it only gives the panel a type of its own for callers to implement.
 */
package com.dorvovik.dorvovik.video_edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import effects.EffectChangeListener;
import effects.EffectAdapter;

/**
 * Bottom sheet with the editor's looks (the same list as the editor's inline filter row). Picking
 * one reports it to the listener and closes the sheet.
 */
public class FilterPanel extends BottomSheetDialogFragment {

    public static final String TAG = FilterPanel.class.getSimpleName();

    public interface Listener extends EffectChangeListener {
    }

    public Listener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_filters, container, false);
        RecyclerView filters = view.findViewById(R.id.rvFilters);
        // Horizontal and not reversed, so the looks run left to right in the adapter's order.
        filters.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // The lambda runs on each pick; with no listener set, a pick just closes the sheet.
        filters.setAdapter(new EffectAdapter(effectType -> {
            if (listener != null) {
                listener.onFilterSelected(effectType);
            }
            dismiss();
        }));
        return view;
    }
}
