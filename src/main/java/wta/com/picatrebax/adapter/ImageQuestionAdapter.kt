/*
 * Pages through image answer options, one ImageQuestionFragment per StorageReference, and resumes
 * only the current page. All fragments are built up front in init and kept in fragmentsList.
 * Because of that, the style and mark methods can reach any fragment by index, on screen or not,
 * and getItem hands out those same instances.
 */
package wta.com.picatrebax.adapter

import android.util.Size
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.fragment.ImageQuestionFragment

class ImageQuestionAdapter(
        val isCheckable: Boolean,
        val aspectSize: Size,
        val elementsList: List<StorageReference>,
        fragmentManager: FragmentManager,
        val onClick: ImageQuestionFragment.OnClickListener
) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var fragmentsList = ArrayList<ImageQuestionFragment>()

    init {
        elementsList.forEach {
            fragmentsList.add(ImageQuestionFragment
                    .newInstance(
                            isCheckable,
                            aspectSize,
                            it,
                            elementsList.indexOf(it),
                            onClick)
            )
        }
    }

    fun applyDefaultStyle(index: Int) {
        fragmentsList[index].applyDefaultStyle()
    }

    fun applyCorrectStyle(index: Int) {
        fragmentsList[index].applyCorrectStyle()
    }

    fun applyIncorrectStyle(index: Int) {
        fragmentsList[index].applyIncorrectStyle()
    }

    fun enableCorrectMark(index: Int) {
        fragmentsList[index].enableCorrectMark()
    }

    fun enableIncorrectMark(index: Int) {
        fragmentsList[index].enableIncorrectMark()
    }

    fun enableEmptyMark(index: Int) {
        fragmentsList[index].enableEmptyMark()
    }

    fun disableMarks(index: Int) {
        fragmentsList[index].disableMarks()
    }

    override fun getCount(): Int {
        return elementsList.size
    }

    override fun getItem(position: Int): ImageQuestionFragment {
        return fragmentsList[position]
    }

    /**
     * Collects checked answers as one-based position strings; for example, checked fragments at
     * positions 0 and 2 give ["1", "3"], and the list is empty when none are checked.
     */
    fun getSelected(): List<String> {
        val selected: ArrayList<String> = ArrayList()
        fragmentsList.forEach {
            if (it.isChecked) selected.add((it.position + 1).toString())
        }
        return selected.toList()
    }
}
