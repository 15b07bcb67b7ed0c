/*
 * Finds the first or last fragment held by a FragmentManager and can narrow the last one to a
 * requested type, returning null whenever the back stack holds no entries.
 */
package wash.rocket.xor.draveren.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.getFirstFragment(): Fragment? {
    return if (backStackEntryCount > 0) fragments.first() else null
}

fun FragmentManager.getLastFragment(): Fragment? {
    return if (backStackEntryCount > 0) fragments.last() else null
}

inline fun <reified T: Fragment> FragmentManager.getLastFragmentByClass(): T? {
    val fragment = getLastFragment()
    if (fragment is T) {
        return fragment
    }
    return null
}
