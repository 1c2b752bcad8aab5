/*
 * Runs the home tab: a carousel of banners at the top, a child page chosen by role below it,
 * pull-to-refresh, a QR scanner entry and a listener for pushed messages. A lazy load or a refresh
 * asks the view model for banners, rebuilds the carousel from the result and asks the child page
 * to reload. The first bind of each banner extracts a color from its bitmap in a tracked job.
 * While the carousel scrolls, the colors of the current and next banner are blended and painted
 * behind the header and status bar. Scan results return through onActivityResult under request
 * code 1 and go to the view model for authorization, and a pushed trip-plan-change topic triggers
 * a refresh.
 */
package com.zd.partnerapp.ui.main.home

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.JsonObject
import com.king.zxing.CameraScan
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Banner
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.ui.main.rolepage.busman.home.KadianFragment
import com.zd.partnerapp.ui.main.rolepage.general.tool.CommToolFragment
import com.zd.partnerapp.ui.qr.QrActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zd.partnerapp.widget.CornerImageView
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.holder.BannerHolder
import com.zhpan.bannerview.holder.BannerHolderCreator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.home_fragment.*
import kotlinx.coroutines.Job
import unnamed.AppNavigator
import unnamed.ColorMixer
import unnamed.DensityUtil
import unnamed.LogUtil
import unnamed.PaletteHelper
import unnamed.PushDataBus
import unnamed.ToastUtils

class HomeFragment : UserFragment<HomeViewModel>() {
    override fun getLayoutId(): Int = R.layout.home_fragment

    override fun lazyLoad() {
        requestBanners()
        refreshChildFragment()
    }

