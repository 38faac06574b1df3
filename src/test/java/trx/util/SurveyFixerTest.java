/*
 * Writes a small survey book as XML, runs SurveyFixer.RepairBook on it and reads the file back,
 * checking that a page repeated with the same id and number is removed while pages that share only
 * a number stay.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SurveyFixerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one page element with a single response that names a question container and its
	 * question.
	 */
	private static String page(String id, String no, String container) {
		return "<page id='" + id + "' pageno='" + no + "'><response questioncontainer.id='" + container
				+ "' questioncontainer.question_id='Q" + container + "'/></page>";
	}

	@Test
	public void removesOnlyTheDuplicatePage() throws Exception {
		File book = tmp.newFile("book.xml");
		FileWriter w = new FileWriter(book);
		// p2 appears twice with the same content; p3 shares page number 2 but has its own id and
		// must be kept.
		w.write("<book>" + page("p1", "1", "c1") + page("p2", "2", "c2") + page("p2", "2", "c2") + page("p3", "2", "c3") + "</book>");
		w.close();
		// RepairBook writes the result back to the same file and returns true; a missing file
		// gives false.
		assertTrue(new SurveyFixer().RepairBook(book.getPath()));
		List pages = new SAXBuilder().build(book).getRootElement().getChildren("page");
		assertEquals(3, pages.size());
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < pages.size(); i++) {
			ids.append(((Element) pages.get(i)).getAttributeValue("id"));
		}
		assertEquals("p1p2p3", ids.toString());
		assertFalse(new SurveyFixer().RepairBook(new File(tmp.getRoot(), "none.xml").getPath()));
	}
}
