/*
 * Checks the HTML builders and escaping helpers: each tag builder writes its attributes in a fixed
 * order with a space before the closing bracket, and encoding followed by either decoder gives
 * back the original text.
 */
package trx.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class HtmlUtilTest {

	@Test
	public void buildsTagsWithSeparateAttributes() {
		assertTrue(HtmlUtil.getExtStyleTag("stylesheet", "text/css", "site.css").startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"site.css\""));
		assertTrue(HtmlUtil.getImgHtml("logo.gif", "Logo").startsWith("<img src=\"logo.gif\" alt=\"Logo\""));
		assertEquals("<table id=\"grid\" border=\"1\" width=\"100%\" >", HtmlUtil.getOpenTableTag("grid", "1", "100%"));
		assertEquals("<select id=\"pick\" name=\"p\" size=\"3\" multiple=\"true\" STYLE=\"width: 80px\" >",
				HtmlUtil.getSelectOpenTag("pick", "p", 3, 80, null, true));
		assertEquals("<a href=\"/x?a=1\" >Go</a>", HtmlUtil.getAnchorHtml("/x?a=1", "Go").trim());
	}

	@Test
	public void escapesAndRestoresText() {
		String text = "<b class=\"x\">Tom & Jerry</b>";
		String encoded = HtmlUtil.encode(text);
		assertEquals("&lt;b class=&quot;x&quot;&gt;Tom &amp; Jerry&lt;/b&gt;", encoded);
		assertEquals(text, HtmlUtil.decodeAll(encoded));
		assertEquals(text, HtmlUtil.mydecodeAll(encoded));
		// TrxHTMLUtil writes a quote as the numeric entity, where encode uses the named one.
		assertEquals("say &#34;hi&#34;", TrxHTMLUtil.replaceDoubleQuotes("say \"hi\""));
	}
}
