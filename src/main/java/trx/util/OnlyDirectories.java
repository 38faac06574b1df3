package trx.util;

import java.io.File;
import java.io.FilenameFilter;

/*******************************************************************************
 * 
 * This is a FilenameFilter which filters out all but directory names.
 * 
 *******************************************************************************/
class OnlyDirectories implements FilenameFilter {

/**
 * Method required to implement the FilnameFilter interface.
 * 
 * @param f
 *            the directory in which the entry was found.
 * @param s
 *            the name of the entry to be tested by the filter.
 * @return a boolean value of the filter test.
 */
public boolean accept(File f, String s) {

	if (new File(f, s).isDirectory()) {
		return true;
	} else {
		return false;
	}

}

}
