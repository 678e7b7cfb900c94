/*
 * Lists course themes in a RecyclerView and adds one extra row after them for the final test.
 * onBindViewHolder sends positions inside the theme list to bindTheme and the last position to
 * bindTest. Each bind first sets the progress bar and then calls a style method that reads the bar
 * back to choose between a completed look and an active look. The final test row looks locked
 * until every theme reports completed, and clicks on either kind of row go to the optional
 * listener.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import wta.com.picatrebax.R
import wta.com.picatrebax.custom_view.SquareImageView
import wta.com.picatrebax.firesrore.models.ThemeWithProgress
import wta.com.picatrebax.listener.IThemeListener
import wta.com.picatrebax.tools.GlideApp

class ThemeAdapter(
        val context : Context,
        var isFinalTestCompleted: Boolean,
        val themesList: List<ThemeWithProgress>,
        val listener: IThemeListener? = null
) : RecyclerView.Adapter<ThemeAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.theme_row, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * One more than the theme count: with 3 themes, positions 0 to 2 are themes and position 3 is
     * the final test.
     */
    override fun getItemCount() = themesList.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < themesList.size){
            val currentItem = themesList[position]
            holder.bindTheme(currentItem)
        }else{
            holder.bindTest()
        }
    }

    /**
     * Holders are recycled between theme rows and the test row, so each bind path sets the
     * visibility of the progress bar, the full-progress image and the test icon, and no state
     * carries over.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.nameText)
        private val imageView = itemView.findViewById<SquareImageView>(R.id.imageView)
        private val cardView = itemView.findViewById<ConstraintLayout>(R.id.cardView)
        private val progress = itemView.findViewById<ProgressBar>(R.id.themeProgress)
        private val fullThemeProgress = itemView.findViewById<AppCompatImageView>(R.id.fullThemeProgress)
        private val finalTestIcon = itemView.findViewById<AppCompatImageView>(R.id.finalTestIcon)

        private fun bindFinalTestStyle() {
            // all returns true for an empty theme list, so with no themes the final test is shown
            // unlocked.
            if (themesList.all { it.progress.isCompleted }) {
                // The completed look appears only when the bar is full, and bindTest fills it only
                // when isFinalTestCompleted is true.
                if (progress.progress >= progress.max){
                        cardView.background = ContextCompat.getDrawable(context, R.drawable.theme_row_background)
                        nameText.setTextColor(context.getColor(R.color.forTitle))
                        progress.visibility = View.GONE
                        fullThemeProgress.visibility = View.VISIBLE
                        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources,R.drawable.final_test_completed, null))
                }else{
                    cardView.background = ContextCompat.getDrawable(context, R.drawable.theme_row_background_active)
                    nameText.setTextColor(context.getColor(R.color.background))
                    progress.visibility = View.VISIBLE
                    fullThemeProgress.visibility = View.GONE
                    imageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources,R.drawable.final_test_in_progress, null))

                }
                finalTestIcon.visibility = View.GONE
            }else{
                // At least one theme is not completed, so the test looks locked, with its icon
                // showing and no progress indicators.
                progress.visibility = View.GONE
                fullThemeProgress.visibility = View.GONE
                finalTestIcon.visibility = View.VISIBLE
                cardView.background = ContextCompat.getDrawable(context, R.drawable.theme_row_background)
                nameText.setTextColor(context.getColor(R.color.forTitle))
                imageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources,R.drawable.final_test, null))

            }
        }

        private fun bindThemeStyle(){
            finalTestIcon.visibility = View.GONE
            // Reads the values bindTheme just wrote. For example, 10 of 10 shows the full-progress
            // image, while 4 of 10 keeps the bar visible on the active background.
            if (progress.progress >= progress.max){
                    progress.visibility = View.GONE
                    fullThemeProgress.visibility = View.VISIBLE
                cardView.background = ContextCompat.getDrawable(context, R.drawable.theme_row_background)
                nameText.setTextColor(context.getColor(R.color.forTitle))
            }else{
                progress.visibility = View.VISIBLE
                fullThemeProgress.visibility = View.GONE
                cardView.background = ContextCompat.getDrawable(context, R.drawable.theme_row_background_active)
                nameText.setTextColor(context.getColor(R.color.background))
            }
        }

        fun bindTheme(theme: ThemeWithProgress) {
            GlideApp.with(context)
                    .load(theme.theme.getImageReference())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(context.resources.getDimension(R.dimen.corner_round).toInt())))
                    .into(imageView)

            // With a null listener the click does nothing.
            cardView.setOnClickListener {
                listener?.onThemeClicked(theme.theme)
            }
            nameText.text= theme.theme.getLocalizedName()
            // With zero max progress the bar is emptied, so a recycled holder shows the theme as
            // not completed rather than the previous row's values.
            if (theme.progress.maxProgress > 0) {
                progress.max = theme.progress.maxProgress
                progress.progress = theme.progress.progress
            } else {
                progress.progress = 0
            }
            // Must run after the progress values are set, because the style is chosen from them.
            bindThemeStyle()
        }

        fun bindTest() {
            // A theme image still loading into this recycled holder would replace the test image.
            GlideApp.with(context).clear(imageView)
            cardView.setOnClickListener {
               listener?.onFinalTestClicked()
            }
            nameText.text= context.getString(R.string.final_test)
            // isFinalTestCompleted is read each time this row is bound, so a changed value shows
            // on the next bind.
            if (isFinalTestCompleted) {
                progress.max = 1
                progress.progress = 1
            } else {
                progress.max = 1
                // ProgressBar clamps values below its minimum, so -1 leaves the bar at 0 of 1 and
                // bindFinalTestStyle treats the test as not completed.
                progress.progress = -1
            }
            bindFinalTestStyle()
        }

    }

}
