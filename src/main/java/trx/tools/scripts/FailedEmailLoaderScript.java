package trx.tools.scripts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

import trx.tools.load.DatabaseLoader;
import trx.tools.load.FailedEmailLoader;

public class FailedEmailLoaderScript {
    private static final Logger log = Logger.getLogger("trx.tools.scripts.FailedEmailLoaderScript");
    private static final String PROPERTY_FILE = "/FailedEmailLoader.properties";
    private static final String URL_KEY = "url";
    private static final String DRIVER_KEY = "driver";
    private static final String USER_KEY = "user";
    private static final String PASSWORD_KEY = "password";
    private static final String DIRECTORY_KEY = "dir";
    private static final String PROCESSED_DIR_KEY = "processed.dir";
    /**
     * Negative so that adding it to a calendar moves the date back seven days.
     */
    private static final int DELETE_AFTER_DAYS = -7;
    private static final Charset charset = Charset.forName("ISO-8859-1");
    private static final CharsetDecoder decoder = charset.newDecoder();
    /**
     * Used only in the two filter initializers below, during class initialization.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    /**
     * These dates are fixed when the class loads, so a run that crosses midnight still filters by
     * the date it started on.
     */
    private static final Calendar today = Calendar.getInstance();
    private static final Calendar lastWeek = getLastWeek();
    /**
     * An eight-digit yyyyMMdd prefix; a file name must start with it to be picked up.
     */
    private static final String TODAY_FILTER = formatter.format(today.getTime());
    /**
     * Matches only names starting with the date exactly seven days back, so each run removes that
     * one day's processed files.
     */
    private static final String LAST_WEEK_FILTER = formatter.format(lastWeek.getTime());
    private Properties properties = null;
    private Connection connection = null;
    private File[] files = null;
    
