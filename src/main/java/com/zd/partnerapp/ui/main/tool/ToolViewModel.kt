package com.zd.partnerapp.ui.main.tool

import com.zd.partnerapp.ui.main.base.UserViewModel

/**
 * 工具主页的 ViewModel。
 */
class ToolViewModel : UserViewModel()
