/*
 * Wraps VerticalCalendarView in a date-picker screen. The calendar is set up from the isAfter
 * argument, and this fragment's listener enables or disables the confirm button as a date is
 * selected or cleared. Confirm copies the calendar's selectDate into the companion's args and then
 * navigates up. Back leaves without touching args.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.VerticalCalendarView
import unnamed.StatusBarHelper

class DateFragment : UserFragment<DateViewModel>(), VerticalCalendarView.DateSelectListener {
    override fun getLayoutId(): Int = R.layout.fragment_busman_ledger_date_sele

    // 使用by lazy延迟加载isAfter参数
    private val isAfter: Boolean by lazy { arguments?.get("isAfter") as Boolean }

    /**
     * isAfter is lazy and first read by setForwardAndInit below, so the navigation arguments must
     * hold a Boolean under "isAfter" by then.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        val toolbarContainer = requireView().findViewById<FrameLayout>(R.id.flToolbar)
        adjustStatusBarPadding(toolbarContainer)

        StatusBarHelper.setLightStatusBar(requireActivity(), true)

        // 取消按钮
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(DateBackClickListener)

        // 完成
        requireView().findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // The value is stored before navigateUp, so it is already set when this screen is
            // popped.
            args = requireView().findViewById<VerticalCalendarView>(R.id.calendar).selectDate
            Navigation.findNavController(it).navigateUp()
        }
        requireView().findViewById<VerticalCalendarView>(R.id.calendar).setForwardAndInit(isAfter)
        requireView().findViewById<VerticalCalendarView>(R.id.calendar).setSelectedListener(this)
    }

    override fun onDateCleared() {
        // 禁用确认按钮
        requireView().findViewById<TextView>(R.id.tvConfirm).setEnabled(false)
    }

    override fun onDateSelected() {
        // 启用确认按钮
        requireView().findViewById<TextView>(R.id.tvConfirm).setEnabled(true)
    }

    /**
     * args is shared by every instance and is not reset here. It keeps the last confirmed
     * selection until the next confirm overwrites it.
     */
    companion object {
        // 确认时保存选中的日期
        var args: Bundle? = null
    }
}
