/*
 * Binds a nullable list to RecyclerView rows inflated by default from one layout, and leaves
 * per-item binding to subclasses. The holder exposes its root as a LayoutContainer so subclasses
 * can reach child views through it. A click on a row reports its position and item to the optional
 * listener, and a null list shows no rows.
 */
package com.zd.corelibrary.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.extensions.LayoutContainer

abstract class SimpleAdapter<D>(
    var itemDatas: List<D>?,
    val defaultLayout: Int
) : RecyclerView.Adapter<SimpleAdapter.BaseViewHolder>() {

    override fun getItemCount(): Int = itemDatas?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = itemDatas?.get(position)
        // The position is captured at bind time. A null item still gets a click listener and is
        // reported as null, but onBindItem is skipped for it.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position, item)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        item?.let { onBindItem(holder, it) }
    }


    private var onItemClickListener: OnItemClickListener<D>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<D>?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BaseViewHolder(findView(parent))


    protected fun findView(group: ViewGroup, layoutId: Int = defaultLayout): View {
        return LayoutInflater.from(group.context)
            .inflate(layoutId, group, false)
    }

    protected abstract fun onBindItem(holder: BaseViewHolder, item: D)

    open class BaseViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    interface OnItemClickListener<in D> {
        fun onItemClick(position: Int, item: D?)
    }
}
