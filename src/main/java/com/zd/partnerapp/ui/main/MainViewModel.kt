/*
 * Adds nothing to UserViewModel; MainFragment uses it as its view model type.
 */
package com.zd.partnerapp.ui.main

import com.zd.partnerapp.ui.main.base.UserViewModel

class MainViewModel : UserViewModel()
