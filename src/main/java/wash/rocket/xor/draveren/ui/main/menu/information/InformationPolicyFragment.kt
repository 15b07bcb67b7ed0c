/*
 * Renders a bundled HTML string resource in the shared information layout and puts the privacy
 * label on the host's toolbar.
 */
package wash.rocket.xor.draveren.ui.main.menu.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.ui.BaseFragment

/**
 * Shows the privacy policy bundled with the app.
 */
class InformationPolicyFragment : BaseFragment() {

    override fun getTitleRes(): Int = R.string.login_label_privacy

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set when the view is made, so the title comes back each time the fragment is shown
        // again.
        activityTitle = getTitle(requireContext())
        // The resource text is parsed as HTML, so its tags turn into styled spans.
        view.findViewById<TextView>(R.id.informationTextView).text =
            HtmlCompat.fromHtml(getString(R.string.information_policy_html), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
