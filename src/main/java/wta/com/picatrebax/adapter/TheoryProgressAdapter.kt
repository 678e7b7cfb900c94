/*
 * Draws a strip of progress icons for theme items and drives which theory or question the
 * ProgressListener opens. Two values hold the state: currentPosition is the selected icon and
 * lastClickableItemPosition is the furthest reachable one, and both setters report to
 * positionListener along with the total position count. The navigation methods move
 * currentPosition and currentTheme together, redraw every row, then ask the listener to open a
 * theory or question, or to show the finish. bind reads both values to pick each icon and its
 * tint.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.theme_items.ThemeItemQ
import wta.com.picatrebax.listener.ProgressListener

// Each theme item takes two positions: even for its theory, odd for its question
class TheoryProgressAdapter(val context: Context, private val themesList: List<ThemeItemQ>, var clickableItemsParam:Int=0, val listener: ProgressListener
, val positionListener: PositionListener):RecyclerView.Adapter<TheoryProgressAdapter.ViewHolder>() {
    /**
     * The setter fires the callback on every assignment, including the ones made in init.
     */
    var currentPosition = 0
        set(value) {
            field = value
            positionListener.onPositionChanged(value, lastClickableItemPosition, themesList.size*2)
        }

    var lastClickableItemPosition = 0
    set(value) {
        field = value
        positionListener.onPositionChanged(currentPosition, value, themesList.size*2)
    }

    private var currentTheme = 0

    /**
     * For example, with three items and clickableItemsParam 8, theme 4 is out of range, so the
     * state clamps to theme 2 at position 5 while the furthest reachable position stays 8, and the
     * question opens. With an empty list, currentTheme becomes -1 and nothing opens.
     */
    init {
        lastClickableItemPosition = clickableItemsParam
        currentPosition = lastClickableItemPosition
        currentTheme = lastClickableItemPosition/2

        if (currentTheme>=themesList.size) {
            currentTheme = themesList.lastIndex
            currentPosition = themesList.size*2 - 1
        }

        if (themesList.isNotEmpty()) {
            if (currentPosition % 2 == 0) {
                // Starting on a theory also unlocks that item's question at the next odd position.
                lastClickableItemPosition = lastClickableItemPosition + 1
                listener.openTheory(themesList[currentTheme])
            } else {
                listener.openQuestion(themesList[currentTheme])
            }
        }
    }

    /**
     * Only a theory position inside the list yields an item; a question position or a position
     * past the end gives null.
     */
    val currentItem: ThemeItemQ?
    get() {
        if (currentPosition<itemCount){
            if (currentPosition%2==0){
                return themesList[currentPosition/2]
            }
        }
        return null
    }

    /**
     * From question position 2t+1, adding one lands on 2(t+1), the theory of the next theme. If
     * isCompleted is false, the reachable position moves up two, from 1 to 3 for example. Past the
     * last theme, showFinish runs without a redraw.
     */
    fun nextTheory(isCompleted:Boolean){
        currentPosition++
        currentTheme++
        if (!isCompleted) lastClickableItemPosition = lastClickableItemPosition+2
        if (currentTheme < themesList.size) {
            notifyDataSetChanged()
            listener.openTheory(themesList[currentTheme])
        }
        else listener.showFinish()
    }

    /**
     * Steps back one position to the theory of the same theme; currentTheme stays unchanged.
     */
    fun backToTheory(){
        currentPosition--
        notifyDataSetChanged()
        listener.openTheory(themesList[currentTheme])
    }

    fun toQuestion(){
        currentPosition++
        notifyDataSetChanged()
        listener.openQuestion(themesList[currentTheme])
    }

    /**
     * Positions beyond the furthest reachable one, or outside the list, are ignored. With the
     * furthest reachable position at 5, selecting 3 opens its question with true, and selecting 5
     * opens it with false.
     */
    fun selectItem(position: Int){
        if (position<=lastClickableItemPosition&&position<itemCount){
            currentPosition = position
            currentTheme = currentPosition/2
            notifyDataSetChanged()
            if (position%2==0){
                listener.openTheory(themesList[currentTheme])
            }
            else{
                listener.openQuestion(themesList[currentTheme], currentPosition<lastClickableItemPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.theory_progress_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Two positions per item, matching the even and odd split.
        return themesList.size * 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.imageView)

        fun bind(position: Int) {
            if (position % 2 == 0) {
                if (position == currentPosition) {
                    bindTheoryRoundIcon()
                } else {
                    if (position <= lastClickableItemPosition) {
                        bindTheoryRoundDoneIcon()
                    } else {
                        bindTheoryIcon()
                    }
                }
            } else {
                if (position == currentPosition) {
                    bindQuestionRoundIcon()
                } else {
                    // With the furthest reachable position at 5 out of 6, question 3 shows as done
                    // and question 5 as plain. Once the furthest reachable position equals the
                    // total, every question that is not current shows as done.
                    if (((position > lastClickableItemPosition -2)&&(lastClickableItemPosition !=themesList.size*2))) {
                        bindQuestionIcon()
                    } else {
                        bindQuestionRoundDoneIcon()
                    }
                }
            }
            // The current icon takes the win color, reachable icons mainColor, and the rest
            // color_1.
            if (position == currentPosition) {
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.win), PorterDuff.Mode.SRC_IN)
            }
            else if(position <= lastClickableItemPosition){
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.mainColor), PorterDuff.Mode.SRC_IN)
            }
            else if (position>lastClickableItemPosition){
                imageView.setColorFilter(ContextCompat.getColor(context, R.color.color_1), PorterDuff.Mode.SRC_IN)
            }

            // Every icon gets a listener, and selectItem decides whether the tap does anything.
            imageView.setOnClickListener {
                selectItem(position)
            }
        }

        private fun bindTheoryIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_theory, null)
            )
        }

        private fun bindTheoryRoundIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_theory_round, null)
            )
        }

        private fun bindTheoryRoundDoneIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_theory_done, null)
            )
        }

        private fun bindQuestionIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_question, null)
            )
        }

        private fun bindQuestionRoundIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_question_round, null)
            )
        }

        private fun bindQuestionRoundDoneIcon() {
            imageView.setImageDrawable(
                ResourcesCompat.getDrawable(context.resources, R.drawable.ic_question_done, null)
            )
        }
    }

    /**
     * Receives the current position, the furthest reachable position and the total position count
     * whenever either position changes.
     */
    interface PositionListener {
        fun onPositionChanged(currentPosition:Int, lastAvailable:Int, itemsCount:Int)
    }
}
