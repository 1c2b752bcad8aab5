/*
 * Loads a grouped list of checks, shows it through a MultiStateView, and submits the user's
 * selected sub items. lazyLoad runs fetchCheckList in the view model's scope, which stores the
 * result in checkList for updateView. The submit button filters a Gson copy of checkList, posts
 * it, and navigates up on success.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.incheck

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Check
import com.zd.partnerapp.moudle.net.api.bean.Sub
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.MultiStateView
import kotlinx.android.synthetic.main.fragment_incheck.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import unnamed.CheckListAdapter
import unnamed.ExceptionHandle
import unnamed.LogUtil
import unnamed.TextViewUtil
import unnamed.ToastUtils

class IncheckFragment : UserFragment<IncheckViewModel>() {

    override fun getLayoutId() = R.layout.fragment_incheck
    /**
     * The error view's retry button reuses this, so each retry starts a fresh fetch.
     */
    override fun lazyLoad() {
        viewModel.launch {
            fetchCheckList()
        }
    }
    
    private fun navigateBack(){
        Navigation.findNavController(ivBack!!).navigateUp()
    }

    private fun updateView() {
        // A null or empty list shows EMPTY; otherwise a new adapter is built over the current list
        // on every call.
        if (checkList.isNullOrEmpty()) {
            stateView?.viewState = MultiStateView.ViewState.EMPTY
        } else {
            stateView?.viewState = MultiStateView.ViewState.CONTENT
            val adapter = CheckListAdapter(this.requireContext(), checkList!!)
            elv?.setAdapter(adapter)
        }
    }

    private var checkList: List<Check>? = null

    override fun initData(savedInstanceState: Bundle?) {
        adjustStatusBarPadding(flToolbar!!)
        setLightStatusBar(true)
        ivBack?.setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        stateView?.getView(MultiStateView.ViewState.ERROR)?.findViewById<Button?>(R.id.btn_retry)
            ?.setOnClickListener {
                lazyLoad()
            }
        btSubmit?.setOnClickListener {
            // The Gson round trip makes a deep copy, so reassigning subList below changes only the
            // copy and not the Check objects the adapter shows.
            val jsonElement = Gson().toJsonTree(checkList)
            val arrayList: ArrayList<Check> = Gson().fromJson<ArrayList<Check>>(
                jsonElement,
                object :
                    TypeToken<ArrayList<Check>>() {}.type
            )
            // keep only checks that still have selected sub items
            val subList: ArrayList<Check>? = arrayList?.map { check ->
                val list = check.subList
                val subs = arrayListOf<Sub>()
                list?.forEach {
                    if (it.isChecked) {
                        subs.add(it)
                    }
                }
                // Example: a check with subs [a checked, b unchecked] keeps [a], while a check
                // with no checked subs gets an empty list and is removed by the filter.
                check.subList = subs
                check
            }?.filterIndexed { index, check ->
                !check.subList.isNullOrEmpty()
            } as ArrayList<Check>?
            val asTree = Gson().toJsonTree(subList)
            LogUtil.log("subList = $asTree")
            // A failure only toasts the error message and keeps the screen open; success toasts
            // and then navigates back.
            viewModel.launch {
                viewModel.submitCheck(asTree).catch {e->
                    activity?.let {activity->
                        ToastUtils.show("提交失败:${e.message}")
                    }
                }.collect {
                    activity?.let {activity->
                        ToastUtils.show("提交成功")
                    }
                    navigateBack()
                }
            }

        }
    }

    private suspend fun fetchCheckList() {
        stateView?.viewState = MultiStateView.ViewState.LOADING
        viewModel.fetchCheckList().catch {
            // ExceptionHandle converts the throwable, and its message is written into the ERROR
            // view's tv_error.
            val convert = ExceptionHandle.handle(it)
            stateView?.viewState = MultiStateView.ViewState.ERROR
            stateView?.findViewById<TextView?>(R.id.tv_error)?.let { errorView ->
                TextViewUtil.setText(errorView, convert.message.toString())
            }
        }.collect {
            // A null emission clears checkList, which updateView then shows as EMPTY.
            checkList = it?.checkList
            updateView()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
