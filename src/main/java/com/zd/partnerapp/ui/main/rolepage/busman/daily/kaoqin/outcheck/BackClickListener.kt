/*
 * Shared stateless click listener that navigates up using the clicked view's navigation
 * controller.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import android.view.View
import androidx.navigation.Navigation

object BackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Navigation.findNavController(v).navigateUp()
    }
}
