package trx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The <code>SurveyFixer</code> class contains program logic to 
 * remove duplicate pages from a response book.
 *
 */
public class SurveyFixer {

	private Logger log = new Logger("trx.util.SurveyFixer");

	/**
	 * called to load XML file to remove duplicate pages
	 *
	 */

	public boolean RepairBook(String pResponseFile) {
		log.debug("Repair book callled");
		String responseFile = null;
		boolean flag = false;
		try{
		    flag = removeDup(pResponseFile);
		}catch(Exception e){
		  log.info("Trying to persist " + responseFile,e);
		}
		return flag;
	}

	/**
	 * called to remove corrupt entries(duplicates) in xml file before saving
	 *@param pFile the response book file, rewritten in place after a backup is made
	 *@return true if the file was processed and written
	 */
	public boolean removeDup(String pFile) {
	 String filename = pFile; 
	  boolean flag = true;
		HashMap primary = new HashMap(); 
		
		try {
		    // The backup is made before parsing, so a parse failure leaves both the original file
		    // and its .org copy unchanged.
		    copyOrginal(pFile);
		    SAXBuilder builder = new SAXBuilder();
		    Document doc = builder.build(new File(filename));

			Element root = doc.getRootElement();
				  
			// Only the number of keys in this map is used below, and pages sharing a pageno
			// collapse into one key.
			primary = getBookPrimarys(root);
			doc = removeDuplicates(primary,doc);
				   				
			    // flag is still true here, so the document is always written back once parsing and
			    // de-duplication succeed.
			    if ( flag ) {
				try {
					log.info("Duplicate pages removed from response book!");
					XMLOutputter outputter = new XMLOutputter();
					// the outputter declares UTF-8
					Writer writer = new OutputStreamWriter(new FileOutputStream(pFile), "UTF-8");
					try {
						outputter.output(doc, writer);
					} finally {
						writer.close();
					}
				    flag = true;
				} catch ( IOException e ) {
					log.error( e.getMessage() );
					flag = false;
				}
			}
			
		} catch ( Exception e ) {
			// Any failure before writing returns false and leaves the file as it was. One example
			// is a page without pageno, or a page with a response but without id or
			// questioncontainer.id.
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}


/**
	@param pRoot 
	@return hm (hashmap) page numbers mapped to "id~questioncontainer.id~question_id",
	or an empty string for pages without a response
*/
	public HashMap getBookPrimarys(Element pRoot) {
		HashMap hm = new HashMap();
		List pages = null;
		pages = pRoot.getChildren("page");
		Iterator it = pages.iterator(); 
		while (it.hasNext()) {
			Element page = (Element)it.next();
			Attribute pageNo          = page.getAttribute("pageno");
			
			Element response = page.getChild("response");	
       			if(response != null){
				Attribute pageId     = page.getAttribute("id");
				Attribute questionContainer  = response.getAttribute("questioncontainer.id");
				Attribute questionConQuesId  = response.getAttribute("questioncontainer.question_id");
					
				hm.put(pageNo.toString(), pageId.toString()+"~"+questionContainer.toString()+"~"+questionConQuesId);
							 
			}else{
		   		hm.put(pageNo.toString(),"");
			}	 	
		}
		return hm;
	}
	
	/**
	@param pHm
	@param pDoc
	@return pDoc(XML document)
	removes duplicates from page listing
	*/
     	public Document removeDuplicates(HashMap pHm, Document pDoc) {
     		Element pRoot = pDoc.getRootElement();
		ArrayList keys = new ArrayList(pHm.keySet());
		List pages = pRoot.getChildren("page");
		Element root = pRoot;
		// secRoot is the same element as root, so each page is compared with every other page in
		// the same list.
		Element secRoot = pRoot;
		boolean remove=false;
		Element page = null;
		
		log.info("Starting the dedupping process......................................");
//		each pass removes at most one duplicate page;
//		after a removal the same pass is repeated on the updated page list
		for(int i =0; i < keys.size(); i++){
			remove = false;
			pages = root.getChildren("page");
			Iterator it = pages.iterator();
			while (it.hasNext()) {
				page = (Element)it.next();
				Attribute pageId     = page.getAttribute("id");
				Attribute pageNo     = page.getAttribute("pageno");
				
										
				Element response = page.getChild("response");	
				// Pages without a response all get the empty key, so two such pages with equal
				// pageno count as duplicates.
				String pagePrimary = "";
				if(response != null){ 
					Attribute questionContainer  = response.getAttribute("questioncontainer.id");
					Attribute questionConQuesId  = response.getAttribute("questioncontainer.question_id");
					pagePrimary = pageId.toString()+"~"+questionContainer.toString()+"~"+questionConQuesId;
				}else{
				   	pagePrimary = "";
				}
				List secPages = secRoot.getChildren("page");
				Iterator secIt = secPages.iterator();
				while (secIt.hasNext()) {
					Element secpage = (Element)secIt.next();
					Attribute secpageId     = secpage.getAttribute("id");
					Attribute secpageNo     = secpage.getAttribute("pageno");
										
					Element secresponse = secpage.getChild("response");	
					String pageSecondary = "";
					if(secresponse != null){ 
					
						Attribute secquestionContainer  = secresponse.getAttribute("questioncontainer.id");
						Attribute secquestionConQuesId  = secresponse.getAttribute("questioncontainer.question_id");
						pageSecondary = secpageId.toString()+"~"+secquestionContainer.toString()+"~"+secquestionConQuesId;
					}else{
				   		pageSecondary = "";
					}
					// Identity, not equality, skips the page itself.
					if(secpage == page){
							continue;
					}else if(pageNo.toString().equals(secpageNo.toString()) && pagePrimary.equals(pageSecondary)){
							log.info("Removing element===================================>" + pageId.toString()+" "+pageNo.toString());
						remove = true;
						break;
					}
				}
				if(remove){ break; }
			}
			if(remove){
				// The earlier of two matching pages is removed, so the last copy survives. For
				// pagenos 1,1,2 with equal keys, keys.size() is 2. Pass 0 removes the first page 1
				// and is repeated, then passes 0 and 1 find nothing.
				pRoot.removeContent(page);
				// Repeating the index keeps removals from using up the keys.size() passes. A pass
				// without a removal changes nothing, so later passes also find nothing.
				i--;
			} 
		}//end outer loop
		
		return pDoc;
	}
public void copyOrginal(String pFileName){
String backup = pFileName+".org";
		log.debug("Copying original file ===========================> "+pFileName);
		try{
		// An existing .org file is kept, so repeated repairs never overwrite the first backup.
		boolean exists = new File(backup).exists();
		if(!exists){
	    FileInputStream fis     = new FileInputStream(pFileName);
	    FileOutputStream fos    = new FileOutputStream(backup);
	    int size   = fis.available();
	    byte[] buffer = new byte[size];
	    //copy file contents to array
	    fis.read(buffer, 0, size);
	    //write to backup
	    fos.write(buffer, 0, buffer.length);
				// close input and output streams
	    fis.close();
	    fos.close();			
		}
	    }
		catch (IOException e) {
		  // Backup failures are only logged, so removeDup still goes on and rewrites the file
		  // without a backup.
		  log.error("copyFile( " + pFileName + ", " + backup + " ):\n    " + e.getMessage()  );
	    }
	}	
}