    /**
     * Main access method
     * 
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        FailedEmailLoaderScript script = new FailedEmailLoaderScript();
        try {
            // A path argument loads that one file and skips both the directory scan and the
            // deletion of old files.
            if (args.length > 0) {
                File file = new File(args[0]);
                script.execute(file);
            } else {
                script.execute();
            }
        } catch (Exception e) {
            // Every failure ends here and is only logged, so main returns normally either way.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Load a single file
     * 
     * @param file the file to load
     * @throws Exception
     */
    public void execute(File file) throws Exception {
        setProperties();
        log.debug(new StringBuilder("Looking for file: ").append(file.getAbsolutePath()).toString());
        connection = getConnection();
        try {
            loadFile(file);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        // Reached only if the load succeeded, so a file that failed stays where it was.
        cleanup(file);
    }

    /**
     * Access method to handle files in a given directory
     * 
     * @throws Exception
     */
    public void execute() throws Exception {
        setProperties();
        String dir = properties.getProperty(DIRECTORY_KEY);
        log.debug(new StringBuilder("Looking for files in: ").append(dir).toString());
        // Get the files in the given directory whose names begin with today's date
        files = getFiles(dir, TODAY_FILTER);
        // No connection is opened when there is nothing to load.
        if (files.length > 0) {
            connection = getConnection();
            try {
                // Process each file in the directory
                for (int i=0; i<files.length; i++) {
                    loadFile(files[i]);
                }
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
        } else {
            log.debug("No files were found");
        }
        // Runs with an empty list too, so old files are still deleted. If any load throws, this is
        // skipped and every file stays in place.
        cleanup();
    }
    
    /**
     * Create an instance of the DatabaseLoader for the current file
     * and call the load.
     * 
     * @param file the file to load
     * @throws Exception
     */
    private void loadFile(File file) throws Exception {
        String filename = file.getAbsolutePath();
        log.debug(new StringBuilder("Processing file: ").append(filename).toString());
        FileInputStream in = new FileInputStream(filename);
        FileChannel channel = in.getChannel();
        try {
            // The map size is an int, so files must be under 2 GB.
            int size = (int)channel.size();
            // Maps the whole file read-only from offset 0.
            MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            // Get the database loader
            DatabaseLoader loader = new FailedEmailLoader(mapped, file.getName());
            // Do preparation
            loader.prepare();
            // Load the data
            loader.load(connection);
        } finally {
            // closes the stream too
            channel.close();
        }
    }
    
    /**
     * Move the current processed file to the processed directory
     * 
     * @param file the file processed
     */
    private void cleanup(File file) {
        moveFile(properties.getProperty(PROCESSED_DIR_KEY), file);
    }
    
    /**
     * Delete last week's files from the processed directory and move the
     * current processed files to it
     */
    private void cleanup() {
        log.debug("Cleaning up: moving processed files; deleting old files");
        String oldDir = properties.getProperty(PROCESSED_DIR_KEY);
        File[] oldies = getFiles(oldDir, LAST_WEEK_FILTER);
        for (int i=0; i<oldies.length; i++) {
            deleteFile(oldies[i]);
        }
        for (int i=0; i<files.length; i++) {
            moveFile(oldDir, files[i]);
        }
    }
    
    private void deleteFile(File file) {
        boolean deleted = false;
        deleted = file.delete();
        if (!deleted) {
            log.error(new StringBuilder("Unable to delete file: ").append(file.getAbsolutePath()).toString());
        } else {
            log.debug(new StringBuilder("Successfully deleted file: ").append(file.getAbsolutePath()).toString());
        }
    }
    
    /**
     * Move the file to the given directory
     * 
     * @param path the directory to move the file to
     * @param file the file to move
     */
    private void moveFile(String path, File file) {
        boolean moved = false;
        String movedFilename = new StringBuffer(path).append(SystemUtils.FILE_SEPARATOR).append(file.getName()).toString();
        File movedFile = new File(movedFilename);
        // Move the file to the new directory
        moved = file.renameTo(movedFile);
        if (!moved) {
            log.error(new StringBuilder("Unable to move file: ").append(file.getAbsolutePath()).toString());
        } else {
            log.debug(new StringBuilder("Successfully moved file: ").append(file.getAbsolutePath()).toString());
        }
    }

    /**
     * Load the properties
     * 
     * @throws IOException
     */
    private void setProperties() throws IOException {
        properties = new Properties();
        // The leading slash resolves from the classpath root. A missing resource gives a null
        // stream, which Properties.load rejects with a NullPointerException.
        properties.load(getClass().getResourceAsStream(PROPERTY_FILE));
    }

    /**
     * Create the database connection
     * 
     * @return the database connection
     * @throws Exception
     */
    private Connection getConnection() throws Exception {
        Connection connection = null;
        String url = properties.getProperty(URL_KEY);
        String driver = properties.getProperty(DRIVER_KEY);
        // Loading the class lets the driver register itself with DriverManager before the
        // connection is requested.
        Driver d = (Driver)Class.forName(driver).newInstance();
        connection = DriverManager.getConnection(url, properties.getProperty(USER_KEY), properties.getProperty(PASSWORD_KEY));
        return connection;
    }
    
    /**
     * Get the files in the given directory whose names begin with
     * the date filter.
     * 
     * @param dir the directory to check for files
     * @param filter the filter value the file needs to begin with
     * @return an array containing the files added
     */
    private File[] getFiles(String dir, String filter) {
        List fileList = new ArrayList();
        // Get all the files in the given directory
        File directory = new File(dir);
        // listFiles returns null when dir is not a readable directory, and the loop below then
        // throws a NullPointerException.
        File[] fileArray = directory.listFiles();
        // Only add those files that start with the date filter
        for (int i=0; i<fileArray.length; i++) {
            // A plain prefix match, so a subdirectory with a matching name is included as well.
            if (fileArray[i].getName().startsWith(filter)) {
                fileList.add(fileArray[i]);
            }
        }
        fileArray = new File[fileList.size()];
        return (File[])fileList.toArray(fileArray);
    }
    
    /**
     * Get a calendar set to last week
     * 
     * @return last week's calendar
     */
    private static Calendar getLastWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, DELETE_AFTER_DAYS);
        return calendar;
    }
}
