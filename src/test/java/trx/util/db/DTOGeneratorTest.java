/*
 * Runs the DTOGenerator command line against SQL_PARAMETER_TYPES and captures what it prints. It
 * checks the usage message, the fields and key of the generated source, that the source compiles,
 * and that a second run will not overwrite the file.
 */
package trx.util.db;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DTOGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out for an in-memory stream while main runs and restores it in finally, even
	 * when main throws.
	 */
	private static String run(String[] args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out));
		try {
			DTOGenerator.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void generatesACompilableDtoOfATable() throws Exception {
		// Too few arguments print the usage text instead of generating.
		assertTrue(run(new String[] {"SQL_PARAMETER_TYPES"}).indexOf("USAGE: runDTOGen") >= 0);

		String[] args = {"SQL_PARAMETER_TYPES", "jsmith", "trx.dto", tmp.getRoot().getPath(), "trx", "trx", "TRX"};
		assertTrue(run(args).indexOf("has been created") >= 0);
		// The file is named after the table in mixed case; the assertions expect String, Integer
		// and Character fields and the primary key array.
		File dto = new File(tmp.getRoot(), "Sql_Parameter_Types.java");
		String source = new String(java.nio.file.Files.readAllBytes(dto.toPath()), "UTF-8");
		assertTrue(source.indexOf("public String parameter_type_code;") >= 0);
		assertTrue(source.indexOf("public Integer max_value;") >= 0);
		assertTrue(source.indexOf("public Character required_flag;") >= 0);
		assertTrue(source.indexOf("primary_key = {\"parameter_type_code\"}") >= 0);
		// Compiles the generated file against the test class path; a result of 0 means it
		// compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", tmp.getRoot().getPath(),
				"-cp", System.getProperty("surefire.test.class.path"), dto.getPath()));

		// Running again with the same output directory reports that the file already exists.
		assertTrue(run(args).indexOf("already exists") >= 0);
	}
}
