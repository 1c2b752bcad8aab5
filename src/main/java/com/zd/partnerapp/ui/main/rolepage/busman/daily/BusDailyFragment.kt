/*
 * Shows the daily tool panel and turns three image buttons into navigation shortcuts. Each click
 * follows its own action with the shared default animations and a null argument bundle. No view
 * model state is used.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily

import android.os.Bundle
import android.widget.ImageView
import androidx.navigation.Navigation
import com.google.android.flexbox.FlexboxLayout
import com.zd.corelibrary.base.BaseFragment
import com.zd.corelibrary.base.NoViewModel
import com.zd.partnerapp.R
import unnamed.NavAnimations

class BusDailyFragment : BaseFragment<NoViewModel>() {


    override fun getLayoutId(): Int = R.layout.fragment_day_bus


    override fun initData(bundle: Bundle?) {

        // The NavController is found from flexTool rather than the clicked view. findNavController
        // walks up the view's parents, so any view inside the nav host yields the same controller.
        requireView().findViewById<ImageView>(R.id.ivWenban)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<FlexboxLayout>(R.id.flexTool)).navigate(R.id.action_to_workList,null, NavAnimations.defaultNavOptions())
        }

        requireView().findViewById<ImageView>(R.id.ivLudan)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<FlexboxLayout>(R.id.flexTool)).navigate(R.id.action_to_transfer,null, NavAnimations.defaultNavOptions())
        }

        requireView().findViewById<ImageView>(R.id.ivKaoqin)?.setOnClickListener {
            Navigation.findNavController(requireView().findViewById<FlexboxLayout>(R.id.flexTool)).navigate(R.id.action_to_attendDetail,null, NavAnimations.defaultNavOptions())
        }


    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
