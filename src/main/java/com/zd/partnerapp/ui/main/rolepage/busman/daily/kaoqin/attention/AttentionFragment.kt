/*
 * Shows a series of exhortation pages in a banner that cannot be swiped and makes the user step
 * through them before submitting. lazyLoad calls the view model's fetchAttention, which fills
 * exhortList; updateContent then switches the state view to empty or content and builds the banner
 * from that list. The next button, the page-change listener and the banner all read the same
 * exhortList. Each press moves one page forward, the last page relabels the button, and a press
 * there posts the attention and navigates back. A countdown on the button holds every page on
 * screen before the next press.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.attention

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Exhort
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.MultiStateView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.indicator.IndicatorView
import com.zhpan.bannerview.holder.BannerHolder
import com.zhpan.bannerview.holder.BannerHolderCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import unnamed.DensityUtil
import unnamed.TextViewUtil
import unnamed.ToastUtils

class AttentionFragment : UserFragment<AttentionViewModel>() {

    override fun getLayoutId() = R.layout.attention_fragment

    var bannerPager: BannerViewPager<Exhort, ExhortPageHolder>? = null
    /**
     * Holds the pages from the last successful fetch and stays null until then; a null or empty
     * list makes updateContent show the empty state.
     */
    var exhortList: List<Exhort>? = null

    override fun lazyLoad() {
        loadAttention()
    }

    private fun navigateBack() {
        // 导航回上一页面
        Navigation.findNavController(requireView().findViewById<ImageView>(R.id.ivBack)).navigateUp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateContent() {
        if(exhortList.isNullOrEmpty()){
            view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.EMPTY)
        }else{
            view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.CONTENT)
            bannerPager?.apply {
                setPageMargin(DensityUtil.dp2px(requireContext(), 24f))
                setRevealWidth(0)
                setOffScreenPageLimit(2)
                setHolderCreator(object : BannerHolderCreator<ExhortPageHolder>{
                    override fun createHolder(): ExhortPageHolder {
                        return ExhortPageHolder()
                    }
                })
                setRoundCorner(8)
                setIndicatorView(this@AttentionFragment.view?.findViewById<IndicatorView>(R.id.indicatorView))
                create(exhortList)
            }
            bannerPager?.onPageSelected(0)
            // Starting the countdown here holds the first page the same way later presses hold
            // each following page, because the button stays disabled while the countdown runs.
            requireView().findViewById<Button>(R.id.btNext).startCountdown()
        }
    }

    private fun loadAttention() {
        view?.findViewById<MultiStateView>(R.id.stateView)?.setViewState(MultiStateView.ViewState.LOADING)
        // A null attention on success leaves exhortList null, so updateContent shows the empty
        // state instead of building an empty banner.
        viewModel.fetchAttention(
            onSuccess = { attention ->
                exhortList = attention?.exhortList
                updateContent()
            },
            onError = { error ->
                view?.findViewById<MultiStateView>(R.id.stateView)?.let{
                    it.setViewState(MultiStateView.ViewState.ERROR)
                    // The message view lives inside the error layout, so the error state is set
                    // first and the message is then written into that layout's tv_error.
                    it.findViewById<TextView>(R.id.tv_error)?.let { errorTv ->
                        TextViewUtil.setText(errorTv, error?.message)
                    }
                }

            }
        )
    }

    private fun submitAttention(){
        // Navigation back happens only on success; on failure the fragment stays on the last page,
        // so pressing the submit button again retries the post.
        viewModel.postAttention(
            onSuccess = { data ->
                activity?.let {
                    ToastUtils.show("已完成")
                }
                navigateBack()
            },
            onError = { error ->
                activity?.let {
                    ToastUtils.show("提交失败:${error?.message}")
                }
            }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 处理Toolbar的padding
        val toolbarContainer = requireView().findViewById<FrameLayout>(R.id.flToolbar)
        adjustStatusBarPadding(toolbarContainer)
        setLightStatusBar(true)

        // 设置返回按钮点击事件
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            navigateBack()
        }

        // 错误页点击重试
        view?.findViewById<MultiStateView>(R.id.stateView)?.getView(MultiStateView.ViewState.ERROR)
            ?.findViewById<Button>(R.id.bt_retry)?.setOnClickListener {
                loadAttention()
            }

        // 初始化Banner并监听页面切换
        bannerPager = view?.findViewById(R.id.bannerViewpager)
        bannerPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                view?.findViewById<TextView>(R.id.tvTips)?.let {
                    TextViewUtil.setText(it, exhortList?.get(position)?.title)
                }
                // 若是最后一项则按钮切换为提交
                if(position + 1 == exhortList?.size){
                    view?.findViewById<Button>(R.id.btNext)?.text = "提交"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // With swiping turned off, the button is the only way forward, so every page passes
        // through the countdown.
        bannerPager?.disableTouchScroll(true)
        //默认倒计时,点击自动开始倒计时
        view?.findViewById<Button>(R.id.btNext)?.setOnClickListener {
            // 当前item不为最后一项向下切换
            val currentItem = bannerPager?.currentItem ?: 0
            // With three pages, a press on position 0 or 1 advances and restarts the countdown,
            // and a press on position 2 submits; with an empty or null list the bound is -1, so a
            // press does nothing.
            if(currentItem < (exhortList?.size ?: 0) - 1){
                bannerPager?.setCurrentItem(currentItem +1)
                // 开始倒计时
                requireView().findViewById<Button>(R.id.btNext).startCountdown()
            }else if(currentItem == (exhortList?.size ?: 0) - 1){
                submitAttention()
            }
        }

        // 刷新屏幕
        updateContent()
    }

    /**
     * Runs in viewModelScope and collects on that scope's main dispatcher, while flowOn moves only
     * the timed emissions to the IO dispatcher. With the default of 3, the button shows its
     * original text followed by "3 s", "2 s" and "1 s" about a second apart and stays disabled
     * until the loop ends.
     */
    private fun TextView.startCountdown(countdown: Long = 3) {
        viewModel.viewModelScope.launch {
            // The label is captured at launch, and that captured text is the one restored at the
            // end.
            val originalText = this@startCountdown.text
            flow {
                for (i in countdown downTo 1) {
                    emit("${i} s") // 发射剩余秒数
                    delay(1000) // 延迟1秒
                }
            }.flowOn(Dispatchers.IO).onStart {
                this@AttentionFragment.view?.findViewById<TextView>(R.id.tvGetCode)?.isEnabled = false;
            }.catch { e ->
                isEnabled = true
                // The catch handles only failures raised in the emitting loop; it restores the
                // label early, and the lines after collect restore it again.
                this@startCountdown.text = originalText
            }.collect { timeText ->
                // 更新倒计时文字
                isEnabled = false
                this@startCountdown.text = "$originalText $timeText"
            }
            // 倒计时结束后恢复按钮
            isEnabled = true
            this@startCountdown.text = originalText
        }
    }

    inner class ExhortPageHolder : BannerHolder<Exhort> {

        override fun getItemLayoutId() = R.layout.exhort_banner_item_view

        /**
         * Each bound page inflates one row per content entry, numbered from 1, so two entries
         * become rows 1 and 2. The rows are inflated without being attached and then added to the
         * exhortitems layout.
         */
        override fun bind(itemView: View?, data: Exhort?, position: Int, pageSize: Int) {
            val exhortItemsLayout = itemView?.findViewById<LinearLayout>(R.id.exhortitems)
            data?.contentList?.forEachIndexed { index, content ->
                LayoutInflater.from(requireContext()).inflate(R.layout.attention_item_text_layout, exhortItemsLayout, false).let {
                    val indexTv = it.findViewById<TextView>(R.id.tvIndex)
                    val fundamentals = it.findViewById<TextView>(R.id.tvContent)
                    TextViewUtil.setText(indexTv, index + 1)
                    TextViewUtil.setText(fundamentals, content.content)
                    exhortItemsLayout?.addView(it)
                }
            }
        }
    }
}
