/*
 * Bottom sheet announcing a reached level and its coin reward. Both values are kept in the
 * fragment arguments, so a recreated sheet shows them again. setupDialog formats them into the
 * level and coin texts and wires the close button.
 */
package wta.com.picatrebax.bottom_sheet

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import wta.com.picatrebax.R

class LevelBottomSheet() : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Read from the arguments on each access; a missing key reads as 0.
     */
    private val level: Int get() = requireArguments().getInt("level")
    private val reward: Int get() = requireArguments().getInt("reward")

    constructor(level: Int, reward: Int) : this() {
        arguments = bundleOf("level" to level, "reward" to reward)
    }

    private val contentView: View by lazy {
        View.inflate(context, R.layout.level_sheet, null)
    }
    private val levelText: TextView by lazy {
        contentView.findViewById<TextView>(R.id.levelText)
    }
    private val rewardText: TextView by lazy {
        // The reward is shown in the view whose id is coinText, under the name rewardText.
        contentView.findViewById<TextView>(R.id.coinText)
    }
    private val closeBtn: Button by lazy {
        contentView.findViewById<Button>(R.id.closeButton)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setContentView(contentView)
        // For example, level 4 and reward 50 fill the format arguments of reached_level and
        // artcoins.
        levelText.text = getString(R.string.reached_level, level)
        rewardText.text = getString(R.string.artcoins, reward)
        closeBtn.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.closeButton -> {
                dismiss()
            }
        }
    }

}
