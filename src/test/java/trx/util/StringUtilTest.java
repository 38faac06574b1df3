/*
 * Checks StringUtil's helpers for substrings, name parts, escaping, replacing, encryption and
 * phone numbers. Survey names are tilde-separated elements: a leading element, the container id,
 * question id, occurrence and loop instance, then parameters.
 */
package trx.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void substringsAndSurveyNameParts() {
		assertEquals("Sur", StringUtil.leftString("Survey", 3));
		assertEquals("vey", StringUtil.rightString("Survey", 3));
		// The start position is zero-based: position 2 of "Survey" is "r", and three characters
		// are taken from there.
		assertEquals("rve", StringUtil.midString("Survey", 2, 3));
		String name = "R~QC7~Q12~2~1~P9";
		assertEquals("QC7", StringUtil.getQuestionContainerId(name));
		assertEquals("Q12", StringUtil.getQuestionId(name));
		assertEquals("2", StringUtil.getOccurrence(name));
		assertEquals("1", StringUtil.getLoopInstance(name));
		// Parameter 1 is the first element after the loop instance.
		assertEquals("P9", StringUtil.getParameter(name, 1));
		assertEquals("P9", StringUtil.getLastToken(name));
		// Keeps the first three elements together with their separators.
		assertEquals("R~QC7~Q12", StringUtil.getNamePart(name, 3));
		assertEquals("R~QC7~Q99~2~1~P9", StringUtil.replaceNameElement(name, 2, "Q99"));
		assertEquals("[a, b, c]", Arrays.asList(StringUtil.parseString("a|b|c", "|", true)).toString());
		// Two separators in a row give an empty element instead of being merged.
		assertEquals("[a, , c]", Arrays.asList(StringUtil.parseString("a~~c", "~")).toString());
	}

	@Test
	public void escapingAndReplacing() {
		assertEquals("Tom &amp; Jerry&apos;s", StringUtil.encodeXML("Tom & Jerry's"));
		assertEquals("a &lt; b", StringUtil.encodeXML("a < b"));
		assertEquals("bold", StringUtil.encodeXMLString("<b>bold</b>"));
		assertEquals("say \\\"hi\\\"", StringUtil.escapeDoubleQuotes("say \"hi\""));
		assertEquals("a-b-c", StringUtil.replace("a b c", " ", "-"));
		assertEquals("X, x, X", StringUtil.replaceCaseIndependent("a, x, A", "a", "X"));
		assertEquals("a1b1", StringUtil.RegExReplace("a22b333", "[0-9]+", "1"));
		// The replacement text is inserted as written, so its "$" is not read as a group reference
		// the way a plain regex replacement would read it.
		assertEquals("costs $5.00", StringUtil.RegExReplaceNew("costs %1%", StringUtil.REPLACE_SUB1, "$5.00"));
		assertEquals("onetwo", StringUtil.removeCRLF("one\r\ntwo"));
		assertTrue(StringUtil.checkAlpha("abc"));
		assertFalse(StringUtil.checkAlpha("123"));
		assertTrue(StringUtil.containsIgnoreCase("Hello World", "WORLD"));
	}

	@Test
	public void encryptRoundTripExpiryAndPhone() throws Exception {
		// On decryption the third argument decides expiry: 5 and 0 still decode at once, while -1
		// after a short wait gives null.
		String secret = StringUtil.enCrypt("ann@example.com", true, 0);
		assertFalse(secret.indexOf("ann") >= 0);
		assertEquals("ann@example.com", StringUtil.enCrypt(secret, false, 5));
		// The encrypted value carries the time it was made, read back in milliseconds.
		assertTrue(System.currentTimeMillis() - StringUtil.getRenderedTime(secret) < 60000);
		assertEquals("ann@example.com", StringUtil.enCrypt(secret, false, 0));
		Thread.sleep(10);
		assertNull(StringUtil.enCrypt(secret, false, -1));
		// formatPhone ends its result with a space, shown by appending "x9"; a five-digit input
		// comes back unchanged.
		assertEquals("(215) 555-1234 x9", StringUtil.formatPhone("215.555.1234") + "x9");
		assertEquals("12345", StringUtil.formatPhone("12345"));
	}
}
