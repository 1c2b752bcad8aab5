package com.zd.partnerapp.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves `space` pixels above the first item and below every item.
 */
class SpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the first item gets a top gap, so the gap between two items is a single space, not
        // two.
        val top = if (parent.getChildAdapterPosition(view) == 0) space else 0
        outRect.set(0, top, 0, space)
    }
}