    /**
     * bannerPager is looked up before addPageListener and setupBannerPager, which reach it only
     * through safe calls and would silently do nothing if it were still null; the child page is
     * attached here so later refreshes have a fragment to reload.
     */
    override fun initData(savedInstanceState: Bundle?) {
        adjustStatusBarPadding(status)
        bannerPager = view?.findViewById(R.id.bannerView)

        iv_qr.setOnClickListener {
            openQrScanner()
        }

        // Switches off pull-up loading; the listener below reloads banners and the
        // child page.
        refreshLayout.setEnableLoadMore(false)
        // A pull-down runs the same path as lazyLoad, so the spinner is stopped by the
        // finishRefresh calls in the callbacks of requestBanners.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                lazyLoad()
            }
        })
        addPageListener()
        setupBannerPager()
        loadCurrentFragment()
    }

    //----------------banner-------------------------
    private var banners: List<Banner>? = null
    private var bannerPager: BannerViewPager<Banner,HomeBannerHolder>? = null

    /**
     * Does nothing while banners is null, so the call from initData normally has no effect and the
     * real setup happens in the success callback of requestBanners. Each successful load builds a
     * new click listener over the new list and passes that list to create, with an autoplay
     * interval of 5000.
     */
    private fun setupBannerPager() {
        val banners = banners ?: return
        bannerPager?.run {
            setPageMargin(DensityUtil.dp2px(requireContext(), 16f))
            setRevealWidth(DensityUtil.dp2px(requireContext(), 0f))
            setOffScreenPageLimit(8)
            setHolderCreator(object : BannerHolderCreator<HomeBannerHolder> {
                override fun createHolder(): HomeBannerHolder {
                    return HomeBannerHolder()
                }
            })
            setIndicatorSliderColor(this@HomeFragment.resources.getColor(R.color.white),this@HomeFragment.resources.getColor(R.color.grey_500))
            setOnPageClickListener(BannerClickListener(banners, this@HomeFragment))
            setInterval(5000)
                .create(banners)
        }
    }

    /**
     * Uses the clicked position as an index into the list captured at setup, so carousel positions
     * must match that list's indices. The banner's url, which may be null, goes to the web page as
     * the "url" bundle entry.
     */
    private class BannerClickListener(
        private val banners: List<Banner>,
        private val fragment: HomeFragment
    ): BannerViewPager.OnPageClickListener{
        override fun onPageClick(position: Int) {
            val url = banners[position].url
            val ctx = fragment.requireContext()
            fragment.openUrlPage(ctx, url)
        }
    }

    private fun openUrlPage(context: Context, url: String?) {
        val bundle = bundleOf("url" to url)
        AppNavigator.openWebPage(context, bundle)
    }

    /**
     * The isPlatte flag limits color extraction to one per Banner object. The first bind marks the
     * banner and loads its bitmap through BannerPaletteTarget. Later binds, or a null banner, only
     * load the image.
     */
    private inner class HomeBannerHolder: BannerHolder<Banner> {
        override fun getItemLayoutId(): Int {
            return R.layout.item_image_pager
        }

        override fun bind(itemView: View?, banner: Banner?, position: Int, pageCount: Int) {
            val roundCornerImg = itemView?.findViewById<CornerImageView>(R.id.iv)
            roundCornerImg?.run {
                setRoundCorner(6)
                if (banner == null || banner.isPlatte) {
                    Glide.with(this)
                        .load(banner?.img_url)
                        .into(this)
                    return
                }
                // This is set before the load finishes, so a rebind while loading takes the plain
                // path and starts no second extraction.
                banner.isPlatte = true

                Glide.with(this)
                    .asBitmap()
                    .load(banner.img_url)
                    .error(R.drawable.bg_banner_default)
                    .into(BannerPaletteTarget(this@HomeFragment, this, banner, position))
            }

        }

        /**
         * Shows the decoded bitmap and then starts color extraction. The result is stored in
         * banner.platteColor, where updatePalette reads it. For the first page it also paints the
         * header strip and status bar at once, because no scroll has yet set them.
         */
        private inner class BannerPaletteTarget(
            private val fragment: HomeFragment,
            private val imageView: CornerImageView,
            private val banner: Banner,
            private val position: Int
        ): CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                imageView.setImageBitmap(resource)
                val palJob = PaletteHelper.extractColor(resource, {
                    banner.platteColor = it
                    if (position == 0) {
                        fragment.banner_palette.setBackgroundColor(it)
                        fragment.status.setBackgroundColor(it)
                    }
                })
                // The returned job may be null; non-null jobs are kept so that cancelJobs can stop
                // them on the next banner request.
                palJob?.let {
                    fragment.palJobs.add(it)
                }
            }
        }
    }

    /**
     * On success the list is stored before setupBannerPager runs, because that method reads the
     * field, and finishRefresh(0) ends the spinner with no delay. On failure the error message is
     * toasted and the refresh ends as failed. Palette jobs from the previous load are cancelled as
     * soon as the request is issued.
     */
    private fun requestBanners() {
        viewModel.loadBanners({
            banners = it
            setupBannerPager()
            refreshLayout?.finishRefresh(0)
        }, {
            this@HomeFragment.activity?.let { ctx ->
                ToastUtils.show("${it.message}")
            }
            refreshLayout?.finishRefresh(false)
        })
        cancelJobs()
    }

    // palette extraction jobs, cancelled whenever the banners are requested again
    private val palJobs by lazy { ArrayList<Job>() }
    /**
     * Cancels every job and then clears the list, so it only ever holds jobs from the latest
     * banner load.
     */
    private fun cancelJobs() {
        for (job in palJobs) {
            job.cancel()
        }
        palJobs.clear()
    }
    //----------------banner-------------------------

    //-------------------childFragment---------------------
    private var currentFragment: BaseFragment<*>? = null

    private fun loadCurrentFragment() {
        currentFragment = createRoleFragment()
        currentFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.frame_content, it).commit()
        }
    }

    /**
     * Always returns a page: role values 1 and 2 get KadianFragment, and any other role or a
     * missing user gets CommToolFragment. It is only called from initData, so a role change is not
     * picked up until the view is set up again.
     */
    private fun createRoleFragment(): BaseFragment<*> {
        return when(user?.role){
            1, 2 -> KadianFragment()
            else -> CommToolFragment()
        }
    }

    /**
     * Reloads the current child page by calling its lazyLoad directly; it does nothing if no page
     * has been attached yet.
     */
    private fun refreshChildFragment() {
        currentFragment?.lazyLoad()
    }
    //----------------childFragment----------------------

    private fun addPageListener() {
        bannerPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            // This fires continuously during a swipe, so the header color follows the drag instead
            // of jumping when a page is selected.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                updatePalette(position, positionOffset)
            }
            override fun onPageSelected(position: Int) {}
        })
    }


    /**
     * Autoplay runs only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        pauseBanner()
    }

    override fun onResume() {
        super.onResume()
        resumeBanner()
    }

    private fun pauseBanner() {
        bannerPager?.stopLoop()
    }

    private fun resumeBanner() {
        bannerPager?.startLoop()
    }

    //-------------------qr-------------------
    private fun openQrScanner() {
        // Request code 1 must match the check in onActivityResult.
        val option = ActivityOptions.makeCustomAnimation(context!!, R.anim.alpha_in, R.anim.alpha_out)
        startActivityForResult(Intent(activity, QrActivity::class.java),1, option.toBundle())
    }

    /**
     * Only an OK result that carries data and request code 1 is handled. The scanned text is
     * parsed as a URI, and z_type "1" marks an authorization code whose key is the k parameter.
     * Any other type, or a missing k (the !! throws into the catch), shows the same toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                val qrText = data.getStringExtra(CameraScan.SCAN_RESULT)
                try {
                    val uri = Uri.parse(qrText)
                    val type = uri.getQueryParameter("z_type")
                    when(type) {
                        "1" -> {
                            val authKey = uri.getQueryParameter("k")!!
                            authorizeScan(authKey)
                        }
                        else -> activity?.let {
                            ToastUtils.show("非智能助手二维码口令")
                        }
                    }
                } catch (ex: Exception) {
                    activity?.let {
                        ToastUtils.show("非智能助手二维码口令")
                    }
                }
            }
        }
    }

    /**
     * Both outcomes only show a toast, and only while an activity is attached; a failure includes
     * the error's code and message.
     */
    private fun authorizeScan(key: String) {
        viewModel.submitQrCode(key, {
            this@HomeFragment.activity?.let {
                Toast.makeText(it, "授权成功", Toast.LENGTH_SHORT).show()
            }
        }, { e ->
            this@HomeFragment.activity?.let {
                Toast.makeText(it, "授权失败:${e.code}\n${e.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }


    //--------------------banner palette-------------------
    private fun updatePalette(position: Int, positionOffset: Float) {
        // Blends the current page's color toward the next one, with positionOffset as the
        // fraction. The modulo wraps the last page to the first: with 3 banners at position 2,
        // nextPos is (2 + 1) % 3 = 0. A platteColor of 0 counts as not yet extracted, and then the
        // header keeps its previous color.
        banners?.let {
            val nextPos = (position + 1) % it.size
            val curBanner = it[position]
            val nextBanner = it[nextPos]
            if (curBanner.platteColor == 0 || nextBanner.platteColor == 0) {
                // 有一个颜色没有提取到， 那么两个都不提取
                return
            }

            val mixtureColor = ColorMixer.mix(curBanner.platteColor, nextBanner.platteColor, positionOffset) xor PaletteHelper.colorMask()
            banner_palette?.setBackgroundColor(mixtureColor)
            status?.setBackgroundColor(mixtureColor)
        }
    }

    //------------------------subscription-----------------------
    private var subscription: Disposable? = null
    /**
     * The push subscription lasts from onCreate to onDestroy, which is longer than the view, so
     * view fields are reached through safe calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscription = PushDataBus.observePushData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<JsonObject> {
                val tpc = it["topic"]
                // Only this topic is acted on. A visible fragment calls autoRefresh, which shows
                // the spinner and goes through onRefresh to lazyLoad. Otherwise only the child
                // page is reloaded, and the banners stay as they are.
                if (tpc.asString == "trip_plan_changed") {
                    if (isVisible) {
                        LogUtil.log("自动refresh")
                        refreshLayout?.autoRefresh()
                    }else {
                        LogUtil.log("直接获取看点内容")
                        refreshChildFragment()
                    }
                }
            }, Consumer<Throwable> {
                // An error ends the push stream, so no further topics are received after this
                // toast.
                this.activity?.let {
                    Toast.makeText(it, "消息接收失败", Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
    }

}
