/*
 * Shows one day's plan list for the signed-in user. The day can be stepped back or forward, picked
 * on a date screen, or reloaded by pull-to-refresh or a retry button. A single Calendar holds the
 * shown day. Each date change updates the header through updateDateDisplay, sets the state view to
 * loading and calls loadPlans. loadPlans asks BanViewModel for that day, stores a successful
 * result in wenBan and renders it through updatePlanList into the RecyclerView adapter. A date
 * picked elsewhere arrives through the static DateFragment.args, which onResume reads and then
 * clears.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.wenban

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Plan
import com.zd.partnerapp.moudle.net.api.bean.WenBan
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker.DateFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zd.partnerapp.widget.SpaceItemDecoration
import java.util.Calendar
import unnamed.DateFormatUtil
import unnamed.DensityUtil
import unnamed.ErrorCode
import unnamed.NavAnimations
import unnamed.StatusBarHelper
import unnamed.TextViewUtil

class BanFragment : UserFragment<BanViewModel>() {

    /**
     * Created in initData; if updatePlanList runs with a non-null wenBan before then, the lateinit
     * access throws.
     */
    private lateinit var rvPlanAdapter: RvAdapter

    /**
     * Last successful result; it outlives the view, so initData can render it again without a new
     * request.
     */
    private var wenBan: WenBan? = null
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * The day the fragment was created, captured once from the same Calendar before any date
     * change; updateDateDisplay compares the shown day against these three values.
     */
    private val initialYear: Int = calendar[Calendar.YEAR]
    private val initialMonth: Int = calendar[Calendar.MONTH]
    private val initialDay: Int = calendar[Calendar.DATE]

    override fun getLayoutId(): Int = R.layout.ban_fragment

    override fun lazyLoad() {
        loadPlans()
    }

    /**
     * Writes the header as the MM月dd日 text followed by the output of the second format call. It
     * enables tvLast only when the shown day differs from the initial day in year, month or date,
     * so the user cannot step back past that day.
     */
    private fun updateDateDisplay() {
        val dayText = DateFormatUtil.format(calendar.time, "MM月dd日 ")
        val weekdayText = DateFormatUtil.format(calendar.time)
        view?.findViewById<TextView>(R.id.tvDate)?.text = dayText + weekdayText
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val date = calendar[Calendar.DATE]
        view?.findViewById<TextView>(R.id.tvLast)?.isEnabled =
            !(initialYear == year && initialMonth == month && initialDay == date)
    }

    override fun onResume() {
        super.onResume()
        // Holds year, month and day as Ints; Calendar.set reads month as zero-based, so 0 means
        // January.
        val date = DateFragment.args
        if (null != date) {
            val year = date["year"] as Int
            val month = date["month"] as Int
            val day = date["day"] as Int
            // Calendar.set(year, month, day); the time of day is left unchanged.
            calendar[year, month] = day
            updateDateDisplay()
            view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.LOADING)
            loadPlans()
            // Cleared after use so a later resume, such as returning from another screen, does not
            // apply the same date and reload again.
            DateFragment.args = null
        }
    }

    private fun updatePlanList() {
        // A null wenBan (no successful load yet) leaves the state view as it is. A null or empty
        // planList shows the empty state.
        this.wenBan?.let { wb ->
            if (wb.planList.isNullOrEmpty()) {
                view?.findViewById<MultiStateView>(R.id.stateView)
                    ?.setViewState(MultiStateView.ViewState.EMPTY)
            } else {
                view?.findViewById<MultiStateView>(R.id.stateView)
                    ?.setViewState(MultiStateView.ViewState.CONTENT)
                rvPlanAdapter.setData(wb.planList)
            }
        }
    }

    private fun loadPlans() {
        // The request date is the shown day formatted as zero-padded year-month-day.
        val date = DateFormatUtil.format(calendar.time, "yyyy-MM-dd")
        viewModel.loadWenBan(date, { wb ->
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(20)
            this.wenBan = wb
            updatePlanList()
        }, {
            // Errors carrying the CANC4REFRESG code are skipped. This keeps the loading state set
            // for the newer request from being replaced by an error, because BanViewModel cancels
            // the running job whenever a new load starts.
            if (it.code == ErrorCode.CANC4REFRESG.key) return@loadWenBan
            view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.ERROR)
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
        })
    }

    /**
     * Arguments for the date screen; only the isAfter flag, set to true.
     */
    private fun dateArgs(): Bundle {
        return bundleOf("isAfter" to true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        adjustStatusBarPadding(requireView().findViewById<FrameLayout>(R.id.flToolbar))
        StatusBarHelper.setLightStatusBar(requireActivity(), true)
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(NavigateUpListener)
        view?.findViewById<TextView>(R.id.tvLast)?.setOnClickListener {
            // Calendar.add rolls across month and year borders, so stepping back from the first of
            // March lands on the last day of February.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            updateDateDisplay()
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.LOADING)
            loadPlans()
        }
        // Unlike tvLast, moving forward is never disabled here.
        view?.findViewById<TextView>(R.id.tvNext)?.setOnClickListener {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            updateDateDisplay()
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.LOADING)
            loadPlans()
        }
        view?.findViewById<LinearLayout>(R.id.llDate)?.setOnClickListener {
            // The NavController is found from the toolbar view. The chosen date comes back through
            // DateFragment.args and is applied in onResume.
            Navigation.findNavController(requireView().findViewById<FrameLayout>(R.id.flToolbar)).navigate(
                R.id.action_ban_to_date, dateArgs(), NavAnimations.defaultNavOptions()
            )
        }
        // Load-more is switched off, so pulling down is the only gesture on this layout that calls
        // loadPlans.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadPlans()
                }
            })
        // The retry button sits inside the state view's error layout, so it is reached through
        // getView. If that view or the button is missing, no listener is set.
        view?.findViewById<MultiStateView>(R.id.stateView)?.let { msv ->
            msv.getView(MultiStateView.ViewState.ERROR)?.let { errorView ->
                errorView.findViewById<Button>(R.id.retry_button)?.setOnClickListener {
                    view?.findViewById<MultiStateView>(R.id.stateView)
                        ?.setViewState(MultiStateView.ViewState.LOADING)
                    loadPlans()
                }
            }
        }

        // A new adapter is made each time the view is created, and updatePlanList fills it from
        // the kept wenBan.
        rvPlanAdapter = RvAdapter()
        view?.findViewById<RecyclerView>(R.id.rvWenban)?.apply {
            adapter = rvPlanAdapter
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                SpaceItemDecoration(
                    DensityUtil.dp2px(requireContext(), 16F)
                )
            )
        }

        // reinitialize
        updateDateDisplay()
        // Must come after the adapter assignment above, since it may call rvPlanAdapter.setData.
        updatePlanList()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Keeps a reference to the current plan list and shows one row per plan.
     */
    private inner class RvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var plans: List<Plan>? = null

        fun setData(data: List<Plan>?) {
            // Equal lists skip the full rebind; == compares List contents, and a null-to-null call
            // also returns early.
            if (plans == data) return
            plans = data
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // A null list counts as zero rows.
            return plans?.size ?: 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): InnerHolder {
            // context is the enclosing fragment's context, reached because this is an inner class.
            return InnerHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_busman_wenban, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = plans?.get(position)
            // Only InnerHolder rows are filled; each of the six TextViews gets one plan field
            // through TextViewUtil.setText.
            item?.also { ip ->
                when (holder) {
                    is InnerHolder -> {
                        TextViewUtil.setText(holder.lineView(), ip.linename)
                        TextViewUtil.setText(holder.bcView(), ip.bc)
                        TextViewUtil.setText(holder.startTimeView(), ip.start_time)
                        TextViewUtil.setText(holder.busNoView(), ip.busname)
                        TextViewUtil.setText(holder.bxView(), ip.bx)
                        TextViewUtil.setText(holder.startStationView(), ip.workplace)
                    }
                }
            }
        }
    }

    /**
     * Looks up the six row TextViews once per holder, so binding does not search the view tree
     * again.
     */
    private inner class InnerHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val tvLine = itemView.findViewById<TextView>(R.id.tvLine)
        private val tvBc = itemView.findViewById<TextView>(R.id.tvBc)
        private val tvStartTime = itemView.findViewById<TextView>(R.id.tvStartTime)
        private val tvBusNo = itemView.findViewById<TextView>(R.id.tvBusName)
        private val tvBx = itemView.findViewById<TextView>(R.id.tvBx)
        private val tvStartStation = itemView.findViewById<TextView>(R.id.tvStartStation)

        fun lineView(): TextView {
            return tvLine
        }

        fun bcView(): TextView {
            return tvBc
        }

        fun startTimeView(): TextView {
            return tvStartTime
        }

        fun busNoView(): TextView {
            return tvBusNo
        }

        fun bxView(): TextView {
            return tvBx
        }

        fun startStationView(): TextView {
            return tvStartStation
        }

    }
}
