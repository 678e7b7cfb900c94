/*
 * Lists Group items as names from the group_item layout; each bound row shows the group's
 * localized name and passes the group to the listener when that name is tapped.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.Group
import wta.com.picatrebax.listener.ISelectListener

class GroupAdapter(
        val context: Context,
        private val groupsList: List<Group>,
        val listener: ISelectListener<Group>
) : RecyclerView.Adapter<GroupAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.nameTex)

        fun bind(group: Group) {
            // The listener sits on the text view rather than the whole row. It is replaced on
            // every bind, so a recycled view reports the group it currently shows.
            nameText.setOnClickListener {
                listener.onSelected(group)
            }
            nameText.text = group.getLocalizedName()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groupsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(groupsList[position])
    }
}
