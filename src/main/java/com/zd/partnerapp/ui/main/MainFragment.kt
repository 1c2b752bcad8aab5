/*
 * Hosts four child fragments in a ViewPager and keeps the pager in step with a bottom navigation
 * bar. initData builds the pages once through initPages and then wires two listeners. Swiping the
 * pager selects the matching nav item and sets the status bar style. Tapping a nav item sets the
 * pager's current page. Both directions share one fixed index order (home 0, daily 1, tool 2, mine
 * 3), and the bar is restyled so selected items neither shift nor scale their labels.
 */
package com.zd.partnerapp.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zd.corelibrary.base.BaseFragment
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.daily.DailyFragment
import com.zd.partnerapp.ui.main.home.HomeFragment
import com.zd.partnerapp.ui.main.mine.MineFragment
import com.zd.partnerapp.ui.main.tool.ToolFragment
import android.widget.TextView
import unnamed.StatusBarHelper
import unnamed.ViewReflector
import unnamed.UserManager

class MainFragment : BaseFragment<MainViewModel>() {


    override fun getLayoutId(): Int = R.layout.main_fragment

    /**
     * Null until the first initPages call. After that it holds the four pages in pager order, so
     * its indices must match the index mapping in both listeners.
     */
    var fragments: MutableList<Fragment>? = null
    var adapter: FragmentVPAdapter? = null


    /**
     * The order matters here. initPages attaches the adapter before the listeners are added, and
     * styleBottomNav needs the inflated nav view, since every lookup goes through view.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        StatusBarHelper.setTransparent(requireActivity())
        StatusBarHelper.setLightStatusBar(requireActivity(), false)
        UserManager.getUser()
        initPages()
        // Setting selectedItemId here also triggers navListener, which sets currentItem to the
        // same index. Because the pager is already on that page, this round trip ends without
        // another page change.
        view?.findViewById<ViewPager>(R.id.vpMain)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    // Position 0 passes false to setLightStatusBar, matching the call in initData,
                    // while positions 1 to 3 pass true. A position outside 0..3 changes nothing.
                    0 -> {
                        StatusBarHelper.setLightStatusBar(requireActivity(), false)
                        view?.findViewById<BottomNavigationView>(R.id.navView)?.selectedItemId =
                            R.id.homeFragment
                    }
                    1 -> {
                        StatusBarHelper.setLightStatusBar(requireActivity(), true)
                        view?.findViewById<BottomNavigationView>(R.id.navView)?.selectedItemId =
                            R.id.dailyFragment
                    }
                    2 -> {
                        StatusBarHelper.setLightStatusBar(requireActivity(), true)
                        view?.findViewById<BottomNavigationView>(R.id.navView)?.selectedItemId =
                            R.id.toolFragment
                    }
                    3 -> {
                        StatusBarHelper.setLightStatusBar(requireActivity(), true)
                        view?.findViewById<BottomNavigationView>(R.id.navView)?.selectedItemId =
                            R.id.mineFragment
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }
        })

        view?.findViewById<BottomNavigationView>(R.id.navView)
            ?.setOnNavigationItemSelectedListener(navListener)
        styleBottomNav(view?.findViewById<BottomNavigationView>(R.id.navView)!!)


    }

    /**
     * Returning true lets the bar mark the tapped item as selected. Returning false for an unknown
     * id leaves the selection unchanged. Each id maps to the same index that onPageSelected maps
     * back to it.
     */
    val navListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.homeFragment,
                -> {
                    view?.findViewById<ViewPager>(R.id.vpMain)?.currentItem = 0
                }
                R.id.dailyFragment,
                -> {
                    view?.findViewById<ViewPager>(R.id.vpMain)?.currentItem = 1
                }
                R.id.toolFragment,
                -> {
                    view?.findViewById<ViewPager>(R.id.vpMain)?.currentItem = 2
                }
                R.id.mineFragment,
                -> {
                    view?.findViewById<ViewPager>(R.id.vpMain)?.currentItem = 3
                }
                else -> {
                    return@OnNavigationItemSelectedListener false
                }
            }
            return@OnNavigationItemSelectedListener true
        }


    /**
     * The null check keeps one list and one adapter across repeated calls, while the adapter is
     * attached to the current ViewPager on every call. Because FragmentVPAdapter uses positions as
     * item ids, the child fragment manager can find pages it already added by their tags.
     */
    fun initPages() {
        if (fragments == null) {
            fragments = ArrayList()
            adapter = FragmentVPAdapter(childFragmentManager)

            fragments?.add(HomeFragment())
            fragments?.add(DailyFragment())
            fragments?.add(ToolFragment())
            fragments?.add(MineFragment())


            adapter!!.fragments = fragments
        }


        view?.findViewById<ViewPager>(R.id.vpMain)?.adapter = adapter
        // With four pages, a limit of 4 keeps every page alive once it has been created, so
        // switching tabs never destroys a page's view.
        view?.findViewById<ViewPager>(R.id.vpMain)?.offscreenPageLimit = 4

    }


    // 通过反射去掉底部导航选中时的位移和缩放效果
    @SuppressLint("RestrictedApi")
    fun styleBottomNav(bottomNav: BottomNavigationView) {

        // Expects the item container to be the bar's first child, with one item view per menu
        // entry, in menu order.
        val menuView = bottomNav.getChildAt(0) as BottomNavigationMenuView

        for (i in 0 until menuView.childCount) {

            val item = menuView.getChildAt(i) as BottomNavigationItemView
            // Both labels are fetched by field name through ViewReflector. If either one comes
            // back null, the !! below throws.
            val largeLabel = ViewReflector.getFieldValue(
                item::class.java,
                item,
                "largeLabel"
            ) as TextView?
            val smallLabel = ViewReflector.getFieldValue(
                item::class.java,
                item,
                "smallLabel"
            ) as TextView?

            val smallTextSize = smallLabel!!.textSize

            // 设置偏移量为0
            ViewReflector.setFieldValue(
                item::class.java,
                item,
                "shiftAmount",
                0f
            )
            // Scale factors of 1 keep the label sizes unchanged on selection, and together with a
            // shiftAmount of 0 the items stay still.
            ViewReflector.setFieldValue(
                item::class.java,
                item,
                "scaleUpFactor",
                1f
            )
            ViewReflector.setFieldValue(
                item::class.java,
                item,
                "scaleDownFactor",
                1f
            )

            // The large label takes the small label's size in pixels, so a small label of 36 px
            // makes both labels 36 px and the text keeps its size when selected.
            largeLabel!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize)
        }
        // Refreshes the items so the changed fields take effect.
        menuView.updateMenuView()
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }


}
