/*
 * Binds Country items to platform spinner rows, labelling each with a flag emoji and name. Both
 * getView and getDropDownView go through createView, which reuses a recycled row or inflates the
 * platform drop-down item layout, then fills its text1 view.
 */
package de.belvezo.messenger.verify

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import de.belvezo.messenger.R
import java.util.Locale

class CountryAdapter(context: Context, countries: List<Country>) :
    ArrayAdapter<Country>(context, 0, countries) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createView(position, convertView, parent, true)
    }

    private fun createView(position: Int, convertView: View?, parent: ViewGroup, isDropDown: Boolean = false): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
        }

        val country = getItem(position)
        val text = view!!.findViewById<TextView>(android.R.id.text1)
        if (country != null) {
            val name = context.getString(R.string.country_with_flag, getFlagEmoji(country.code), country.name)
            // Only the open list adds the dial code. With dial code 49 the name gets " (+49)"
            // appended, while the closed spinner shows the name alone.
            text.text = if (isDropDown) "$name (${country.dialCodeString})" else name
        }

        return view
    }

    /**
     * Compute emoji flag from country code by mapping each letter to its regional indicator symbol.
     */
    fun getFlagEmoji(countryCode: String): String {
        // With "de", uppercase gives "DE". 'D' is 0x44, so 0x44 - 0x41 + 0x1F1E6 = 0x1F1E9, and
        // the two indicator symbols render together as one flag.
        return countryCode.uppercase(Locale.ROOT)
            .map { String(Character.toChars(it.code - 0x41 + 0x1F1E6)) }
            .joinToString("")
    }
}
