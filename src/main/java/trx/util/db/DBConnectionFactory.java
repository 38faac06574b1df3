package trx.util.db;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import trx.util.Logger;

/**
 * This class represents a means of connecting to a database using the 
 * named connections in the connection.xml file
 * @see connections.xml
 */
public class DBConnectionFactory {

    /**
     * Maps each connection name to its ConnectionCreator. loadConnectionsXml builds a new table
     * and swaps in the whole reference, and never changes a table already in use.
     */
    private static Hashtable connectionCreators;
    private static URL connectionsXmlUrl;
    /**
     * -1 means connections.xml has never loaded successfully, and getConnection forces a load
     * while it is negative. Otherwise it holds the file's lastModified time from the last
     * successful load.
     */
    private static long connectionsXmlVersion = -1L; // cached connections.xml file version
    private static long lastCheck = 0;
    /**
     * Taken from the refresh-ms attribute on each load. Zero or a negative value turns periodic
     * rechecks off.
     */
    private static long refreshFrequency = 0; // how often (in ms) to refresh connections.xml
    private static Logger log = new Logger("DBConnectionFactory");

    static {

        log.info("Initializing DBConnectionFactory");
        connectionCreators = new Hashtable();

        try {
            // Any failure here becomes a RuntimeException, so class initialization fails and the
            // factory cannot be used at all in this class loader.
            findConnectionsXml();
            // stamp the time we last looked at it
            lastCheck = System.currentTimeMillis();
            // remember the file's modification time
            long newVersion = new File(connectionsXmlUrl.getFile()).lastModified();
            log.debug ("Loading: " + connectionsXmlUrl.getFile() + " " + new Date(newVersion));
            // this will raise an exception if connections.xml can't be read - we can't
            // operate with bad connections.xml
            loadConnectionsXml();
            // The version is set only after the load succeeds.
            connectionsXmlVersion = newVersion;
        } catch (Exception e) {
            String fatalMsg = "Fatal Error during DBConnectionFactory initialization:";
            // you really need to have a functional connections.xml file to
            // do anything in this framework
            log.error(fatalMsg + " " + e.toString());
            throw new RuntimeException(e);
        }

    }

    /**
     * Essentially calls: getConnection("default", false, null)
     */
    public
    static
    Connection
    getConnection() throws IOException,
                           FileNotFoundException,
                           SAXParseException,
                           SAXException,
                           ParserConfigurationException,
                           SQLException,
                           NamingException,
                           InstantiationException,
                           ClassNotFoundException,
                           IllegalAccessException {
        return getConnection("default", false, null);
    }

    /**
     * This method returns a connection that is available from the
     * connections.xml file.
     *
     * @param connName The name of the connection to retrieve from the
     *        connections.xml file
     */
    public
    static
    Connection
    getConnection(String connName) throws IOException,
                                          FileNotFoundException,
                                          SAXParseException,
                                          SAXException,
                                          ParserConfigurationException,
                                          SQLException,
                                          NamingException,
                                          InstantiationException,
                                          ClassNotFoundException,
                                          IllegalAccessException {
        return getConnection(connName, false, null);
    }

    /**
     * Returns a connection that has been enabled for auditing with TrxSess
     *
     * @param userName The TrxSess user-id of the connection
     */
    public
    static
    Connection
    getAuditedConnection(String userName) throws IOException,
                                                 FileNotFoundException,
                                                 SAXParseException,
                                                 SAXException,
                                                 ParserConfigurationException,
                                                 SQLException,
                                                 NamingException,
                                                 InstantiationException,
                                                 ClassNotFoundException,
                                                 IllegalAccessException {
        return getConnection("default", true, userName);
    }

    public
    static
    Connection
    getAuditedConnection(String userName,
                         String connName) throws IOException,
                                                 FileNotFoundException,
                                                 SAXParseException,
                                                 SAXException,
                                                 ParserConfigurationException,
                                                 SQLException,
                                                 NamingException,
                                                 InstantiationException,
                                                 ClassNotFoundException,
                                                 IllegalAccessException {
        return getConnection(connName, true, userName);
    } 

