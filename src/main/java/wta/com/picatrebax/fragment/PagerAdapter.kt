/*
 * Pages through a ZoomItem. Page 0 shows the item's localized description in the greeting text,
 * and pages 1 through points.size each show one point's text. One extra final page shows the leave
 * text together with its support text. Each branch of onBindViewHolder sets the visibility of
 * every text slot, because holders are recycled between pages.
 */
package wta.com.picatrebax.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.zoom.ZoomItem

class PagerAdapter(private val item: ZoomItem): RecyclerView.Adapter<PagerAdapter.PagerViewHolder>() {
    /**
     * Holds no references of its own, so the text views are looked up again on each bind.
     */
    class PagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.zoom_page,
                parent,
                false)
        return PagerViewHolder(view)
    }

    override fun getItemCount(): Int {
        // One greeting page, plus one page per point, plus one leave page; with 3 points this
        // gives 5 pages.
        return item.points.size + 2
    }

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        val zoomText = holder.itemView.findViewById<TextView>(R.id.zoomText)
        val zoomTextGreeting = holder.itemView.findViewById<TextView>(R.id.zoomTextGreeting)
        val zoomTextLeave = holder.itemView.findViewById<TextView>(R.id.zoomTextLeave)
        val zoomTextLeaveSupport = holder.itemView.findViewById<TextView>(R.id.zoom_text_leave_support)
        if (position == 0) {
            // Visibility only flips between VISIBLE and INVISIBLE, so a slot in any other state is
            // left as it is; INVISIBLE keeps the slot's space in the layout.
            if (zoomTextGreeting.visibility == View.INVISIBLE) {
                zoomTextGreeting.visibility = View.VISIBLE
            }

            zoomTextGreeting.text = item.getLocalizedDescription()

            if (zoomText.visibility == View.VISIBLE) {
                zoomText.visibility = View.INVISIBLE
            }

            if (zoomTextLeave.visibility == View.VISIBLE) {
                zoomTextLeave.visibility = View.INVISIBLE
                // The support text always follows the leave text's visibility.
                zoomTextLeaveSupport.visibility = View.INVISIBLE
            }
        } else if (position == item.points.size + 1){
            if (zoomTextGreeting.visibility == View.VISIBLE) {
                zoomTextGreeting.visibility = View.INVISIBLE
            }

            if (zoomText.visibility == View.VISIBLE) {
                zoomText.visibility = View.INVISIBLE
            }

            if (zoomTextLeave.visibility == View.INVISIBLE) {
                zoomTextLeave.visibility = View.VISIBLE
                zoomTextLeaveSupport.visibility = View.VISIBLE
            }

            // On the last page, position - 2 equals points.size - 1; with 3 points, position 4
            // reads points[2], the same point that page 3 shows.
            zoomTextLeave.text = item.points[position - 2].getLocalizedText()
        } else {
            if (zoomTextGreeting.visibility == View.VISIBLE) {
                zoomTextGreeting.visibility = View.INVISIBLE
            }

            if (zoomText.visibility == View.INVISIBLE) {
                zoomText.visibility = View.VISIBLE
            }
            // Page n shows points[n - 1], so position 1 reads points[0].
            zoomText.text = item.points[position - 1].getLocalizedText()

            if (zoomTextLeave.visibility == View.VISIBLE) {
                zoomTextLeave.visibility = View.INVISIBLE
                zoomTextLeaveSupport.visibility = View.INVISIBLE
            }
        }
    }
}
