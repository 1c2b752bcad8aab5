/*
 * Shows a bus driver's trip list ("路单") for one day, one page at a time by date, with a header row
 * that totals mileage by operating status. The date starts at today and can move by one day, be
 * picked in DateFragment (read back in onResume), or be refreshed by pulling down. Each of these
 * sets the shared calendar, redraws the date text, then calls loadRecords. loadRecords asks
 * LuViewModel.fetchRecords for the record and feeds the trip list into RvAdapter through
 * showRecords. MultiStateView switches between LOADING, CONTENT, EMPTY and ERROR along the way.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.ludan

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
import com.zd.partnerapp.moudle.net.api.bean.DriverRecord
import com.zd.partnerapp.moudle.net.api.bean.Tangci
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker.DateFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zd.partnerapp.widget.SpaceItemDecoration
import java.util.Calendar
import unnamed.DateFormatUtil
import unnamed.DensityUtil
import unnamed.ErrorCode
import unnamed.LogUtil
import unnamed.NavAnimations
import unnamed.NumberUtil
import unnamed.StatusBarHelper
import unnamed.TextViewUtil

class LuFragment : UserFragment<LuViewModel>() {

    override fun getLayoutId() = R.layout.fragment_lu


    /**
     * Mutable selected date shared by every handler; the three values below keep today's date as
     * captured when the fragment is constructed.
     */
    private val calendar = Calendar.getInstance()
    private val initialYear = calendar.get(Calendar.YEAR)
    private val initialMonth = calendar.get(Calendar.MONTH)
    private val initialDay = calendar.get(Calendar.DAY_OF_MONTH)

    /**
     * Writes the date text twice from the same calendar (a fixed "MM月dd日 " pattern, then
     * DateFormatUtil's default format) and enables tvNext only while the selected date differs
     * from the captured day.
     */
    private fun updateDateText() {
        val dateText = StringBuilder()
        dateText.append(DateFormatUtil.format(calendar.time, "MM月dd日 "))
        dateText.append(DateFormatUtil.format(calendar.time))
        view?.findViewById<TextView>(R.id.tvDate)?.text = dateText.toString()

        val nowYear = calendar.get(Calendar.YEAR)
        val nowMonth = calendar.get(Calendar.MONTH)
        val nowDay = calendar.get(Calendar.DAY_OF_MONTH)

        // 如果当前天数是系统当前日期，则禁止下一天
        view?.findViewById<TextView>(R.id.tvNext)?.isEnabled =
            !(initialYear == nowYear && initialMonth == nowMonth && initialDay == nowDay)
    }

    /**
     * DateFragment.args is a shared static result; it is applied once and then cleared, so later
     * resumes without a new pick do not reload.
     */
    override fun onResume() {
        super.onResume()
        // 选择日期
        DateFragment.args?.let { date ->
            val year = date["year"] as Int
            val month = date["month"] as Int
            val day = date["day"] as Int
            calendar.set(year, month, day)
            updateDateText()
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.LOADING)
            loadRecords()
            DateFragment.args = null
        }
    }

    override fun lazyLoad() {
        loadRecords()
    }

    private lateinit var rvAdapter: RvAdapter

    private var driverRecord: DriverRecord? = null
    private fun showRecords() {
        // Nothing changes when no record is loaded, so the first call from initData only has
        // effect if data already exists; a record without a trip list shows the empty state.
        if (driverRecord != null && driverRecord!!.tangciList == null) {
            view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.EMPTY)
        }
        driverRecord?.tangciList?.let { list ->
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.CONTENT)
            rvAdapter.setData(list)
        }
    }

    /**
     * Requests the calendar's day as "yyyy-MM-dd"; callers set the LOADING state themselves when
     * they want it, while pull-to-refresh keeps the current content visible.
     */
    private fun loadRecords() {
        val date = DateFormatUtil.format(calendar.time, "yyyy-MM-dd")
        viewModel.fetchRecords(date, { data ->
            driverRecord = data
            showRecords()
            // Stops the refresh animation after a 20 ms delay, whatever the record holds.
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(20)
        }, {
            // Errors whose code equals ErrorCode.CANC4REFRESG.key change nothing here: the state
            // view and the refresh indicator are left as they were.
            if (it.code != ErrorCode.CANC4REFRESG.key) {
                LogUtil.log("message = ${it.message} code = ${it.code}")
                view?.findViewById<MultiStateView>(R.id.stateView)
                    ?.setViewState(MultiStateView.ViewState.ERROR)
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishRefresh(false)
            }
        })
    }

    /**
     * Argument bundle for the date picker, with "isAfter" always false from this screen.
     */
    private fun createNavArgs() = bundleOf("isAfter" to false)

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)

        // 沉浸式的上边距
        adjustStatusBarPadding(requireView().findViewById<FrameLayout>(R.id.flToolbar))

        StatusBarHelper.setLightStatusBar(requireActivity(), true)

        // 后退
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(NavigateUpClickListener)

        // 上一日
        view?.findViewById<TextView>(R.id.tvLast)?.setOnClickListener {
            // Calendar.add on DAY_OF_YEAR rolls across month and year borders, so stepping back
            // from 1 January gives 31 December of the previous year.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            updateDateText()
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.LOADING)
            loadRecords()
        }

        // 下一日
        view?.findViewById<TextView>(R.id.tvNext)?.setOnClickListener {
            // Only reachable while tvNext is enabled, that is, while the selected day is not the
            // captured day.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            updateDateText()
            view?.findViewById<MultiStateView>(R.id.stateView)
                ?.setViewState(MultiStateView.ViewState.LOADING)
            loadRecords()
        }

        // 日期选择
        view?.findViewById<LinearLayout>(R.id.llDate)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<FrameLayout>(R.id.flToolbar))
                .navigate(R.id.action_luFragment_to_dateFragment,
                    createNavArgs(),
                    NavAnimations.defaultNavOptions())
        }

        // A day's trips come back in one response, so only pull-to-refresh is enabled, not paging.
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)

        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Reloads the same date; the LOADING state is not set, so the list stays
                    // visible during the refresh.
                    loadRecords()
                }
            })

        // 错误重试
        view?.findViewById<MultiStateView>(R.id.stateView)
            ?.getView(MultiStateView.ViewState.ERROR)?.findViewById<Button>(R.id.btn_retry)
            ?.setOnClickListener {
                // The retry button lives inside the ERROR view and reloads the current date.
                view?.findViewById<MultiStateView>(R.id.stateView)
                    ?.setViewState(MultiStateView.ViewState.LOADING)
                loadRecords()
            }

        // 初始化适配器
        rvAdapter = RvAdapter()
        view?.findViewById<RecyclerView>(R.id.rvLudan)?.apply {
            adapter = rvAdapter
            layoutManager = LinearLayoutManager(requireContext())
            val space = DensityUtil.dp2px(requireContext(), 16F)
            addItemDecoration(SpaceItemDecoration(space))
        }


        // rvAdapter is assigned just above; it must exist before showRecords, since that method
        // calls setData on the lateinit field and would throw if it ran first.
        updateDateText()
        showRecords()
    }

    /**
     * Stateless singleton reused as the back-button listener; it looks up the nav controller from
     * the clicked view.
     */
    private object NavigateUpClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            Navigation.findNavController(v).navigateUp()
        }
    }

    /**
     * Row 0 is always the mileage header, and every later row maps to items[position - 1].
     */
    inner class RvAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<Tangci>? = null

        private val itemViewType: Int = 1
        private var headerViewType: Int = 0

        /**
         * Header plus one row per trip; before any data is set, items is null, giving (-1) + 1 = 0
         * rows, so no header is drawn. An empty list gives 1 (header only), and 3 trips give 4.
         */
        override fun getItemCount() = (items?.size ?: -1) + 1

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) headerViewType else itemViewType
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is InnerHolder) {
                items?.let {
                    // Position 1 reads items[0], which undoes the header offset.
                    it[position - 1]?.let { tangci ->
                        TextViewUtil.setText(holder.tcText, "趟次${tangci.tangci}")
                        TextViewUtil.setText(holder.qiShiText, "${tangci.startStation}-${tangci.endStation}")
                        // Status 1 is shown as "运营" on the red background; any other value is
                        // shown as "非运营" on the gray one.
                        if (tangci.status == 1) {
                            holder.yunyingText.setBackgroundResource(R.drawable.selector_btn_red)
                            TextViewUtil.setText(holder.yunyingText, "运营")
                        } else {
                            holder.yunyingText.setBackgroundResource(R.drawable.selector_btn_gray)
                            TextViewUtil.setText(holder.yunyingText, "非运营")
                        }
                        TextViewUtil.setText(holder.planStartText, tangci.planStartTime)
                        TextViewUtil.setText(holder.planArriveText, tangci.planArrivedTime)
                        TextViewUtil.setText(holder.singleKiloText, tangci.singalKilometer)
                        TextViewUtil.setText(holder.realStartText, tangci.realStartTime)
                        TextViewUtil.setText(holder.realArriveText, tangci.realArrivedTime)
                        TextViewUtil.setText(holder.kmdText, tangci.ontime)
                        TextViewUtil.setText(holder.driverText, tangci.driver)
                        TextViewUtil.setText(holder.cwText, tangci.steward)
                    }
                }
            } else if (holder is InnerHeaderHolder) {
                // Adds each trip's singalKilometer through NumberUtil.add into one of two totals
                // by status (1 versus anything else), then adds the two totals for the overall
                // figure; both start at 0.0, so a null list shows zeros.
                var yyMileage: Number = 0.0
                var fyyMileage: Number = 0.0
                items?.forEach {
                    if (it.status == 1) {
                        yyMileage = NumberUtil.add(yyMileage, it.singalKilometer)
                    } else {
                        fyyMileage = NumberUtil.add(fyyMileage, it.singalKilometer)
                    }
                }
                val totalMileage = NumberUtil.add(yyMileage, fyyMileage)
                TextViewUtil.setText(holder.yyText, yyMileage)
                TextViewUtil.setText(holder.fyyText, fyyMileage)
                TextViewUtil.setText(holder.totalText, totalMileage)
            }


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Both layouts are inflated with the fragment's context, since this is an inner class.
            return if (viewType == headerViewType) {
                InnerHeaderHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_ludan_header, parent, false))
            } else {
                InnerHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_ludan, parent, false))
            }
        }

        /**
         * Kotlin == compares lists element by element, so a reload that returns equal trips skips
         * notifyDataSetChanged; a different list replaces items and rebinds every row, header
         * totals included.
         */
        fun setData(data: List<Tangci>) {
            if (items == data) {
                return
            }
            items = data
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the views once per holder, so binding a row does not search the layout again.
     */
    inner class InnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tcText: TextView = itemView.findViewById(R.id.tv_tc)
        val qiShiText: TextView = itemView.findViewById(R.id.tv_qishi)
        val yunyingText: TextView = itemView.findViewById(R.id.tv_yunying)
        val planStartText: TextView = itemView.findViewById(R.id.tv_planStart)
        val planArriveText: TextView = itemView.findViewById(R.id.tv_planArrive)
        val singleKiloText: TextView = itemView.findViewById(R.id.tv_singleKilo)
        val realStartText: TextView = itemView.findViewById(R.id.tv_realStart)
        val realArriveText: TextView = itemView.findViewById(R.id.tv_realArrive)
        val kmdText: TextView = itemView.findViewById(R.id.tv_kmd)
        val driverText: TextView = itemView.findViewById(R.id.tv_driver)
        val cwText: TextView = itemView.findViewById(R.id.tv_cw)
    }

    inner class InnerHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val yyText: TextView = itemView.findViewById(R.id.tv_yy)
        val fyyText: TextView = itemView.findViewById(R.id.tv_fyy)
        val totalText: TextView = itemView.findViewById(R.id.tv_total)
    }


}
