/*
 * Wrappers that each turn one step's value into the next and emit it downstream, so they chain by
 * type: a BaseBean<BusNo> becomes a BusNo, the BusNo fetches a BaseBean<CheckList>, and that
 * becomes a CheckList. ResultCollector does the same for submission results. Failures surface as
 * an ApiException thrown from emit.
 */
package unnamed

import com.zd.corelibrary.base.BaseBean
import com.zd.partnerapp.moudle.net.api.bean.BusNo
import com.zd.partnerapp.moudle.net.api.bean.CheckList
import com.zd.partnerapp.ui.main.base.UserViewModel
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.incheck.IncheckViewModel
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck.BaseBeanCheckListFlow
import com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin.outcheck.OutcheckViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// 例检与签退请求的各步：每个收集器剥开响应的一层，再交给下游的收集器

/** 结果不是成功时抛出 ApiException(800, recontent)，与 BaseViewModel.executeResponse 相同 */
private fun <T> BaseBean<T>.body(): T? {
    // Success with a null body returns null, leaving each caller to pick its fallback.
    if (!isSuccess()) throw ApiException(800, recontent)
    return responseBody
}

/** 剥离 busNo；没有车辆时按错误处理 */
fun BaseBean<BusNo>.busNo(): BusNo = body() ?: throw ApiException(800, recontent)

/** 按车辆取检查项目，并记下车辆名供提交时上报 */
suspend fun BusNo.baseBean(vm: UserViewModel): BaseBean<CheckList> {
    // Any other view model records nothing, but the check list is still fetched.
    when (vm) {
        is IncheckViewModel -> vm.busName = busName
        is OutcheckViewModel -> vm.busName = busName
    }
    return ApiClient.getInstance().getCheckList(busNo)
}

/** 检查项目；响应体为空时为空的 CheckList */
fun BaseBean<CheckList>.checkList(): CheckList = body() ?: CheckList(null)

/** 提交的结果：响应体，没有时为 Unit */
fun BaseBean<*>.result(): Any = body() ?: Unit

class BusNoCollector(private val collector: FlowCollector<BusNo>, private val flow: Flow<BusNo>) :
    FlowCollector<Any?> {
    /**
     * Accepts Any? and casts, so a value that isn't a BaseBean fails with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) = collector.emit((value as BaseBean<BusNo>).busNo())
}

class CheckListBeanCollector(
    private val collector: FlowCollector<BaseBean<CheckList>>,
    private val flow: BaseBeanCheckListFlow
) : FlowCollector<BusNo> {
    override suspend fun emit(value: BusNo) = collector.emit(value.baseBean(flow.model))
}

class CheckListCollector(private val collector: FlowCollector<CheckList>, private val flow: Flow<CheckList>) :
    FlowCollector<BaseBean<CheckList>> {
    override suspend fun emit(value: BaseBean<CheckList>) = collector.emit(value.checkList())
}

/** 提交、签退的结果：剥开响应后交给下游 */
class ResultCollector<T>(private val collector: FlowCollector<T>, private val flow: Flow<T>) : FlowCollector<T> {
    /**
     * Downstream receives the unwrapped body, or Unit, not the envelope, although both are typed
     * T; the unchecked cast isn't verified here.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) = collector.emit((value as BaseBean<*>).result() as T)
}
