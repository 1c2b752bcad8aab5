/*
 * A single stateless click handler that pops the back stack of whichever NavController holds the
 * clicked view.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker

import android.view.View
import androidx.navigation.Navigation

// 日期选择返回
object DateBackClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        Navigation.findNavController(view).navigateUp()
    }
}
