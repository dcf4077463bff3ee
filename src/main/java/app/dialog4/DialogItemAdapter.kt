/*
 * List adapter that shows each dialog item's text, in the item's color, from a single row layout,
 * reusing rows through a ViewHolder stored in the view's tag. A null item list counts as empty.
 */
package app.dialog4

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.util2.getColorCompat
import com.telriro.teacher.R
import com.telriro.teacher.base.bean.DialogItemBean

class DialogItemAdapter(val context: Context, val items: List<DialogItemBean>?) : BaseAdapter() {

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A new row gets its holder attached as the tag, so when the row is reused findViewById is
        // not needed again.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_dialog_buttom, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val bean = items?.get(position)
        // With a null bean, a reused row keeps the text and color it last showed.
        if (bean != null) {
            holder.title.text = bean.text
            holder.title.setTextColor(context.getColorCompat(bean.textColor))
        }
        return view
    }

    class ViewHolder(rootView: View) {
        var title: TextView

        init {
            title = rootView.findViewById(R.id.tv)
        }
    }
}
