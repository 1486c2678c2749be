/*
 * A GridLayoutManager with the same two changes as the linear variant. Auto-measure is off, and an
 * IndexOutOfBoundsException during layout is logged rather than thrown.
 */
package com.dorvovik.dorvovik.wrapper

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapperGridLayoutManager : GridLayoutManager {
    constructor(context: Context?, spanCount: Int) : super(context, spanCount)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The RecyclerView is measured without laying out its children first.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // A throw here ends the current pass with a partial layout, and only a log line records
        // it.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
        }
    }
}
