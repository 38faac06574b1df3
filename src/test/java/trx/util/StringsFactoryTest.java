/*
 * Reads the bundled strings by key, language and country, checking the fallbacks and the handling
 * of markup.
 */
package trx.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class StringsFactoryTest {

	@Test
	public void givesTheShippedStringsByNameAndLocale() {
		StringsFactory strings = new StringsFactory();
		assertEquals("Welcome", strings.getString("welcome"));
		// The US entry overrides the English one, while plain English falls back to the default
		// text.
		assertEquals("Welcome to TRX", strings.getString("welcome", Locale.US));
		assertEquals("Welcome", strings.getString("welcome", Locale.ENGLISH));
		assertEquals("Bienvenue", strings.getStringLang("welcome", "fr"));
		// A missing key gives an empty string, or the given default in the two-argument form.
		assertEquals("", strings.getString("nosuch", "en", "US"));
		assertEquals("fallback", strings.getString("nosuch", "fallback"));
		assertEquals("[Monday, Tuesday, Wednesday, Thursday, Friday]",
				Arrays.toString(strings.getStringArray("weekdays", "en", "US")));
		assertEquals("<b>Required</b> field", strings.getString("required", "en", "US"));
		// Built with false, the factory returns the bracket markup, while the default instance
		// turns it into HTML tags.
		assertEquals("[b]Required[/b] field", new StringsFactory("strings.xml", false).getString("required", "en", "US"));
	}
}
