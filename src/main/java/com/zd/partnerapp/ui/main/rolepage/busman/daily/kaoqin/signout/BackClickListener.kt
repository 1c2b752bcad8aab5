/*
 * One shared listener that navigates up from whichever view was clicked.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.signout

import android.view.View
import androidx.navigation.Navigation

object BackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        Navigation.findNavController(v).navigateUp()
    }
}
