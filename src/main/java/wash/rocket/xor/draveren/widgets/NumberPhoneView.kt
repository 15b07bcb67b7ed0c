/*
 * Builds the country list once, when the view is constructed, from libphonenumber's calling codes.
 * It fills the country spinner with each name and dial prefix and preselects Russia. countryCode
 * maps the spinner's position back through that same list, so the list and the spinner items must
 * stay in the same order. The number itself is read, set and marked with an error directly on the
 * inflated EditText.
 */
package wash.rocket.xor.draveren.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.Locale
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.draveren.util.Country

/**
 * Phone number input: a country, shown with its dial prefix, and the number typed after it.
 */
class NumberPhoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Kept in the same order as the spinner's items, so list index i is spinner position i.
     */
    private val countries: List<Country>

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_number_phone, this)
        val phoneNumberUtil = PhoneNumberUtil.createInstance(context)
        val russian = Locale("ru")
        // Calling codes of no country (e.g. +800) have no region among the supported ones.
        val regions = phoneNumberUtil.supportedRegions
        // Gives one entry per region, so a calling code that several regions share gives several
        // entries with the same prefix.
        countries = phoneNumberUtil.supportedCallingCodes.flatMap { callingCode ->
            phoneNumberUtil.getRegionCodesForCountryCode(callingCode).filter { it in regions }
                .map { region ->
                    Country().apply {
                        mCountryIso = region
                        // Names are always in Russian, whatever the device locale, and they set
                        // the sort order below.
                        mCountryName = Locale("", region).getDisplayCountry(russian)
                        mDialPrefix = "+$callingCode"
                    }
                }
        }.sortedBy { it.mCountryName }
        val spinner = findViewById<Spinner>(R.id.countrySpinner)
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
            countries.map { "${it.mCountryName} ${it.mDialPrefix}" })
        // Picks the position of the "RU" entry in the sorted list.
        spinner.setSelection(countries.indexOfFirst { it.mCountryIso == DEFAULT_COUNTRY_ISO })
    }

    /**
     * ISO region of the chosen country, e.g. "RU".
     */
    val countryCode: String
        get() = countries[findViewById<Spinner>(R.id.countrySpinner).selectedItemPosition].mCountryIso

    /**
     * The digits as typed, without the dial prefix of the chosen country.
     */
    val phone: String
        get() = findViewById<EditText>(R.id.numberPhoneEditText).text.toString()

    fun setText(phone: String?) {
        findViewById<EditText>(R.id.numberPhoneEditText).setText(phone)
    }

    fun showError(message: String) {
        findViewById<EditText>(R.id.numberPhoneEditText).error = message
    }

    companion object {
        private const val DEFAULT_COUNTRY_ISO = "RU"
    }
}
