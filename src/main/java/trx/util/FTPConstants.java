package trx.util;

import java.io.File;
import java.util.Vector;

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


	// Not implemented: always returns an empty list
	public static Vector getFileList(String host_name, String remote_directory) throws Exception {
		Vector file_list = new Vector();
		return file_list;
	}

	// Not implemented: always returns null
	public static File getFile(String host_name, String remote_directory, String filename, String local_directory) throws Exception {
		File temp_file = null;
		return temp_file;
	}

}
