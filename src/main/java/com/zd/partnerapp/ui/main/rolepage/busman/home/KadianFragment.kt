/*
 * Shows the upcoming departures from a driver arrangement that the view model loads. The
 * arrangement is kept in driverArrange. refreshPlans filters it to plans that have not started yet
 * and hands them to the list adapter. refreshPlans is also the one path that sets the state view
 * to empty or content. It runs after each successful fetch, once in initData, and on a minute
 * ticker that starts in onResume and is cancelled in onPause. The error view's refresh button
 * triggers a new fetch.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.DriverArrange
import com.zd.partnerapp.moudle.net.api.bean.Plan
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zd.partnerapp.widget.SpaceItemDecoration
import kotlinx.android.synthetic.main.fragment_kd.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.DateFormatUtil
import unnamed.DensityUtil
import unnamed.TextViewUtil
import unnamed.ToastUtils

class KadianFragment : UserFragment<KadianViewModel>() {

    override fun getLayoutId(): Int
        = R.layout.fragment_kd

    /**
     * Stays null until the first successful fetch, and refreshPlans returns early while it is
     * null.
     */
    private var driverArrange: DriverArrange? = null
    private lateinit var rvAdapter: RvAdapter
    /**
     * Holds the ticker started by load, so that onPause can cancel it and stop the timer while the
     * fragment is paused.
     */
    private var loadJob: Job? = null

    override fun lazyLoad() {
        fetchArrange()
    }

    private fun fetchArrange() {
        viewModel.loadArrange({
            driverArrange = it
            refreshPlans()
        }, {
            stateView?.viewState = MultiStateView.ViewState.ERROR
            // The toast is shown only while the fragment is attached to an activity.
            activity?.apply {
                ToastUtils.show("加载失败")
            }
            // Swaps in the disabled date icon; refreshPlans restores the normal icon once data is
            // present.
            tvDate?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_date_dis, 0)
        })
    }

    private fun refreshPlans() {
        val arrange = driverArrange ?: return
        tvDate?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_date, 0)
        // Plan timestamps are in seconds, so the millisecond clock is divided by 1000; for
        // example, 1,700,000,000,500 ms becomes 1,700,000,000 s, and a plan starting at that
        // second is kept because the test is >=.
        val now = System.currentTimeMillis() / 1000
        // A null planList is treated as an empty list, which leads to the empty state.
        val plans = arrange.planList.orEmpty().filter {
            it.start_timestamp >= now
        }
        if (plans.isEmpty()) {
            stateView?.viewState = MultiStateView.ViewState.EMPTY
        } else {
            stateView?.viewState = MultiStateView.ViewState.CONTENT
        }
        // Passes the list even when it is empty, so rows from earlier refreshes are cleared.
        rvAdapter.setData(plans)
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    override fun onPause() {
        super.onPause()
        loadJob?.cancel()
    }

    private fun load() {
        // re-filters the plans right away and then once a minute, so departed ones drop out
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            flow<Int> {
                while (true) {
                    emit(1)
                    delay(60 * 1000L)
                }
            }.flowOn(Dispatchers.IO)
                .collect(object : FlowCollector<Int> {
                    override suspend fun emit(value: Int) {
                        refreshPlans()
                    }
                })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Sets the view to loading and fetches again.
        stateView?.getView(MultiStateView.ViewState.ERROR)?.findViewById<Button>(R.id.btnRefresh)?.setOnClickListener {
            stateView?.viewState = MultiStateView.ViewState.LOADING
            fetchArrange()
        }

        // The date label is set once here and is not updated by the ticker.
        val currDate = DateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd")
        tvDate?.let { TextViewUtil.setText(it, currDate) }
        rvAdapter = RvAdapter()
        rvKd?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
            addItemDecoration(SpaceItemDecoration(DensityUtil.dp2px(requireContext(), 12f)))
        }

        // Does nothing unless an arrangement has already been loaded.
        refreshPlans()
    }

    inner class RvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var plans: List<Plan>? = null
        override fun getItemCount() = plans?.size ?: 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder {
            return InnerHolder(LayoutInflater.from(context).inflate(R.layout.item_busman_kd, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = plans?.get(position)
            if (data == null) return
            if (holder is InnerHolder) {
                // The first row of the filtered list gets the "now" icon and every later row gets
                // the "next" icon.
                if (position == 0) {
                    holder.icon.setImageResource(R.drawable.ic_kd_now)
                } else {
                    holder.icon.setImageResource(R.drawable.ic_kd_next)
                }
                TextViewUtil.setText(holder.tvBc, "${data.linename}路${data.bx}")
                TextViewUtil.setText(holder.tvLc, "单程${data.tripTime}分")
                TextViewUtil.setText(holder.tvBn, data.busname)
                TextViewUtil.setText(holder.tvTm, "${data.start_time}发车")
                TextViewUtil.setText(holder.tvSt, data.workplace)
                TextViewUtil.setText(holder.tvNt, data.arriveplace)
            }
        }

        /**
         * Replaces the whole list, and notifyDataSetChanged redraws every row.
         */
        fun setData(data: List<Plan>?) {
            plans = data
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated.
     */
    inner class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
        val tvBc = itemView.findViewById<TextView>(R.id.tv_kd_line)
        val tvLc = itemView.findViewById<TextView>(R.id.tv_kd_trip_time)
        val tvBn = itemView.findViewById<TextView>(R.id.tv_kd_bus_name)
        val tvTm = itemView.findViewById<TextView>(R.id.tv_kd_start_time)
        val tvSt = itemView.findViewById<TextView>(R.id.tv_kd_start_place)
        val tvNt = itemView.findViewById<TextView>(R.id.tv_kd_end_place)
    }
}
