/*
 * An empty view model that only supplies the type argument DateFragment needs.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.datepicker

import com.zd.corelibrary.base.BaseViewModel

class DateViewModel : BaseViewModel()
