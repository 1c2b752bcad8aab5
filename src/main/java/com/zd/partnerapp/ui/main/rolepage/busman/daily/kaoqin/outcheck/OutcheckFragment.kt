/*
 * This screen loads a check list for the current user, shows it in an expandable list, and posts
 * the ticked items back. lazyLoad, which the error view's retry button also calls, runs
 * loadCheckList in the view model's scope. loadCheckList sets LOADING, stores the collected list
 * in checkList, and lets showList pick EMPTY or CONTENT; a failure switches the screen to ERROR
 * and shows the handled message. The submit button copies checkList, keeps only the checked subs
 * and hands the JSON to safeSubmit, which shows a toast and navigates up on success.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck

import android.os.Bundle
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Check
import com.zd.partnerapp.moudle.net.api.bean.Sub
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.MultiStateView
import unnamed.CheckListAdapter
import unnamed.ExceptionHandle
import unnamed.LogUtil
import unnamed.TextViewUtil
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import unnamed.ToastUtils

class OutcheckFragment : UserFragment<OutcheckViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_outcheck_list

    /**
     * The last loaded list. It is null until a fetch emits, and also when the emitted CheckList
     * has no list.
     */
    var checkList: List<Check>? = null

    private fun navigateBack() {
        // The back icon serves only as an anchor for finding the NavController.
        Navigation.findNavController(view?.findViewById<ImageView>(R.id.ivBack)!!).navigateUp()
    }

    private fun showList() {
        // A null list and an empty list both show EMPTY, and the !! below relies on this check.
        if (checkList.isNullOrEmpty()) {
            view?.findViewById<MultiStateView>(R.id.stateView)?.viewState =
                MultiStateView.ViewState.EMPTY
        } else {
            view?.findViewById<MultiStateView>(R.id.stateView)?.viewState =
                MultiStateView.ViewState.CONTENT
            view?.findViewById<ExpandableListView>(R.id.elv)
                ?.setAdapter(CheckListAdapter(requireContext(), checkList!!))
        }


    }

    override fun lazyLoad() {
        viewModel.launch {
            loadCheckList()
        }

    }

    override fun initData(savedInstanceState: Bundle?) {

        adjustStatusBarPadding(view?.findViewById<FrameLayout>(R.id.flToolbar)!!)
        setLightStatusBar(true)
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(BackClickListener)

        view?.findViewById<MultiStateView>(R.id.stateView)?.getView(MultiStateView.ViewState.ERROR)
            ?.findViewById<Button>(R.id.btRetry)
            ?.setOnClickListener {
                lazyLoad()
            }

        view?.findViewById<Button>(R.id.btSubmit)?.setOnClickListener {

            // The round trip through a Gson tree gives a deep copy, so the filtering below
            // replaces subList on the copies and leaves checkList, which the adapter was given,
            // unchanged.
            val list =
                Gson().fromJson<ArrayList<Check>>(
                    Gson().toJsonTree(checkList),
                    CheckListTypeToken().type
                )

            val resultList = ArrayList<Check>()

            // Keeps only checked subs; a Check with none checked is dropped entirely, so an
            // all-unchecked form, or one whose list is not loaded, submits an empty array.
            list?.forEach {
                val newSubList = mutableListOf<Sub>()
                it.subList?.forEach { sub ->
                    if (sub.isChecked) newSubList.add(sub)
                }
                it.subList = newSubList
                if (newSubList.isNotEmpty()) {
                    resultList.add(it)
                }
            }

            val subList: JsonElement = Gson().toJsonTree(resultList)
            LogUtil.log("subList = $subList")
            viewModel.launch {
                safeSubmit(subList)
            }

        }

    }

    suspend fun loadCheckList() {
        view?.findViewById<MultiStateView>(R.id.stateView)?.viewState =
            MultiStateView.ViewState.LOADING
        // catch only covers upstream failures, so an exception thrown inside collect, for example
        // by showList, does not lead to the ERROR state.
        viewModel.fetchCheckList()
            .catch { e ->
                ExceptionHandle.handle(e).also {
                    //错误分类处理
                    view?.findViewById<MultiStateView>(R.id.stateView)?.viewState =
                        MultiStateView.ViewState.ERROR
                    // The error text comes from the ExceptionHandle result, not from the raw
                    // exception.
                    view?.findViewById<MultiStateView>(R.id.stateView)
                        ?.findViewById<TextView>(R.id.tv_error)
                        ?.let { tv -> TextViewUtil.setText(tv, it.message.toString()) }
                }

            }
            .collect {
                // A null emission also clears the list, so showList falls back to EMPTY.
                checkList = it?.checkList
                showList()
            }
    }

    /**
     * A failure only shows a toast and keeps the screen open for another submit; a success closes
     * it. Toasts are skipped when no activity is attached.
     */
    private suspend fun safeSubmit(strList: JsonElement) {
        viewModel.submitCheck(strList)
            .catch { e ->
                activity?.let { ctx -> ToastUtils.show("提交失败:" + e.message) }
            }
            .collect {
                activity?.let { ctx -> ToastUtils.show("提交成功") }
                navigateBack()
            }
    }

}