    /**
     * This is the method that actually returns the connection to the user,
     * and is called by all of the other getConnection methods.
     * @param connName The named connection (defined in connections.xml file)
     * @param auditFlag In case the connection wants to be auditied
     * @param userName The trxSession username for audit mode
     * @return A JDBC Connection that has not been committed or closed.
     */
    private
    static
    Connection
    getConnection(String connName,
                  boolean auditFlag,
                  String userName) throws IOException,
                                          FileNotFoundException,
                                          SAXParseException,
                                          SAXException,
                                          ParserConfigurationException,
                                          SQLException,
                                          NamingException,
                                          InstantiationException,
                                          ClassNotFoundException,
                                          IllegalAccessException {

        // Recheck when nothing has loaded yet, or when refresh is on and the interval has passed.
        // Example: refresh-ms=60000 and lastCheck=t; the first call after t+60000 checks the
        // file's modification time.
        if (connectionsXmlVersion < 0 ||
            (refreshFrequency > 0 &&
             lastCheck + refreshFrequency < System.currentTimeMillis())) {
            // stamp the time we last looked at it
            lastCheck = System.currentTimeMillis();
            // see if the file changed since the last time
            long newVersion = new File(connectionsXmlUrl.getFile()).lastModified();
            // Inequality, not "newer", so a file replaced by an older copy also reloads.
            // File.lastModified gives 0 when the path names no readable file.
            if (connectionsXmlVersion != newVersion) {
                log.debug ("Refreshing: " + connectionsXmlUrl.getFile() + " " + new Date(newVersion));
                // reload
                loadConnectionsXml();
                // snarf version
                connectionsXmlVersion = newVersion;
            }
        }

        // An unknown name raises FileNotFoundException, and the message lists the configured
        // names.
        if (connectionCreators.containsKey(connName)) {
            ConnectionCreator connCreator =
                (ConnectionCreator) (connectionCreators.get(connName));
            Connection conn = connCreator.newConnection();
            // Audited connections get their session user set through trxsess.setusername before
            // the caller sees them.
            if (auditFlag) {
                try {
                    CallableStatement cstmt = conn.prepareCall("{call trxsess.setusername(?)}");
                    cstmt.setString(1, userName);
                    cstmt.execute();
                    cstmt.close();
                } catch (SQLException se) {
                    // the caller never gets this connection
                    conn.close();
                    throw se;
                }
            }
            // The caller owns the returned connection and must close it.
            return conn;
        } else {
            throw new FileNotFoundException
                ("Unable to match connection named '" + connName + "' with entry in " +
                 connectionCreators.keySet());
        }

    }

    /**
     * This method looks for the URL of the connections.xml file,
     * and instantiates the global "connectionsXmlURL" variable.
     */
    private
    static
    void
    findConnectionsXml() throws IOException, FileNotFoundException {
        Class clazz = DBConnectionFactory.class;
        // The leading slash makes this the classpath root, not the trx/util/db package.
        connectionsXmlUrl = clazz.getResource("/connections.xml");
        if (connectionsXmlUrl == null) {
            throw new FileNotFoundException ("connections.xml not in CLASSPATH");
        }
    }

