/*
 * Escapes double quotes for HTML: the String overload wraps its input in a StringBuffer and hands
 * it to the StringBuffer overload, which does the work.
 */
package trx.util;

import org.apache.log4j.Category;

public class TrxHTMLUtil
{
    private static Category log = Category.getInstance( TrxHTMLUtil.class);

    // Replaces each double quote with its HTML character reference.
    public static String replaceDoubleQuotes( String inputHTML )
    {
        StringBuffer inputSB = new StringBuffer( inputHTML) ;
        
        return replaceDoubleQuotes( inputSB); 
    }
    
    /**
     * Rewrites the caller's buffer in place, so the caller sees the replacements as well.
     */
    public static String replaceDoubleQuotes( StringBuffer inputHTML )
    {
        String replacementString = "&#34;";

        for( int i = 0; i < inputHTML.length(); i++)
        {
            char c = inputHTML.charAt( i);
            if( c == '"')
            {
                inputHTML = inputHTML.replace( i, i+1, replacementString);
                // Skips past the inserted reference so its characters are not scanned again; a
                // quote at index 3 becomes indexes 3 to 7, and scanning resumes at 8.
                i += replacementString.length() - 1;
            }
        }

        return inputHTML.toString(); 
    }
    
}
