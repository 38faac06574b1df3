package trx.util.db;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Represents a generic method for creating JDBC connection objects
 */
abstract class ConnectionCreator {
    /**
     * Creates a new JDBC connection object
     * @return A JDBC connection object
     * @throws When connection could not be created for some reason 
     */
    abstract Connection newConnection() throws IOException,
            FileNotFoundException, SAXParseException,
            SAXException, ParserConfigurationException,
            SQLException, NamingException,
            InstantiationException,
            ClassNotFoundException,
            IllegalAccessException;
}
