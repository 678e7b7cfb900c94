/*
 * Shows one image answer option, loaded from Firebase Storage with rounded corners and held to a
 * width:height ratio, with an optional checkbox and answer marks. newInstance sets its
 * configuration as plain fields, not as fragment arguments. Two string states, style for the
 * background and mark for the correctness indicators, can be changed at any time: each setter
 * stores the value and redraws only while a view exists, and onViewCreated applies both at its
 * end. Tapping the card or the checkbox flips isChecked, switches between the Selected and Default
 * styles, and reports the new state and position to the OnClickListener.
 */
package wta.com.picatrebax.fragment

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.storage.StorageReference
import wta.com.picatrebax.R
import wta.com.picatrebax.tools.GlideApp

class ImageQuestionFragment : Fragment() {
  /**
   * onViewCreated checks isInitialized before using this, so reading it elsewhere without that
   * check throws if it was never set; newInstance always sets it.
   */
  lateinit var imageURL:StorageReference
  /**
   * This is read only in onViewCreated, so changing it after the view exists does not show or hide
   * the checkbox.
   */
  var isCheckable:Boolean  = false
  /**
   * The setter mirrors the value onto the checkbox while a view exists; without a view,
   * onViewCreated copies the stored value later.
   */
  var isChecked:Boolean = false
    set(value){
      field = value
      if(view != null){
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.isChecked =value
      }
    }
  /**
   * The style is reapplied because the Default style shows or hides the disable filter from this
   * flag; the other styles leave the filter as it was.
   */
  var isEnabled:Boolean = true
    set(value){
      field = value
      if(view != null){
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.isEnabled = value
        applyStyle()
      }
    }
  /**
   * Only "Default", "Correct", "Incorrect" and "Selected" have a branch in applyStyle; any other
   * string leaves the background unchanged.
   */
  private var style = "Default"
  var position=-1
  /**
   * This becomes the image's constraint ratio, for example Size(4,3) gives "4:3".
   */
  var aspectSize= Size(1,1)
  /**
   * Only "Disable", "Empty", "Correct" and "Incorrect" are handled by markStyle.
   */
  private var mark = "Disable"
  var onClickListener:OnClickListener? = null

  companion object {

    fun newInstance(isCheckable: Boolean,
                    aspectSize: Size,
                    imageURL: StorageReference,
                    position:Int,
                    onClickListener:OnClickListener): ImageQuestionFragment {
    
        val imageFragment = ImageQuestionFragment()
        imageFragment.isCheckable = isCheckable
        imageFragment.onClickListener = onClickListener
        imageFragment.imageURL = imageURL
        imageFragment.position = position
        imageFragment.aspectSize = aspectSize
        return imageFragment
    }
  }

  /**
   * requireView throws when no view exists, which is why every caller first checks that view is
   * not null.
   */
  private fun applyStyle() {
    when (style) {
      "Default"->{
        val layout = requireView().findViewById<LinearLayout>(R.id.imageQuestionFragmentLayout)
        layout.background =
            resources.getDrawable(R.drawable.image_question_background, null)
        if(!isEnabled){
          val filter = requireView().findViewById<View>(R.id.disableFilter)
          filter.visibility = View.VISIBLE
        }else{
          val filter = requireView().findViewById<View>(R.id.disableFilter)
          filter.visibility = View.GONE
        }
      }
      "Correct"->{
        val layout = requireView().findViewById<LinearLayout>(R.id.imageQuestionFragmentLayout)
        layout.background =
            resources.getDrawable(R.drawable.image_question_correct_background, null)
      }
      "Incorrect"->{
        val layout = requireView().findViewById<LinearLayout>(R.id.imageQuestionFragmentLayout)
        layout.background =
            resources.getDrawable(R.drawable.image_question_incorrect_background, null)
      }
      "Selected"->{
        val layout = requireView().findViewById<LinearLayout>(R.id.imageQuestionFragmentLayout)
        layout.background =
            resources.getDrawable(R.drawable.image_question_selected_background, null)
      }
    }
  }

