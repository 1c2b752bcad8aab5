/*
 * Shows the attendance checklist screen, where tapping a row opens that step's screen or signs the
 * user out, and checked rows get a done mark. initData wires the toolbar, builds the six rows and
 * adapter once, attaches them to the RecyclerView and then calls loadSignState. The view model's
 * sign-state request feeds bindState, which flips each row's isOver flag by position and redraws
 * the list. The click handler, fragments and bindState all match rows by index, so the three must
 * keep the same order.
 */
package com.zd.partnerapp.ui.main.rolepage.busman.daily.kaoqin

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zd.corelibrary.base.SimpleAdapter
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.KqState
import com.zd.partnerapp.ui.main.base.UserFragment
import com.zd.partnerapp.widget.SpaceItemDecoration
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import unnamed.DensityUtil
import unnamed.ExceptionHandle
import unnamed.LogUtil
import unnamed.NavAnimations
import unnamed.ToastUtils

/**
 * 考勤
 */
class KaoqinFragment : UserFragment<KaoqinViewModel>() {
    /**
     * Created only on the first initData call and kept afterwards, so a rebuilt view reuses the
     * same adapter and row flags.
     */
    private var adapter: RvAdapter? = null
    /**
     * Navigation destinations by row index: row i opens fragments[i]. It has five entries for six
     * rows, so the last row (sign out) has no destination.
     */
    private val fragments: List<Int> by lazy {
        mutableListOf<Int>().apply {
            add(R.id.lock_attendance_fragment)
            add(R.id.oath_fragment)
            add(R.id.private_money_fragment)
            add(R.id.photo_bus_circuit_fragment)
            add(R.id.audio_bus_circuit_fragment)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_kaoqin
    }

    /**
     * Backs the adapter; bindState changes these objects in place by fixed index 0 to 5.
     */
    private var items: ArrayList<RVData>? = null
    override fun initData(savedInstanceState: Bundle?) {
        val flToolbar = requireView().findViewById<FrameLayout>(R.id.flToolbar)
        // Pads the toolbar so its content sits below the status bar.
        adjustStatusBarPadding(flToolbar)
        setLightStatusBar(true)
        val ivBack = requireView().findViewById<ImageView>(R.id.ivBack)
        ivBack?.setOnClickListener { Navigation.findNavController(it).navigateUp() }


        // Skips rebuilding when the adapter exists, so isOver marks set earlier survive view
        // recreation.
        if (adapter == null) {
            items = arrayListOf()
            items?.add(RVData(R.mipmap.ic_kq_attention, "叮嘱", "Attention"))
            items?.add(RVData(R.mipmap.ic_kq_oath, "宣誓", "Oath"))
            items?.add(RVData(R.mipmap.ic_kq_pvmoney, "私款签注", "Private money"))
            items?.add(RVData(R.mipmap.ic_kq_outcheck, "发车例检", "Outbound check"))
            items?.add(RVData(R.mipmap.ic_kq_incheck, "收车例检", "Income check"))
            items?.add(RVData(R.mipmap.ic_kq_signout, "签退", "Sign out"))

            // The !! cannot fail here because items was assigned just above.
            adapter = RvAdapter(items!!)
        }

        val rvKq = requireView().findViewById<RecyclerView>(R.id.rvKq)
        rvKq?.also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(requireContext())
            val space = DensityUtil.dp2px(requireContext(), 12f)
            it.addItemDecoration(SpaceItemDecoration(space))
        }
        adapter?.setOnItemClickListener(object : SimpleAdapter.OnItemClickListener<RVData> {
            override fun onItemClick(position: Int, item: RVData?) {
                // Any position past the last destination is treated as sign-out; with six rows
                // only position 5 gets here.
                if (position >= fragments.size) {
                    signOut()
                } else {
                    // Finds the NavController from the back button, which lives in this fragment's
                    // view.
                    val ivBack = this@KaoqinFragment.requireView().findViewById<ImageView>(R.id.ivBack)
                    Navigation.findNavController(ivBack).navigate(fragments.get(position), null, NavAnimations.defaultNavOptions())
                }
            }
        })
        // Runs on every initData, so marks are fetched again each time the view is rebuilt.
        loadSignState()
    }

    /**
     * isOver is mutable because bindState sets it after loading and the adapter reads it when
     * binding.
     */
    data class RVData(
        val iconId: Int,
        val title: String,
        val subTitle: String,
        var isOver: Boolean = false,
    )

    class RvAdapter(itemDatas: List<RVData>) :
        SimpleAdapter<RVData>(itemDatas, R.layout.item_kaoqin) {
        override fun onBindItem(holder: BaseViewHolder, item: RVData) {
            holder.containerView.findViewById<ImageView>(R.id.ivIcon).apply {
                setImageResource(item.iconId)
            }
            holder.containerView.findViewById<TextView>(R.id.tvItemText).apply {
                text = item.title
            }
            holder.containerView.findViewById<TextView>(R.id.tvItemSubText).apply {
                text = item.subTitle
            }
            // Both branches set ivIsOver because row views are recycled; without clearing, a
            // reused view could keep a done mark from another row.
            if (item.isOver) {
                holder.containerView.findViewById<ImageView>(R.id.ivIsOver).apply {
                    setImageResource(R.mipmap.ic_kq_done)
                }
            } else {
                holder.containerView.findViewById<ImageView>(R.id.ivIsOver).apply {
                    setImageBitmap(null)
                }
            }
        }
    }

    // 更新考勤状态
    private fun bindState(state: KqState?) {
        // A status of "0" marks a step done, so a null state sets every flag except the one at
        // index 2 to false.
        items?.let {
            it[0].isOver = state?.exhortStatus == "0"
            it[1].isOver = state?.oathStatus == "0"
            // Private money counts as done when any non-empty value is present. A null state also
            // gives false here.
            it[2].isOver = !state?.privateMoney.isNullOrEmpty()
            it[3].isOver = state?.checkingbus == "0"
            it[4].isOver = state?.checkingbus_back == "0"
            it[5].isOver = state?.sign_out == "0"
        }
        // Redraws all rows, since up to six flags can change at once.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 加载签到状态
     */
    private fun loadSignState() {
        // Errors are only logged, so on failure the rows keep their previous marks.
        viewModel.requestSign(
            { bindState(it) },
            { LogUtil.log(it.message.toString()) }
        )
    }


    /**
     * 签退
     */
    private fun signOut() {
        viewModel.launch {
            // catch turns a failure into a toast using the message from ExceptionHandle.handle.
            viewModel.buildSignFlow().catch {
                val ex = ExceptionHandle.handle(it)
                activity?.let { a ->
                    ToastUtils.show(ex.message.toString())
                }
            }.collect {
                // The toast is skipped if the fragment is no longer attached to an activity.
                this@KaoqinFragment.activity?.let { a ->
                    ToastUtils.show("签退成功")
                }
                // Reloads the sign state after each collected value, so the sign-out row's mark
                // comes from the server.
                loadSignState()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
