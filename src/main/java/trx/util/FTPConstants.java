package trx.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 *
 * Constants that define FTP-related status codes.
 *
 */
public class FTPConstants {
	public static int CONNECT_LOGIN_SUCCESS = 230;
	public static int CONNECT_LOGIN_FAIL = 530;
	public static int CHANGE_DIR_SUCCESS = 250;
	public static int CHANGE_DIR_FAIL = 550;
	public static int FILE_GET_SUCCESS = 226;
	public static int FILE_GET_FAIL = 550;
	public static int FILE_GET_INTERUPTED = -1;


	/**
	 * Returns the names of the files in a directory of an FTP host (anonymous login).
	 */
	public static Vector getFileList(String host_name, String remote_directory) throws Exception {
		Vector file_list = new Vector();
		FTPClient ftp = connect(host_name, remote_directory);
		try {
			FTPFile[] files = ftp.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					file_list.add(files[i].getName());
				}
			}
		} finally {
			ftp.disconnect();
		}
		return file_list;
	}

	/**
	 * Downloads a file of a directory of an FTP host (anonymous login) into a local directory
	 * and returns the local file.
	 */
	public static File getFile(String host_name, String remote_directory, String filename, String local_directory) throws Exception {
		File temp_file = new File(local_directory, filename);
		FTPClient ftp = connect(host_name, remote_directory);
		OutputStream out = new FileOutputStream(temp_file);
		try {
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.retrieveFile(filename, out);
			if (ftp.getReplyCode() != FILE_GET_SUCCESS) {
				out.close();
				temp_file.delete();
				throw new Exception("Unable to get " + filename + " from " + host_name + ": " + ftp.getReplyString());
			}
		} finally {
			out.close();
			ftp.disconnect();
		}
		return temp_file;
	}

	// logs in anonymously and changes to the remote directory
	private static FTPClient connect(String host_name, String remote_directory) throws Exception {
		FTPClient ftp = new FTPClient();
		ftp.connect(host_name);
		ftp.login("anonymous", "trx@" + host_name);
		if (ftp.getReplyCode() != CONNECT_LOGIN_SUCCESS) {
			ftp.disconnect();
			throw new Exception("Unable to log in to " + host_name + ": " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
		ftp.changeWorkingDirectory(remote_directory);
		if (ftp.getReplyCode() != CHANGE_DIR_SUCCESS) {
			ftp.disconnect();
			throw new Exception("Unable to change to " + remote_directory + " on " + host_name + ": " + ftp.getReplyString());
		}
		return ftp;
	}

}
