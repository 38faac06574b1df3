package trx.util;

import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Loads named strings from an XML resource on the classpath and supplies them by name,
 * optionally qualified by language and country.
 *
 */
public class StringsFactory implements Serializable {

private static Class clazz = StringsFactory.class;
private String fileName = null;
		public String getFileName() {
				return fileName;
		}
		public void setFileName(String fileName) {
				this.fileName = fileName;
		}




  /**
   * Hashmap of strings loaded from the classpath.
   */
  private HashMap strings;

  /**
   * Constructor for StringsFactory.  Loads the strings from the default
   * strings.xml resource.
   */
	public StringsFactory(){
	  this.loadStrings(this.fileName, true);
	}

  public StringsFactory(String filename) {
    this.loadStrings(filename, true);
  }

  /**
   * Constructor for special instance of factory that does not replace the tags
   * in strings.
   *
   * @param filename name of the file with the strings
   * @param replaceTags boolean flag to cause static substitution in the strings
   */
  public StringsFactory(String filename, boolean replaceTags) {
    this.loadStrings(filename, replaceTags);
  }

  /**
   * Constructor that either loads the default strings or creates an empty factory.
   *
   * @param loadFlag whether to load the strings from the default resource
   */
  public StringsFactory(boolean loadFlag) {
    if(loadFlag){
      this.loadStrings(null, true);
    } else {
        this.strings = new HashMap(1);
    }
  }

  /**
   * Load the strings to member variable from the specified source.
   *
   * @param filename name of the file with the strings
   */
  public void loadStrings(String filename) {
    this.loadStrings(filename, true);
  }

  /**
   * Load the strings to member variable from the specified source.
   *
   * @param filename name of the file with the strings
   * @param replaceTags boolean flag to cause static substitution in the strings
   */

  public void loadStrings(String filename, boolean replaceTags) {
    int numStrings=0;
    List TRXStrings=null;
    InputStream file=null;
		// Use the file name, fall back on the strings.xml file if none is provided
		if (filename == null) {
				filename = "strings.xml";
		}

    //pull the strings file from the classpath

    file = clazz.getResourceAsStream("/" + filename);
    if (file == null) {
      Logger log = new Logger(StringsFactory.class.getName());
      log.error("Could not read " + filename + " from CLASSPATH");
    }

    try {
      SAXBuilder builder = new SAXBuilder(false);
      Document stringsDoc = builder.build(file);

      Element root = stringsDoc.getRootElement();
      // parse the XML and the list of strings
      TRXStrings = root.getChildren("string");
      if(TRXStrings == null) {
        Logger log = new Logger(StringsFactory.class.getName());
        log.debug("No Strings");
      }
      numStrings = TRXStrings.size();
    } catch (Exception e) {
      Logger log = new Logger(StringsFactory.class.getName());
      log.error("Could not parse strings XML", e);
    }

    finally{
      try{
        file.close();
      } catch (Exception e){}
    }

    this.strings = new HashMap(numStrings);


    Element e;
    for(int i=0; i<numStrings;i++) {
      String key="";
      String value="";
      String lang="";
      String country="";
      e=(Element)TRXStrings.get(i);

      key=e.getChildText("name");

      // each string may have several "value" elements, one per language/country
      List l = e.getChildren("value");
      Element v;
      for(int j=0;j<l.size();j++) {
        v=(Element)l.get(j);
        value = v.getText();
      lang = v.getAttributeValue("language");
      country = v.getAttributeValue("country");
        if(replaceTags) {
          value = value.replace('[','<');
          value = value.replace(']','>');
        }
        this.setString(key,value,lang,country);
      }
    }
  }

  /**
   * Set the value of a string given only a name.
   */
  public void setString(String name, String value) {
    this.strings.put(name,value);
  }


  /**
   * Set the value of a string fully specified.
   */
  public void setString(String name, String value, String lang, String country) {
    String sName;

    sName = name;
    if(lang != null) {
      sName += "." + lang;
    }
    if(country != null) {
      sName += "." + country;
    }

    this.strings.put(sName,value);
  }



  /**
   * Get the value of a string for the requested name and language.
   */
  public String getString(String sName, String lang, String country, String fallback) {
    String value;
    String aKey;
    aKey = sName;
    if(lang != null) {
      aKey += "." + lang;
    }
    if(country != null) {
      aKey += "." + country;
    }


    value = (String) this.strings.get(aKey);

    if(value == null && fallback != null) {
      value = fallback;
    } else if(value == null) {
      value = "";
    }


    return value;

  }

  public String getString(String sName, String lang, String country) {
    return this.getString(sName, lang, country, null);
  }


  /**
   *  Get a string given the String name and a Locale object.
   *
   * @param sName the name of the string
   * @param locale the locale for the requested language
   */
  public String getString(String sName, Locale locale) {
    if(locale == null) {
      Logger log = new Logger(StringsFactory.class.getName());
      log.info("getString called with no locale object - defaulting to English. Name=" + sName);
      locale = Locale.US;
    }

    return this.getString(sName, locale.getLanguage(), locale.getCountry().length() > 0 ? locale.getCountry() : null, null);
  }

  /**
   * Get a string given the String name.
   * No handling of language and country codes is done against the value.
   *
   * @param sName the name of the string.
   */
  public String getString(String sName) {
    return this.getString(sName, null, null, null);
  }

  /**
   * Get a string given the String name, with a fall-back value in case no value is found.
   * No handling of language and country codes is done against the value.
   *
   * @param sName the name of the string.
   * @param fallback the fall-back value in case the specified string is missing.
   */
  public String getString(String sName, String fallback) {
    return this.getString(sName, null, null, fallback);
  }

  /**
   * Get a string for the requested name and language.
   */
  public String getStringLang(String sName, String lang) {
    return this.getString(sName, lang, null, null);
  }

  /**
   * Get a string array by parsing a string specified by a name and country code.
   * Strings are assumed to be delimited by ~.
   */
  public String[] getStringArray(String sName, String lang, String country) {
    StringTokenizer st = new StringTokenizer(this.getString(sName,lang,country),"~");
    String sa[] = new String[st.countTokens()];
    int i=0;

    while(st.hasMoreTokens()) {
      sa[i] = st.nextToken();
      i++;
    }

    return sa;
  }

  public String[] getStringArray(String sName) {
    return this.getStringArray(sName,null,null);
  }


  /**
   * Get a human readable rendering of the dump of the StringsFactory contents.
   */
  public String toString() {
    Set keys = strings.keySet();
    StringBuffer out = new StringBuffer();
    String key;

    Iterator i = keys.iterator();

    while(i.hasNext()) {
      key = (String) i.next();
      if(out.length() >0) {
        out.append(" : ");
      }
      out.append(key).append("=").append(strings.get(key));
    }

    return out.toString();
  }

}
