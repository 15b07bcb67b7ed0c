/*
 * Extends FragmentStatePagerAdapter so callers can reach the fragment live at each page position,
 * added in instantiateItem and dropped in destroyItem.
 */
package wash.rocket.xor.draveren.ui.main.washes.details.times

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class CachingFragmentStatePagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    /**
     * Holds only positions instantiated and not yet destroyed; getRegisteredFragments returns this
     * array itself.
     */
    private val registeredFragments = SparseArray<Fragment>()

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    fun getRegisteredFragments() = registeredFragments
}