  /**
   * Each branch sets all three mark layouts and the checkbox drawable, so moving from any mark to
   * another leaves no earlier indicator visible. For example, "Empty" shows only noSelectMark and
   * keeps the plain indicator.
   */
  fun markStyle(){
    when (mark) {
      "Disable" -> {
        val incorrectLayout = requireView().findViewById<LinearLayout>(R.id.incorrectAnswerMark)
        incorrectLayout.visibility = View.GONE
        val correctLayout = requireView().findViewById<LinearLayout>(R.id.correctAnswerMark)
        correctLayout.visibility = View.GONE
        val noSelectMark = requireView().findViewById<LinearLayout>(R.id.noSelectMark)
        noSelectMark.visibility = View.GONE
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.checkable_answer_indicator, 0, 0, 0
        )
      }
      "Empty" -> {
        val incorrectLayout = requireView().findViewById<LinearLayout>(R.id.incorrectAnswerMark)
        incorrectLayout.visibility = View.GONE
        val correctLayout = requireView().findViewById<LinearLayout>(R.id.correctAnswerMark)
        correctLayout.visibility = View.GONE
        val noSelectMark = requireView().findViewById<LinearLayout>(R.id.noSelectMark)
        noSelectMark.visibility = View.VISIBLE
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.checkable_answer_indicator, 0, 0, 0
        )
      }
      "Correct" -> {
        val incorrectLayout = requireView().findViewById<LinearLayout>(R.id.incorrectAnswerMark)
        incorrectLayout.visibility = View.GONE
        val correctLayout = requireView().findViewById<LinearLayout>(R.id.correctAnswerMark)
        correctLayout.visibility = View.VISIBLE
        val noSelectMark = requireView().findViewById<LinearLayout>(R.id.noSelectMark)
        noSelectMark.visibility = View.GONE
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.checkable_answer_indicator_correct, 0, 0, 0
        )
      }
      "Incorrect" -> {
        val incorrectLayout = requireView().findViewById<LinearLayout>(R.id.incorrectAnswerMark)
        incorrectLayout.visibility = View.VISIBLE
        val correctLayout = requireView().findViewById<LinearLayout>(R.id.correctAnswerMark)
        correctLayout.visibility = View.GONE
        val noSelectMark = requireView().findViewById<LinearLayout>(R.id.noSelectMark)
        noSelectMark.visibility = View.GONE
        val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
            R.drawable.checkable_answer_indicator_incorrect, 0, 0, 0
        )
      }
    }
  }

  /**
   * Without a view (before onCreateView or after onDestroyView) the mark is only stored, and
   * onViewCreated applies it.
   */
  fun enableCorrectMark(){
    mark = "Correct"
    if(view != null) {
      markStyle()
    }
  }

  fun enableIncorrectMark(){
    mark = "Incorrect"
    if(view != null) {
      markStyle()
    }
  }

  fun enableEmptyMark(){
    mark = "Empty"
    if(view != null) {
      markStyle()
    }
  }

  fun disableMarks(){
    mark = "Disable"
    if(view != null) {
      markStyle()
    }
  }

  /**
   * Without a view the style is only stored, and onViewCreated applies it.
   */
  fun applyDefaultStyle(){
      style = "Default"
      if(view != null) {
        applyStyle()
      }
  }

  fun applyCorrectStyle(){
      style = "Correct"
      if(view != null) {
        applyStyle()
      }
  }

  fun applyIncorrectStyle(){
      style = "Incorrect"
      if(view != null) {
        applyStyle()
      }
  }

  fun applySelectedStyle(){
      style = "Selected"
      if(view != null) {
        applyStyle()
      }
  }


  /**
   * The layout is inflated without attaching it, and the fragment manager adds it to the
   * container.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.image_question_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // This restores a checked state that was set while no view existed.
    val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
    checkBox.isChecked = isChecked

    // The ratio is changed by copying the current constraints, editing only the image's dimension
    // ratio and applying them back to the same layout.
    val constraintSet = ConstraintSet()
    constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.imageConstraint))
    constraintSet.setDimensionRatio(R.id.image,aspectSize.width.toString()+":"+aspectSize.height.toString())
    constraintSet.applyTo(requireView().findViewById(R.id.imageConstraint))

    // Without an image reference the rest of the setup is skipped
    if(!this::imageURL.isInitialized){
      return
    }

    // The corner radius dimension is converted to whole pixels by truncation before it reaches
    // RoundedCorners.
    GlideApp.with(requireContext())
        .load(imageURL)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(resources.getDimension(R.dimen.image_corner_radius).toInt())))
        .into(requireView().findViewById<AppCompatImageView>(R.id.image))


    if(isCheckable){
      val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
      checkBox.visibility = View.VISIBLE
    }else{
      val checkBox = requireView().findViewById<CheckBox>(R.id.checkBox)
      checkBox.visibility = View.GONE
    }

    // This uses the checkbox found at the start of onViewCreated, so a disabled option starts with
    // a disabled checkbox.
    checkBox.isEnabled = isEnabled

    // A card tap is ignored while disabled or while the checkbox is hidden. Otherwise it flips the
    // checkbox and stores the result. callOnClick then runs the checkbox's own listener, so the
    // style change and the callback match a direct tap on the checkbox.
    requireView().findViewById<LinearLayout>(R.id.imageQuestionFragmentLayout).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(v: View) {
            if (isEnabled == false) return
            if (requireView().findViewById<CheckBox>(R.id.checkBox).visibility == View.VISIBLE) {
              requireView().findViewById<CheckBox>(R.id.checkBox).isChecked =
                  !requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
              isChecked = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
              requireView().findViewById<CheckBox>(R.id.checkBox).callOnClick()
            }
          }
        })

    // isChecked is updated before the enabled check. While disabled the state is still recorded,
    // but the style and the callback are skipped.
    requireView().findViewById<CheckBox>(R.id.checkBox).setOnClickListener(
        object : View.OnClickListener {
          override fun onClick(v: View?) {
            isChecked = requireView().findViewById<CheckBox>(R.id.checkBox).isChecked
            if (isEnabled == false) return
            if (requireView().findViewById<CheckBox>(R.id.checkBox).isChecked) applySelectedStyle()
            else applyDefaultStyle()
            if (onClickListener != null) {
              onClickListener?.onClick(
                  requireView().findViewById<CheckBox>(R.id.checkBox).isChecked,
                  position
              )
            }
          }
        })

    // These run last so that a style or mark chosen before the view existed, together with the
    // isEnabled filter, is drawn on the finished view.
    applyStyle()
    markStyle()

  }

  /**
   * Implementations receive the option's new checked state and the position given to newInstance.
   */
  abstract class OnClickListener {
    abstract fun onClick(isChecked:Boolean,position:Int)
  }
}
