/*
 * Empty view model that only supplies OptSuccessFragment's BaseFragment type argument.
 */
package com.zd.partnerapp.ui.account.optsucess

import com.zd.corelibrary.base.BaseViewModel

class OptSuccessViewModel : BaseViewModel() {

}
