/*
 * Gson type token for ArrayList<Check>, so deserialization keeps the generic element type.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import com.google.gson.reflect.TypeToken
import com.zd.partnerapp.moudle.net.api.bean.Check

import java.util.ArrayList

class CheckListTypeToken : TypeToken<ArrayList<Check>>()
