/*
 * Feeds an ExpandableListView from a list of Check groups, each showing its title, with its Sub
 * items as check boxes. Views are reused through convertView, and ticking a box writes straight
 * into the Sub, so the list itself holds the user's answers.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.zd.partnerapp.R
import com.zd.partnerapp.moudle.net.api.bean.Check
import com.zd.partnerapp.moudle.net.api.bean.Sub

/**
 * 例检项目：每组一个检查，子项为可勾选的 Sub，勾选写回 Sub.isChecked。
 */
class CheckListAdapter(private val context: Context, private val checkList: List<Check>) :
    BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = checkList.size

    /**
     * A group whose subList is null has no children.
     */
    override fun getChildrenCount(groupPosition: Int): Int = checkList[groupPosition].subList?.size ?: 0

    override fun getGroup(groupPosition: Int): Check = checkList[groupPosition]

    /**
     * The !! holds because the list view asks only for positions below getChildrenCount, which is
     * 0 for a null subList.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Sub =
        checkList[groupPosition].subList!![childPosition]

    /**
     * Ids are positions, hence hasStableIds returns false.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_check_group, parent, false)
        TextViewUtil.setText(view.findViewById(R.id.tvCheckTitle), getGroup(groupPosition).titleName)
        return view
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_check_sub, parent, false)
        val sub = getChild(groupPosition, childPosition)
        val checkBox = view.findViewById<CheckBox>(R.id.cbSub)
        // Cleared before isChecked is set: a recycled box still carries the previous row's
        // listener, which would otherwise write this row's state into that row's Sub.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = sub.subName
        checkBox.isChecked = sub.isChecked
        checkBox.setOnCheckedChangeListener { _, isChecked -> sub.isChecked = isChecked }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
