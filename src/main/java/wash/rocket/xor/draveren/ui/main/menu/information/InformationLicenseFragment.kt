/*
 * Displays the stored information text as HTML in the shared information layout and sets the
 * host's title to the license label.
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
 * Shows the license text the server sent with the mobile info, or the bundled placeholder.
 */
class InformationLicenseFragment : BaseFragment() {

    override fun getTitleRes(): Int = R.string.login_label_license

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activityTitle writes to the host activity, so it is set here, once the fragment is
        // attached and its view exists.
        activityTitle = getTitle(requireContext())
        // Legacy mode parses the stored text as HTML, so any tags in it become styling rather than
        // visible markup.
        view.findViewById<TextView>(R.id.informationTextView).text =
            HtmlCompat.fromHtml(preferences.information, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
