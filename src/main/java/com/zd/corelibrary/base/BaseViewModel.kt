/*
 * Base view model that runs requests in viewModelScope and reports their outcome to the UI through
 * single-fire events. launchOnlyresult posts a show-dialog event and runs the block on the IO
 * dispatcher. executeRequest then routes the returned BaseBean to executeResponse, maps any
 * failure through ExceptionHandle.handle, and ends with a finally step that dismisses the dialog.
 * The job most recently started by launch is kept for getJob.
 */
package com.zd.corelibrary.base

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import com.zd.corelibrary.event.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ApiException
import unnamed.ExceptionHandle
import unnamed.ValueHolder

open class BaseViewModel : AndroidViewModel(Utils.getApp()), LifecycleObserver {

    /**
     * Holds only the job from the latest launch call; a new call overwrites the reference without
     * cancelling the earlier job.
     */
    private var job: Job? = null
    fun getJob(): Job? {
        return job
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch(block = block).also { job = it }
    }

    /**
     * The flow is cold: block runs again on each collection and emits exactly one value.
     */
    fun <T> flow(block: suspend () -> T): Flow<T> = kotlinx.coroutines.flow.flow { emit(block()) }

    /**
     * 发起请求并只处理结果，showLoading 为 true 时显示加载框
     */
    fun <T> launchOnlyresult(
        block: suspend CoroutineScope.() -> BaseBean<T>,
        onSuccess: (T) -> Unit,
        onError: (ApiException) -> Unit = {
            defUI.toastEvent.postValue("${it.code}:${it.message}")
        },
        onFinally: () -> Unit = { },
        showLoading: Boolean = true
    ): Job {
        // Posted before the coroutine starts, so the dialog shows even if the request fails at
        // once.
        if (showLoading) defUI.showDialog.call()
        return launch {
            executeRequest(
                {
                    withContext(Dispatchers.IO) { block() }
                },
                { executeResponse(it) { data -> onSuccess(data) } },
                { onError(it) },
                {
                    // Dismiss is posted on every finish, even when showLoading was false.
                    defUI.dismissDialog.call()
                    onFinally()
                }
            )
        }
    }

    suspend fun <T> executeResponse(
        bean: BaseBean<T>,
        function: suspend CoroutineScope.(T) -> Unit
    ) {
        coroutineScope {
            if (!bean.isSuccess()) {
                // A failed bean becomes code 800 with recontent as the message; thrown inside
                // executeRequest's try, it reaches onError.
                throw ApiException(800, bean.recontent)
            } else {
                // The cast is unchecked, so a wrong-typed body only fails where onSuccess uses it.
                @Suppress("UNCHECKED_CAST")
                function(bean.responseBody as T)
            }
        }
    }

    suspend fun <T> executeRequest(
        block: suspend CoroutineScope.() -> BaseBean<T>,
        onSuccess: suspend CoroutineScope.(BaseBean<T>) -> Unit,
        onError: suspend CoroutineScope.(ApiException) -> Unit,
        onFinally: suspend CoroutineScope.() -> Unit,
    ) {
        coroutineScope {
            try {
                // A throwable from block or from onSuccess is caught here and mapped before
                // onError sees it.
                onSuccess(block())
            } catch (e: Throwable) {
                onError(ExceptionHandle.handle(e))
            } finally {
                // Runs after either branch, even when onError itself throws.
                onFinally()
            }

        }
    }

    val defUI: UIChange by lazy { UIChange() }

    inner class UIChange {
        val showDialog by lazy { SingleLiveEvent<String>() }
        val dismissDialog by lazy { SingleLiveEvent<Void>() }
        val toastEvent by lazy { SingleLiveEvent<String>() }
        val msgEvent by lazy { SingleLiveEvent<ValueHolder>() }
    }
}
