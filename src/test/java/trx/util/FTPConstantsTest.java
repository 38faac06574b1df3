/*
 * Runs FTPConstants against an in-process fake FTP server that holds a small file tree, checking
 * the directory listing, the download to a local folder and the errors for a missing file or
 * directory. The server is built and started before each test and stopped after it, so every test
 * sees the same fresh tree.
 */
package trx.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public class FTPConstantsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FakeFtpServer server;

	@Before
	public void start() {
		server = new FakeFtpServer();
		// The calls under test take only a host name, so the fake server listens on the standard
		// FTP control port 21, which must be free when the tests run.
		server.setServerControlPort(21);
		// Login must succeed as anonymous with no password, with "/" as the home directory.
		UserAccount anonymous = new UserAccount("anonymous", null, "/");
		anonymous.setPasswordRequiredForLogin(false);
		server.addUserAccount(anonymous);
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		// The archive subdirectory sits beside the two files, yet the expected listing names only
		// the files, so directories are left out of the list.
		files.add(new DirectoryEntry("/reports/archive"));
		files.add(new FileEntry("/reports/fax.csv", "a,b\n1,2\n"));
		files.add(new FileEntry("/reports/mail.txt", "failed"));
		server.setFileSystem(files);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsAndDownloadsFilesAnonymously() throws Exception {
		// The names are copied into a TreeSet so the check does not depend on the server's listing
		// order.
		assertEquals("[fax.csv, mail.txt]", new java.util.TreeSet(FTPConstants.getFileList("localhost", "/reports")).toString());
		File local = FTPConstants.getFile("localhost", "/reports", "fax.csv", tmp.getRoot().getPath());
		assertEquals(new File(tmp.getRoot(), "fax.csv"), local);
		assertEquals("a,b\n1,2\n", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		try {
			FTPConstants.getFile("localhost", "/reports", "none.csv", tmp.getRoot().getPath());
			fail("a missing file is an error");
		} catch (Exception e) {
		}
		// A failed download must not leave a local file behind.
		assertFalse(new File(tmp.getRoot(), "none.csv").exists());
		try {
			FTPConstants.getFileList("localhost", "/nosuch");
			fail("a missing directory is an error");
		} catch (Exception e) {
		}
	}
}
