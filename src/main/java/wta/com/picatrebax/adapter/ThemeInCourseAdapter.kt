/*
 * Lists a course's themes as rows, each with a rounded-corner image loaded through Glide and a
 * localized name, then adds one final-test row after the last theme. onBindViewHolder sends
 * positions below the list size to bindTheme and the single extra position to bindTest. Tapping a
 * theme's name passes that theme to the optional listener.
 */
package wta.com.picatrebax.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import wta.com.picatrebax.R
import wta.com.picatrebax.firesrore.models.Theme
import wta.com.picatrebax.listener.ISelectListener
import wta.com.picatrebax.tools.GlideApp

/**
 * The listener may be null, in which case a tap on a theme name does nothing.
 */
class ThemeInCourseAdapter(val context: Context, private val themesList: List<Theme>, val listener: ISelectListener<Theme>? = null):RecyclerView.Adapter<ThemeInCourseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeInCourseAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.theme_in_course_row, parent, false)
        return ViewHolder(view)
    }

    // One extra row at the end for the final test
    override fun getItemCount(): Int {
        return themesList.size + 1
    }

    override fun onBindViewHolder(holder: ThemeInCourseAdapter.ViewHolder, position: Int) {
        // With three themes, positions 0 to 2 bind themes and position 3 binds the test row.
        if (position < themesList.size){
            holder.bindTheme(themesList[position])
        }
        else{
            holder.bindTest()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        private val nameText = itemView.findViewById<AppCompatTextView>(R.id.nameText)
        private val imageView = itemView.findViewById<AppCompatImageView>(R.id.imageView)
        fun bindTheme(theme: Theme){
            // The corner radius comes from a dimension resource and is truncated to whole pixels
            // before RoundedCorners uses it.
            GlideApp.with(context)
                    .load(theme.getImageReference())
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(context.resources.getDimension(R.dimen.corner_round).toInt())))
                    .into(imageView)
            // The click is set on the name text only, not the whole row, and is replaced on every
            // bind so a recycled row reports its current theme.
            nameText.setOnClickListener {
                listener?.onSelected(theme)
            }
            nameText.text = theme.getLocalizedName()
        }
        /**
         * The test row clears the click listener and any pending image load, so a recycled row
         * neither reports nor shows the theme it last showed.
         */
        fun bindTest(){
            nameText.setOnClickListener(null)
            GlideApp.with(context).clear(imageView)
            imageView.setImageDrawable(
                    ResourcesCompat.getDrawable(context.resources, R.drawable.final_test, null)
            )
            nameText.text = context.getString(R.string.final_test)
        }
    }
}
