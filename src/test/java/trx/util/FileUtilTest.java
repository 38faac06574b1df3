/*
 * Covers FileUtil's file operations inside a temporary folder: recursive directory copy, single
 * file copy, parsing of names and extensions, creation of nested directories and existence checks.
 * The copy methods report success with an empty string and failure with a non-empty message
 * instead of throwing.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void copiesTreesAndFiles() throws Exception {
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		write(new File(src, "a.txt"), "A");
		write(new File(src, "sub/b.txt"), "B");
		File dst = new File(tmp.getRoot(), "dst");
		dst.mkdir();
		// The source folder itself is copied, so its contents land under dst/src, and it is the
		// only directory created directly in dst.
		assertEquals("", FileUtil.copyDirectoryAndSubDirectories(src, dst));
		assertTrue(new File(dst, "src/sub/b.txt").exists());
		assertEquals("[src]", Arrays.toString(dst.list(new OnlyDirectories())));

		File into = tmp.newFolder("into");
		assertEquals("", FileUtil.copyFile(new File(src, "a.txt"), into));
		assertEquals(1, new File(into, "a.txt").length());
		assertFalse(FileUtil.copyFile(new File(src, "none.txt"), into).equals(""));
	}

	@Test
	public void namesExistenceAndNestedDirectories() {
		// getFileName drops both the directory path and the extension; getFileTypeExtension keeps
		// only the text after the last dot, so "report.final.txt" gives "txt".
		assertEquals("report", FileUtil.getFileName("/data/out/report.txt"));
		assertEquals("report", FileUtil.getFileName("report.txt"));
		assertEquals("txt", FileUtil.getFileTypeExtension("report.final.txt"));
		String root = tmp.getRoot().getPath();
		ArrayList parts = new ArrayList(Arrays.asList(new String[] {"2026", "12", "10"}));
		// The base path carries its trailing separator; the parts become nested folders in list
		// order, and the deepest one is returned.
		File made = FileUtil.createSubDirectories(root + "/", parts);
		assertTrue(made.isDirectory());
		assertEquals(new File(root, "2026/12/10"), made);
		assertTrue(FileUtil.doesFileExist(root + "/2026/", "12"));
		// The three-argument form checks for a name plus an extension, and no report.txt exists in
		// the root.
		assertFalse(FileUtil.doesFileExist(root, "report", "txt"));
	}
}
