package trx.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import trx.util.Logger;

/**
 * This class inserts a normalized DOM into the database: each child element
 * of the document element is a row of the table it is named after, and its
 * own child elements are the columns, their text the values.
 */
public class DOMLoader {
    private Logger log;

    public DOMLoader() {
        this.log = new Logger("DOM Loader");
    }

    /**
     * Inserts the rows of the document through the named connection and
     * commits them.
     *
     * @param doc The normalized document
     * @param connName The named connection (defined in connections.xml file)
     * @return the number of rows inserted
     */
    public int append(Document doc, String connName) throws SQLException, NamingException {
        Connection conn = null;
        int rowCount = 0;
        try {
            conn = DBConnectionFactory.getConnection(connName);
        } catch (SQLException se) {
            throw se;
        } catch (NamingException ne) {
            throw ne;
        } catch (Exception e) {
            throw new SQLException("Unable to get connection " + connName + ": " + e.toString());
        }
        try {
            NodeList rows = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < rows.getLength(); i++) {
                Node row = rows.item(i);
                if (row.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                ArrayList values = new ArrayList();
                StringBuffer columns = new StringBuffer();
                StringBuffer binds = new StringBuffer();
                NodeList cols = row.getChildNodes();
                for (int j = 0; j < cols.getLength(); j++) {
                    Node col = cols.item(j);
                    if (col.getNodeType() == Node.ELEMENT_NODE) {
                        if (values.size() > 0) {
                            columns.append(", ");
                            binds.append(", ");
                        }
                        columns.append(col.getNodeName());
                        binds.append("?");
                        values.add(col.getTextContent());
                    }
                }
                String sql = "insert into " + row.getNodeName() + " (" + columns + ") values (" + binds + ")";
                log.debug(sql + " " + values);
                PreparedStatement stmt = conn.prepareStatement(sql);
                try {
                    for (int j = 0; j < values.size(); j++) {
                        stmt.setString(j + 1, (String) values.get(j));
                    }
                    rowCount += stmt.executeUpdate();
                } finally {
                    stmt.close();
                }
            }
            conn.commit();
        } finally {
            conn.close();
        }
        return rowCount;
    }
}
