/*
 * A LinearLayoutManager that turns off RecyclerView auto-measure and catches
 * IndexOutOfBoundsException thrown during layout. It logs the exception instead of letting it
 * propagate, so a failed pass leaves whatever was laid out before the throw.
 */
package com.dorvovik.dorvovik.wrapper

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class WrapContentLinearLayoutManager  : LinearLayoutManager {

    /**
     * Defaults to a vertical, non-reversed list.
     */
    constructor(context: Context?) : super(context, VERTICAL, false) {}
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
        context,
        orientation,
        reverseLayout
    ) {}

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
    }

    /**
     * With auto-measure off, RecyclerView sizes itself through the layout manager's onMeasure
     * rather than by laying out its children first.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // A caught exception ends only this layout pass. The next layout pass runs normally.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
        }
    }


}
