package trx.util.db;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import trx.util.Logger;

/**
 * This class represents an XML loader that will take in XML and insert it into
 * a database.  It keeps track of things like the number of rows that were 
 * successfully inserted into the database.
 */
public class DBLoader {
    private String connName = null;
    private Document document = null;
    private int rowCount = 0;
    private Logger log;
    
    public DBLoader() {
        this.log = new Logger ("DB Loader");
        this.connName = "default";
    }

    public DBLoader(String connName) {
        this.log = new Logger ("DB Loader");
        this.connName = connName;
    }
    
    /**
     * loads xml, transforms using xsl, and loads into the database.
     * 
     * @param xml The branded xml file
     * @param xsl Normalizing xsl file to be used on the raw xml
     */
    public int loadXML(String xml, String xsl) throws XmlLoadException {
        try {
           
            String xmlSystemId = new File(xml).toURL().toExternalForm();
            String xsltSystemId = new File(xsl).toURL().toExternalForm();

            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            document = builder.newDocument();

            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer trans = factory.newTransformer(
                    new StreamSource(xsltSystemId));

            DOMResult result = new DOMResult();
            trans.transform(new StreamSource(xmlSystemId),result);
            
            Node node = result.getNode();
            document = (Document)node;

            DOMLoader loader = new DOMLoader();
            rowCount = loader.append(document, connName);

        } catch (ParserConfigurationException pce) {
            throw new XmlLoadException(pce.getMessage());
        } catch (TransformerConfigurationException tce) {
            throw new XmlLoadException(tce.getMessage());
        } catch (TransformerException te) {
            throw new XmlLoadException(te.getMessage());
        } catch (SQLException sqe) {
            log.warning("Error loading: " + xml);
            throw new XmlLoadException(sqe.getMessage());
        } catch (NamingException ne) {
            log.warning("Error loading: " + xml);
            throw new XmlLoadException(ne.getMessage());
        } catch (MalformedURLException urle) {
            throw new XmlLoadException(urle.getMessage());
        } 
        return rowCount;
    }
}
