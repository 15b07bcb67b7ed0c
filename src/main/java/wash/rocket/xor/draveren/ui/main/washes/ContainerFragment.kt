/*
 * Hosts one child screen in its contentContainer, chosen by the TypeFragment that newInstance
 * stores in the arguments. The child is built and added once per instance when the first view is
 * created. The activity toolbar title and up button are then kept in step with the child back
 * stack, through onStart and a back-stack listener. Back presses go first to the shown child, then
 * pop the child back stack, and only then reach the base class. Location updates are passed on to
 * the root child and to the child currently shown.
 */
package wash.rocket.xor.draveren.ui.main.washes

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.ui.BaseFragment
import wash.rocket.xor.draveren.ui.main.history.HistoryFragment
import wash.rocket.xor.draveren.ui.main.profile.ProfileFragment
import wash.rocket.xor.draveren.util.getLastFragment

class ContainerFragment @Deprecated("Use newInstance()") constructor() : BaseFragment() {

    /**
     * Root child built from the argument type; it stays the title fallback and location target
     * even when other children have been pushed over it.
     */
    private var fragment: BaseFragment? = null
    /**
     * Guards initFragment so that later view creations of the same instance do not build and add a
     * second root child.
     */
    private var isFirstStarted = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so onOptionsItemSelected receives the toolbar home click that drives back
        // navigation.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_washes_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFragment()
        initListeners()
    }

    override fun onStart() {
        super.onStart()
        updateToolbar()
    }

    private fun getFragmentByType(typeFragment: TypeFragment): BaseFragment {
        return when (typeFragment) {
            TypeFragment.WASHES -> NearestWashServicesFragment.newInstance()
            TypeFragment.PROFILE -> ProfileFragment()
            TypeFragment.HISTORY -> HistoryFragment()
        }
    }

    private fun initFragment() {
        if (isFirstStarted) {
            // Throws if the instance was created without newInstance, because arguments is then
            // null.
            val typeFragment = arguments!!.getSerializable(KEY_TYPE_FRAGMENT) as TypeFragment
            fragment = getFragmentByType(typeFragment)

            changeContentFragment(fragment!!, true)

            isFirstStarted = false
        }
    }

    /**
     * Added with each view and removed with it, as this instance can outlive its view.
     */
    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            updateToolbar()
        }
    }

    private fun initListeners() {
        childFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    override fun onDestroyView() {
        childFragmentManager.removeOnBackStackChangedListener(backStackListener)
        super.onDestroyView()
    }

    override fun getTitle(context: Context): String {
        // Title is taken from the last child in the child manager, then from the root child, then
        // falls back to an empty string.
        return (childFragmentManager.getLastFragment() as? BaseFragment)?.getTitle(context)
            ?: fragment?.getTitle(context)
            ?: ""
    }

    private fun updateToolbar() {
        activityTitle = getTitle(context!!)
        // With a back stack count of 0 the up arrow is hidden; any pushed entry shows it.
        setBackButton(childFragmentManager.backStackEntryCount > 0)
    }

    private fun setBackButton(backToolbarButton: Boolean) {
        val activity = activity
        if (activity is AppCompatActivity) {
            val supportActionBar = activity.supportActionBar
            supportActionBar?.setDisplayHomeAsUpEnabled(backToolbarButton)
        }
    }

    private fun changeContentFragment(fragment: Fragment, replace: Boolean) {
        // Returns early for an already added fragment, so the same child is never added twice.
        if (fragment.isAdded) {
            return
        }
        val transaction = childFragmentManager.beginTransaction()
        if (replace) {
            // commitAllowingStateLoss lets this run even after state was saved, at the cost of the
            // change possibly being lost on restore.
            transaction.replace(view!!.findViewById<FrameLayout>(R.id.contentContainer).id, fragment).commitAllowingStateLoss()
        } else {
            // Attach mode detaches whatever fragment occupies the container before attaching the
            // given one.
            val curFragment = childFragmentManager.findFragmentById(view!!.findViewById<FrameLayout>(R.id.contentContainer).id)
            if (curFragment != null) {
                transaction.detach(curFragment)
            }
            transaction.attach(fragment).commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The result of onBackPress is ignored here; the base class still handles the item.
            onBackPress()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLocationUpdated(location: Location?) {
        super.onLocationUpdated(location)
        fragment?.onLocationUpdated(location)
        getCurrentFragment()?.onLocationUpdated(location)
    }

    override fun onBackPress(): Boolean {
        val currentFragment = getCurrentFragment()
        // A child that returns true consumes the press, so no back stack pop happens.
        if (currentFragment != null && currentFragment.onBackPress()) return true
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return super.onBackPress()
    }

    private fun getCurrentFragment(): BaseFragment? {
        val frameLayout = view!!.findViewById<FrameLayout>(R.id.contentContainer) ?: return null
        return childFragmentManager.findFragmentById(frameLayout.id) as? BaseFragment
    }

    enum class TypeFragment {
        WASHES, PROFILE, HISTORY
    }

    companion object {
        private val TAG = ContainerFragment::class.java.simpleName
        /**
         * Prefixing with the class name keeps the key distinct from other argument keys.
         */
        private val KEY_TYPE_FRAGMENT = "$TAG-KEY_TYPE_FRAGMENT"

        fun newInstance(typeFragment: TypeFragment): ContainerFragment {
            val fragment = ContainerFragment()

            val bundle = Bundle()
            bundle.putSerializable(KEY_TYPE_FRAGMENT, typeFragment)

            fragment.arguments = bundle

            return fragment
        }
    }
}
