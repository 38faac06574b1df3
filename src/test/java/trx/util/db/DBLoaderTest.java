/*
 * Loads an XML file into a table by transforming it with an XSL stylesheet whose output names the
 * table and its columns. The test then checks the row count, one loaded value, and that loading
 * the same rows again fails. Both files live in a per-test temporary folder.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text to a new file in the temporary folder and returns its path; TemporaryFolder
	 * deletes the file after the test.
	 */
	private String write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f.getPath();
	}

	@Test
	public void loadsNormalizedXmlAsRows() throws Exception {
		String xml = write("types.xml", "<catalog><type code='L1' name='Loaded one'/><type code='L2' name='Loaded two'/></catalog>");
		// The stylesheet turns each type element into one SQL_PARAMETER_TYPES element with one
		// child per column, so the two types become two rows.
		String xsl = write("types.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/catalog'><rows><xsl:for-each select='type'><SQL_PARAMETER_TYPES>"
				+ "<PARAMETER_TYPE_CODE><xsl:value-of select='@code'/></PARAMETER_TYPE_CODE>"
				+ "<DISPLAY_NAME><xsl:value-of select='@name'/></DISPLAY_NAME>"
				+ "</SQL_PARAMETER_TYPES></xsl:for-each></rows></xsl:template></xsl:stylesheet>");
		// Clears rows whose codes start with L so the first load does not clash with an earlier
		// run.
		new DBQuery("DELETE FROM sql_parameter_types WHERE parameter_type_code LIKE 'L%'", "default").execute();

		assertEquals(2, new DBLoader().loadXML(xml, xsl));
		DBQuery q = new DBQuery("SELECT display_name FROM sql_parameter_types WHERE parameter_type_code = 'L2'", "default");
		q.execute();
		assertTrue(q.next());
		assertEquals("Loaded two", q.getString(1));
		q.close();

		try {
			// The second load inserts the same codes again and must raise XmlLoadException.
			new DBLoader("default").loadXML(xml, xsl);
			fail("a duplicate key is a load error");
		} catch (XmlLoadException e) {
		}
	}
}
