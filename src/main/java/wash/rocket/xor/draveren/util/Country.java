package wash.rocket.xor.draveren.util;

/**
 * Данные о стране и номере телефона.
 */
public class Country {
	/**
	 * Every field starts as an empty string, so a new Country never holds null.
	 */
	public String mCountryName = "";
	public String mCountryIso = "";
	public String mDialPrefix = "";
	public String mPhoneNumber = "";
}
