/*
 * Draws a fixed strip of completion icons, two per theme, for a finished-theme summary. Even
 * positions get the theory-done icon and odd positions get the question-done icon. With
 * themesCount 3, the six items alternate theory, question, theory, question, theory, question.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R

class FinishThemeProgressAdapter(val context: Context, val themesCount: Int) : RecyclerView.Adapter<FinishThemeProgressAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView = itemView.findViewById<AppCompatImageView>(R.id.imageView)

        fun bind(position: Int) {
            if (position % 2 == 0) {
                iconView.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_theory_done, null))
            } else {
                iconView.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ic_question_done, null))
            }
            // SRC_IN keeps the icon's shape but replaces its colors with mainColor, so both icon
            // kinds share one tint.
            iconView.setColorFilter(ContextCompat.getColor(context, R.color.mainColor), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.theory_progress_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    // Each theme has a theory item followed by a question item
    override fun getItemCount(): Int {
        return themesCount * 2
    }
}
