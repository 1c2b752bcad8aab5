/*
 * Lets a user enter an amount and submit it through PvMoneyViewModel. initData wires the back,
 * clear and submit buttons and limits edMoney with a DecimalInputFilter. submitMoney reads the
 * field and hands success and failure callbacks to the view model, and the screen goes back only
 * on success.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.pvmoney

import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.navigation.Navigation
import com.zd.partnerapp.R
import com.zd.partnerapp.ui.main.base.UserFragment
import unnamed.DecimalInputFilter
import unnamed.ToastUtils

class PvMoneyFragment : UserFragment<PvMoneyViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_pv_money

    override fun initData(savedInstanceState: Bundle?) {
        // The !! throws if the view or toolbar is missing, so initData needs the inflated layout.
        val toolbar = view?.findViewById<FrameLayout>(R.id.flToolbar)!!
        adjustStatusBarPadding(toolbar)
        setLightStatusBar(true)
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            navigateBack()
        }
        view?.findViewById<ImageView>(R.id.ivClear)?.setOnClickListener {
            view?.findViewById<EditText>(R.id.edMoney)?.setText("")
        }
        view?.findViewById<Button>(R.id.btSubmit)?.setOnClickListener {
            submitMoney()
        }

        val filter = DecimalInputFilter(1)
        filter.setRange(0.0, 99999.99,2)
        // Assigning filters replaces any filters already on edMoney, including ones set in the
        // layout.
        view?.findViewById<EditText>(R.id.edMoney)?.filters = arrayOf<InputFilter>(filter)
    }

    private fun navigateBack() {
        Navigation.findNavController(view?.findViewById<ImageView>(R.id.ivBack)!!).navigateUp()
    }

    private fun submitMoney() {
        val edit = view?.findViewById<EditText>(R.id.edMoney)
        val edMoney: String? = edit?.text.toString()
        // An empty input is submitted as "0"
        val money = edMoney?.takeIf { it.isNotEmpty()} ?:"0"
        // On failure the screen stays open with the input kept, so the user can retry.
        viewModel.submitMoney(money, {
            ToastUtils.show("提交成功")
            navigateBack()
        }, {
            ToastUtils.show("提交失败:${it.message}")
        })
    }
}
