/*
 * Shows a list of questions in a RecyclerView, one row per question inflated from group_item, with
 * the row's text set to the question's type turned into a string.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.question.Question

class QuestionAdapter(
        val context : Context,
        private val questionList: List<Question>
): RecyclerView.Adapter<QuestionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * The row count follows the list's size each time it is asked.
     */
    override fun getItemCount() = questionList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = questionList[position]
        holder.bind(currentItem)
    }

    /**
     * Looks up the text view once per holder, so binding a recycled row only replaces its text.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.nameTex)
        fun bind(question: Question) {
            nameText.text= question.type.toString()
        }

    }
}
