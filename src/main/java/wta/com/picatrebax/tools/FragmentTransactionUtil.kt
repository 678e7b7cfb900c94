/*
 * Swaps fragments inside a container view, either with no animation or with a horizontal slide in
 * one direction. Each method replaces whatever fragment occupies the container and commits, which
 * schedules the change rather than applying it before returning.
 */
package wta.com.picatrebax.tools

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import wta.com.picatrebax.R

class FragmentTransactionUtil {
    fun showFragment(fragment: Fragment, fragmentManager: FragmentManager, containerId: Int){
        val transaction = fragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        transaction.replace(containerId, fragment)
        transaction.commit()
    }

    fun swipeRight(fragment: Fragment, fragmentManager: FragmentManager, containerId: Int){
        val transaction = fragmentManager.beginTransaction()
        // The new fragment slides in from the right while the old one leaves to the left;
        // swipeLeft mirrors this.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        transaction.replace(containerId, fragment)
        transaction.commit()
    }

    fun swipeLeft(fragment: Fragment, fragmentManager: FragmentManager, containerId: Int){
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        transaction.replace(containerId, fragment)
        transaction.commit()
    }
}
