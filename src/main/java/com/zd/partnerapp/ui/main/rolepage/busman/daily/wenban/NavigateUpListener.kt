/*
 * A stateless click listener that navigates up through the clicked view's NavController.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.wenban

import android.view.View
import androidx.navigation.Navigation

object NavigateUpListener : View.OnClickListener {
    override fun onClick(v: View) {
        Navigation.findNavController(v).navigateUp()
    }
}
