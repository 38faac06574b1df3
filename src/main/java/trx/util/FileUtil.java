package trx.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class FileUtil {

  private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger( "trx.util.FileUtil");

  private static final int BLKSIZ = 8192;

  /**
   * Copies the source directory with all its files and sub-directories into the
   * destination directory. Returns the collected error messages, empty when all copies succeeded.
   */
  public static String copyDirectoryAndSubDirectories(File source, File destination){

    String overall_error_message = "";

    if(!source.exists() || !source.isDirectory()){
        log.error("Source Directory (" + source.getPath() + ") not found while trying to copy files." );
        return  "The source doesn't exists or is not a file.";
    }

    if(!destination.exists() || !destination.isDirectory()){
        log.error("Destination Directory (" + destination.getPath() + ") not found while trying to copy files." );
        return  "The destination doesn't exists or is not a directory.";
    }

    // Get the directory to create and then check to see if it exist
    String directory_path = destination.getPath() + File.separator + source.getName();
    File new_directory = new File(directory_path);
    File[] directories_in_destiniation = destination.listFiles(new OnlyDirectories());

    Arrays.sort(directories_in_destiniation);
    if ((Arrays.binarySearch(directories_in_destiniation,new_directory))<0) {
        new_directory.mkdir();
    }

    // List all the sub-files and directories contained in the source
    File[] source_files_and_directories = source.listFiles();

    // Put the files and directories in alphabetical order
    Arrays.sort(source_files_and_directories);

    // Call copy file or call copy directory with every file and
    // directories found on this level
    for (int i=0; i< source_files_and_directories.length;i++){
        File current_file_object = source_files_and_directories[i];
        String current_error_message = "";
        if (current_file_object.isDirectory()){
            current_error_message = copyDirectoryAndSubDirectories(current_file_object, new_directory);
        }else {
            current_error_message = copyFile(current_file_object, new_directory);
        }
        if (!current_error_message.equals("")) {
            log.error("Error Copying Directory Tree: " + current_error_message);
            overall_error_message += "\n\r" + current_error_message;
        }
    }
    return overall_error_message;
  }

  /**
   * copyFile  This method copies a single file into a destination           <br>
   *           directory.  The name of the file is the same at both          <br>
   *           places.                                                        <br>
   * @param  source File Path                                                 <br>
   * @param  destination Directory Path                                       <br>
   */
  public static String copyFile(File source, File destination){

        if (!source.exists() || !source.isFile()){
            log.error("Source File (" + source.getPath() + ") not found while trying to copy files." );
            return  "The source doesn't exists or is not a file.";
        }
        if (!destination.exists() || !destination.isDirectory()){
            log.error("Destination Directory (" + destination.getPath() + ") not found while trying to copy files." );
            return  "The destination doesn't exists or is not a directory.";
        }
        try {
          copyFile(source.getPath(),destination.getPath() + File.separator + source.getName());
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            log.error("File not found error while copying file: " + e.toString());
            return "File not found Exception. (Error copying file " + source.getPath() + " ) ";
        } catch (java.io.IOException e) {
            e.printStackTrace();
            log.error("IO Error while copying file: " + e.toString());
            return "IO Error while copying " + source.getPath() + " ";
        }
    return "";
  }

  public static String getFileName(String full_name){
      String file_name = full_name;
      String separator = FileUtil.getSeparator();

      // Remove a trailing period
      file_name = StringUtils.chomp(file_name, ".");

      // Keep only the part after the last separator
      if (file_name.indexOf(separator) > -1) file_name = StringUtils.substringAfterLast(file_name, separator);

      // Remove any leading or trailing slashes
      file_name = StringUtils.strip(file_name, separator);

      // Remove the file type extension
      file_name = StringUtils.substringBefore(file_name,".");

      return file_name;
  }


  public static String getFileTypeExtension(String file_name){
      String file_type_extension = "";

      file_type_extension = StringUtils.substringAfterLast(file_name,".");
      // Remove any leading or trailing periods of the file extension
      file_type_extension = StringUtils.strip(file_type_extension, ".");

     return file_type_extension;
  }


  public static String getSeparator(){
      String separator = "";
      if( System.getProperty("os.name").equals("Windows 2000")){
        separator = "\\";
      }else{
        separator = "/";
      }
      return separator;
  }

  public static boolean doesFileExist(String path_name, String file_name, String file_type){
      boolean file_exists = false;
      String separator = FileUtil.getSeparator();

      path_name = StringUtils.stripEnd(path_name,separator);
      file_name = StringUtils.strip(file_name,".");
      file_name = StringUtils.strip(file_name,separator);
      file_type = StringUtils.strip(file_type,".");

      file_exists = FileUtil.doesFileExist(path_name, file_name + "." + file_type);

      return file_exists;
  }

  public static boolean doesFileExist(String path_name, String file_name){
      boolean file_exists = false;
      String separator = FileUtil.getSeparator();

      // Remove any trailling slashes
      path_name = StringUtils.stripEnd(path_name,separator);

      // Remove any leading or trailing periods
      file_name = StringUtils.strip(file_name,".");

      // Remove any leading or trailing slashes
      file_name = StringUtils.strip(file_name,separator);

      File file = new File( path_name + separator + file_name );
      if (file.exists()){
          file_exists = true;
      }

      return file_exists;
  }

  public static boolean doesFileExist(String path_name, File file){
      boolean file_exists = false;

      file_exists = FileUtil.doesFileExist(path_name, file.getName());

      return file_exists;
  }

  /**
   * This method will create the sub directories if they don't already exits.
   * @param   root_directory  This set of directories will get the sub-directories
   *                          appended on.
   * @param   sub_directory_names  An ArrayList of the sub directories. The current
   *                                sub-directory gets appended onto the previous
   *                                sub-direcotries within the ArrayList.
   * @return   The last directory of the path, in the form of a File class.
   */

  public static File createSubDirectories(String root_directory, ArrayList sub_directory_names){
      String directory_work = StringUtils.chomp(root_directory, FileUtil.getSeparator());
      String current_directory = "";
      File current_file = new File(directory_work);

      Iterator it = sub_directory_names.iterator();
      while(it.hasNext()){
        current_directory = (String)it.next();

        directory_work = directory_work + FileUtil.getSeparator() + current_directory;
        current_file = new File(directory_work);

        if (!current_file.exists()) {
          current_file.mkdir();
        }
      }

      return current_file;
  }


  /**
   * Copies the file at path inFile to path outFile.
   * Works for text or binary files
   */
  private static void copyFile(String inFile, String outFile)
      throws FileNotFoundException, IOException {
    BufferedInputStream is = new BufferedInputStream(
        new FileInputStream(inFile));
    BufferedOutputStream os = new BufferedOutputStream(
        new FileOutputStream(outFile));
    copyFile(is, os, true);
  }

  /**
   * Copy a file with BufferedInputStream, BufferedOutputStream or any streams
   */
  private static void copyFile(InputStream is, OutputStream os, boolean close)
      throws IOException {
    int b;
    while ( (b = is.read()) != -1) {
      os.write(b);
    }
    is.close();
    os.flush();
    if (close) {
      os.close(); // nice to have, not always possible e.g. System.out
    }
  }

  /**
   * Copy a file with BufferedReader, BufferedWriter or any character streams
   * Works for text files
   */
  private static void copyFile(Reader is, Writer os, boolean close)
      throws IOException {
    int b;
    while ( (b = is.read()) != -1) {
      os.write(b);
    }
    is.close();
    if (close) {
      os.close(); // nice to have, not always possible e.g. System.out
    }
  }

  /**
   * Usage:   FileUtil.copyFile("Xin", pw, true);
   */
  private static void copyFile(String inName, PrintWriter pw, boolean close)
      throws FileNotFoundException, IOException {
    BufferedReader is = new BufferedReader(new FileReader(inName));
    copyFile(is, pw, close);
  }

  private static String readLine(String inName)
        throws FileNotFoundException, IOException {
    BufferedReader is = new BufferedReader(new FileReader(inName));
    String line = null;
    line = is.readLine();
    is.close();
    return line;
  }

  private void copyFileBuffered(String inName, String outName)
      throws FileNotFoundException, IOException {

    InputStream is = new FileInputStream(inName);
    OutputStream os = new FileOutputStream(outName);
    int count = 0;
    final byte[] b = new byte[BLKSIZ];
    // read a block and write it
    while ( (count = is.read(b)) != -1) {
      os.write(b, 0, count);
    }
    is.close();
    os.close();
  }

  /**
   * Convert a Reader to a String by reading until EOF.
   * @return String content of file
   * @throws IOException
   */
  private static String readerToString(Reader is) throws IOException {
    StringBuffer sb = new StringBuffer();
    char[] b = new char[BLKSIZ];
    int n;

    // Read a block. If it gets any chars, append them.
    while ( (n = is.read(b)) > 0) {
      sb.append(b, 0, n);
    }

    // Only construct the String object once, here.
    return sb.toString();
  }

  /**
   * Convert an InputStream to a String by reading until EOF.
   * Uses readerToString(Reader)
   */
  private static String inputStreamToString(InputStream is)
      throws IOException {
    return readerToString(new InputStreamReader(is));
  }

  /**
   * Open/create a file, writing a string to it
   */
  private static void stringToFile(String text, String fileName)
          throws IOException {
    BufferedWriter os = new BufferedWriter(new FileWriter(fileName));
    os.write(text);
    os.close();
  }

  private static BufferedReader openFile(String fileName) throws IOException {
    return new BufferedReader(new FileReader(fileName));
  }

}