    /**
     * This method loads the connections.xml file.
     * The caller of this method must set connectionsXmlVersion after
     * sucesfully return
     */
    private
    static
    synchronized
    void
    loadConnectionsXml() throws IOException,
                                FileNotFoundException,
                                SAXParseException,
                                SAXException,
                                ParserConfigurationException {

        // The URL is looked up again on every load.
        findConnectionsXml();

        Document document = null;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        // Entries go into a fresh table that replaces connectionCreators only after every entry is
        // built. A parse error leaves the previous table in use.
        Hashtable newConnectionCreators = new Hashtable();
        ConnectionCreatorFactory connCreatorFactory = null;
        String connName = "";
        String username = null;
        String password = null;
        String dbUrl = null;
        String driverClass = null;
        String pool = null;
        String dataSource = null;
        connCreatorFactory = ConnectionCreatorFactory.newInstance();
        InputStream connectionsXml = connectionsXmlUrl.openStream();

        if (connectionsXml == null) {
            throw new FileNotFoundException ("connections.xml not in CLASSPATH");
        }

        try {
            factory = DocumentBuilderFactory.newInstance ();
            builder = factory.newDocumentBuilder ();
            document = builder.parse (connectionsXml);

            //
            // load refresh frequency from connections.xml
            //
            NodeList topNodeList = document.getElementsByTagName("connections");
            if (topNodeList == null) {
                log.error("Can't find connections");
            }
            // Only the first <connections> element is read. With none present, refreshFrequency
            // keeps its earlier value.
            if(topNodeList.getLength() > 0) {
                Node topNode = topNodeList.item(0);
                if (topNode.getAttributes().getNamedItem("refresh-ms") != null) {
                    try {
                        // A non-numeric value falls back to 0, which turns refresh off.
                        refreshFrequency = Long.parseLong(topNode.getAttributes().getNamedItem("refresh-ms").getNodeValue());
                    } catch (NumberFormatException ne) {
                        refreshFrequency = 0;    
                    }
                    log.debug("connections.xml refresh frequency = " + refreshFrequency);
                } else {
                    refreshFrequency = 0;
                }
                
            }

            // Matches <connection> elements anywhere in the document, in document order.
            NodeList nl = document.getElementsByTagName ("connection");
            if (nl == null) {
                log.error("Can't find connection");
            }
            // for each connection in connections.xml file
            for (int i = 0; i < nl.getLength (); i++) {
                Node node = nl.item (i);
                NamedNodeMap nnm = node.getAttributes ();
                // extract the named connection
                node = nnm.getNamedItem ("name");
                connName = node.getNodeValue ();
                // reset everything
                username = null;
                password = null;
                dbUrl = null;
                driverClass = null;
                pool = null;
                dataSource = null;
                // for each property of the named connection, extract
                // the property names/values
                node = nl.item (i);
                NodeList props = node.getChildNodes ();
                for (int j = 0; j < props.getLength (); j++) {
                    Node prop = props.item (j);
                    // Only element children count. Whitespace, comments and unknown tag names are
                    // ignored.
                    if (prop.getNodeType () == Node.ELEMENT_NODE) {
                        String name = prop.getNodeName ();
                        // An empty element such as <password/> gives "" while an absent one stays
                        // null. Only the first child node's value is taken.
                        String value = prop.getFirstChild() != null ? prop.getFirstChild().getNodeValue() : "";
                        if (name.equals("username")) {
                            username = value;
                        } else if (name.equals("password")) {
                            password = value;
                        } else if (name.equals("dburl")) {
                            dbUrl = value;
                        } else if (name.equals("driver")) {
                            driverClass = value;
                        } else if (name.equals("pool")) {
                            pool = value;
                        } else if (name.equals("datasource")) {
                            dataSource = value;
                        }
                    }
                }
                
                //
                // end of properties - let's create the connection
                //
                newConnectionCreators.put
                    (connName,
                     connCreatorFactory.newConnectionCreator(dataSource,
                                                             pool,
                                                             username,
                                                             password,
                                                             dbUrl,
                                                             driverClass));
                
           } // for each connection

        } catch (SAXParseException spe) {
            throw spe;
        } catch (SAXException sxe) {
            throw sxe;
        } catch (ParserConfigurationException pce) {
            throw pce;
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            // Close errors are ignored so they cannot replace the parse outcome. The stream is
            // closed on every path.
            try { connectionsXml.close(); } catch (Exception e) {}
        }

        // A single reference assignment, so readers see either the whole old table or the whole
        // new one.
        connectionCreators = newConnectionCreators;

    }


}
