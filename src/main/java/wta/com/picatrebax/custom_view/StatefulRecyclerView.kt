package wta.com.picatrebax.custom_view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

private const val SUPER_STATE = "super_state"
private const val LAYOUT_STATE = "layout_state"

/**
 * A list that keeps its layout manager state (scroll position) when the layout manager or adapter
 * is replaced, and restores it into the layout manager set after the view state was restored.
 */
class StatefulRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * Layout state still waiting to be applied; null when nothing is pending.
     */
    private var layoutState: Parcelable? = null

    override fun setLayoutManager(layout: LayoutManager?) {
        // A pending state is kept over the current manager's, so a restored position isn't
        // replaced by that of a fresh, empty manager.
        layoutState = layoutState ?: layoutManager?.onSaveInstanceState()
        super.setLayoutManager(layout)
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        layoutState = layoutState ?: layoutManager?.onSaveInstanceState()
        super.setAdapter(adapter)
        // The state is applied only once an adapter is set, then dropped so it is used once.
        layoutState?.let { layoutManager?.onRestoreInstanceState(it) }
        layoutState = null
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(SUPER_STATE, super.onSaveInstanceState())
        // An unapplied pending state is saved instead of the manager's, so it survives a second
        // save before any adapter is set.
        putParcelable(LAYOUT_STATE, layoutState ?: layoutManager?.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // The bundle needs this class loader to unparcel the layout manager's state class.
            state.classLoader = javaClass.classLoader
            layoutState = state.getParcelable(LAYOUT_STATE)
            super.onRestoreInstanceState(state.getParcelable(SUPER_STATE))
        } else {
            // A state that is not this view's Bundle goes to super unchanged.
            super.onRestoreInstanceState(state)
        }
    }
}
