/*
 * Static string helpers: clipping substrings, several kinds of XML and HTML escaping, literal and
 * regex replacement, splitting '~'-separated response names, a reversible timestamped encoding and
 * phone formatting. Regex work uses both Jakarta RE (org.apache.regexp) and java.util.regex, and
 * the two have different syntax and replacement rules. encodeXML relies on replace and
 * replaceBrackets, and replaceBrackets hands its bracket counts to the two mismatch helpers. The
 * name accessors go through parseName to parseString, which picks either StringTokenizer or the
 * regex split in old_parseString. The only shared state is constant strings and precompiled
 * Pattern objects, which are immutable and can be used from any thread.
 */
package trx.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.regexp.RE;

/**
 * String helper class for manipulating Strings.
 *
 */
public class StringUtil {

    /**
     * Selector codes for getPattern and RegExReplaceNew(String, int, String); each value from 0 to
     * 9 maps to one precompiled pattern below.
     */
    public static final int REPLACE_SPACE = 0;
    public static final int REPLACE_QUOTE = 1;
    public static final int REPLACE_SINGLEQUOTE = 2;
    public static final int REPLACE_VALUE = 3;
    public static final int REPLACE_PIPE = 4;
    public static final int REPLACE_SUB1 = 5;
    public static final int REPLACE_SUB2 = 6;
    public static final int REPLACE_LOOPINSTANCE = 7;
    public static final int REPLACE_ORDINAL = 8;
    public static final int REPLACE_DYNAMICVALUE = 9;

    /**
     * Used by hasSubstitutionParam: a percent sign, any run of digits (possibly none), then
     * another percent sign, so both "%12%" and "%%" match.
     */
    public static final String PARAM_MATCH_STRING = "%[0-9]*%";
    public static final String PIPE_STRING = "|";
    /**
     * Escaped form of the pipe for java.util.regex, where a bare "|" means alternation;
     * PIPEPATTERN is built from this one and not from PIPE_STRING.
     */
    public static final String PIPE_STRING1 = "\\|";
    public static final String SINGLE_QUOTE_STRING = "'";
    public static final String QUOTE_STRING = "\"";
    public static final String SPACE_STRING = " ";
    public static final String HTML_RE_STRING = "<[^>]*>";
    public static final String EMPTY_STRING = "";
    public static final String BACK_SLASH_STRING = "\\";
    public static final String TILDA_STRING = "~";
    public static final String VALUE_STRING = "value";
    public static final String ALPHA_STRING = "(\\p{Alpha})*";
    public static final String SUB1 = "%1%";
    public static final String SUB2 = "%2%";
    public static final String LOOPINSTANCE_STRING = "%lno%";
    public static final String ORDINAL_STRING = "%ordno%";
    public static final String DYNAMICVALUE_STRING = "%dynamicvalue%";
    /**
     * Matches an entity whose name is only lowercase letters, such as "&amp;"; encodeXMLStringNew
     * uses it with ENCODE_XML1 to shield existing entities from ampersand escaping.
     */
    public static final String ENCODE_XML = "&([a-z]*);";
    public static final String ENCODE_XML1 = "---([a-z]*);";
    public static final String ENCODE_SINGLE_QUOTE = "&apos;";
    public static final String ENCODE_QUOTE = "&quot;";
    public static final String ENCODE_LBRACKET = "&lt;";
    public static final String ENCODE_RBRACKET = "&gt;";
    public static final String SINGLE_QUOTE = "'";
    /**
     * Regex for a literal period, because a bare "." would match any character.
     */
    public static final String PERIOD_STRING = "\\.";
    public static final String UNDERSCORE_STRING = "\\.";

    /**
     * Regex hex escapes for a carriage return followed by a line feed; removeCRLF removes only
     * that two-character pair.
     */
    public static final String CRLF = "\\x0d\\x0a";
    /**
     * As a Java literal this is two characters, a backslash followed by a double quote.
     */
    public static final String ESCQUOTE = "\\\"";

    public static final String ATSYMBOL = "@@";

    public static final String LPAREN = "\\(";
    public static final String RPAREN = "\\)";

    public static final String LBRACKET = "<";
    public static final String RBRACKET = ">";

    public static final String AMPERSAND = "&";


    /**
     * Group 1 captures "QI~" plus any run of ASCII letters and digits; getQuestionLabels drops the
     * three-character prefix.
     */
    public static final String QLABEL = "(QI~[a-zA-Z0-9]*)";
    public static final Pattern QLABELPATTERN = Pattern.compile(QLABEL);

    /**
     * Compiled once when the class loads, so callers of getPattern and encodeXMLStringNew never
     * recompile these expressions.
     */
    public static final Pattern HTMLPATTERN = Pattern.compile(HTML_RE_STRING);
    public static final Pattern XMLPATTERN = Pattern.compile(ENCODE_XML);
    public static final Pattern XMLPATTERN2 = Pattern.compile(ENCODE_XML1);
    public static final Pattern AMPERSANDPATTERN = Pattern.compile(AMPERSAND);
    public static final Pattern QUOTEPATTERN = Pattern.compile(QUOTE_STRING);
    public static final Pattern PIPEPATTERN = Pattern.compile(PIPE_STRING1);
    public static final Pattern SINGLEQUOTEPATTERN = Pattern.compile(SINGLE_QUOTE_STRING);
    public static final Pattern SPACEPATTERN = Pattern.compile(SPACE_STRING);
    public static final Pattern VALUEPATTERN = Pattern.compile(VALUE_STRING);
    public static final Pattern ALPHAPATTERN = Pattern.compile(ALPHA_STRING);
    public static final Pattern SUB1PATTERN = Pattern.compile(SUB1);
    public static final Pattern SUB2PATTERN = Pattern.compile(SUB2);
    public static final Pattern LOOPPATTERN = Pattern.compile(LOOPINSTANCE_STRING);
    public static final Pattern ORDINALPATTERN = Pattern.compile(ORDINAL_STRING);
    public static final Pattern DYNAMICPATTERN = Pattern.compile(DYNAMICVALUE_STRING);
    public static final Pattern TILDAPATTERN = Pattern.compile(TILDA_STRING);
    public static final Pattern PERIODPATTERN = Pattern.compile(PERIOD_STRING);
    public static final Pattern UNDERSCOREPATTERN = Pattern.compile(UNDERSCORE_STRING);
    public static final Pattern LBRACKETPATTERN = Pattern.compile(LBRACKET);
    public static final Pattern RBRACKETPATTERN = Pattern.compile(RBRACKET);

    /**
     * Cover for str.substring
     */
    public static String leftString(String str, int length) {
        // A length longer than the string returns the whole string; a negative length reaches
        // substring and throws. Example: leftString("abcdef", 3) gives "abc".
        if (length > str.length())
            return str;
        return str.substring(0, length);
    }

    /**
     * the right portion of str with the given length
     */
    public static String rightString(String str, int length) {
        if (length > str.length())
            return str;
        // Counts back from the end: rightString("abcdef", 2) takes substring(4), giving "ef".
        return str.substring(str.length() - length);
    }

    /**
     * the substring of str with a length length, starting at index start.
     */
    public static String midString(String str, int start, int length) {
        // A start outside 0..length returns the input unchanged instead of throwing.
        if ((start > str.length()) || (start < 0))
            return str;
        // If fewer than length characters remain, the tail is returned: midString("abcdef", 4, 5)
        // gives "ef".
        if (str.length() - start < length)
            return str.substring(start);
        return str.substring(start, start + length);
    }

    public static String encodeXML(String replacedString) {
        return encodeXML(replacedString, false, false);
    }

    public static String encodeXML(String replacedString, boolean ignoreQuote) {
        return encodeXML(replacedString, ignoreQuote, false);
    }

    /**
     * Null gives "" here, while the encodeXMLString variants give null for null input.
     */
    public static String encodeXML(String replacedString, boolean ignoreQuote, boolean ignoreHTML) {
        if (replacedString == null)
            return "";
        String tempString = replacedString;
        // Existing entities are first rewritten to a "-name;" form so that the bare-ampersand pass
        // cannot double-escape them, and then they are restored. Example: "a & b &amp; c" becomes
        // "a &amp; b &amp; c".
        if (tempString.indexOf("&") > -1) {
            tempString = replace(tempString, ENCODE_SINGLE_QUOTE, "-apos;");
            tempString = replace(tempString, ENCODE_RBRACKET, "-gt;");
            tempString = replace(tempString, ENCODE_LBRACKET, "-lt;");
            tempString = replace(tempString, "&amp;", "-amp;");
            tempString = replace(tempString, ENCODE_QUOTE, "-quot;");
            tempString = replace(tempString, "&nbsp;", "-nbsp;");
            tempString = replace(tempString, "&ldquo;", "-ldquo;");
            tempString = replace(tempString, "&rdquo;", "-rdquo;");

            // At this point every ampersand left in the string stood alone in the input.
            tempString = replace(tempString, "&", "&amp;");

            tempString = replace(tempString, "-amp;", "&amp;");
            tempString = replace(tempString, "-quot;", ENCODE_QUOTE);
            tempString = replace(tempString, "-nbsp;", "&nbsp;");
            tempString = replace(tempString, "-apos;", ENCODE_SINGLE_QUOTE);
            tempString = replace(tempString, "-gt;", ENCODE_RBRACKET);
            tempString = replace(tempString, "-lt;", ENCODE_LBRACKET);
            tempString = replace(tempString, "-ldquo;", "&ldquo;");
            tempString = replace(tempString, "-rdquo;", "&rdquo;");
        }
        // Bracket escaping runs after ampersand handling; in the other order the "&lt;" and "&gt;"
        // it inserts would be rewritten again.
        if (!ignoreHTML) {
            tempString = replaceBrackets(tempString);
        }
        // Single quotes go last, so the "&apos;" added here is not touched by the earlier passes.
        if (!ignoreQuote)
            tempString = replace(tempString, "'", "&apos;");

        return tempString;
    }

    /**
     * Lower-cases both strings before the search; a null argument throws NullPointerException.
     */
    public static boolean containsIgnoreCase(String replacedString, String substring) {
        String lreplaced = replacedString.toLowerCase();
        String lsubstring = substring.toLowerCase();
        boolean c = lreplaced.lastIndexOf(lsubstring) != -1;
        return c;
    }




    /**
     * Encodes only unpaired angle brackets and leaves tag-like pairs alone. Openings ("<" followed
     * by any character but "/", or "</") and closings (any character but "/" followed by ">", or
     * "/>") are counted, and each total sets how many passes a mismatch helper makes.
     */
    public static String replaceBrackets(String replacedString) {
        if ((replacedString == null) || replacedString.length() == 0)
            return replacedString;
        String LBRACKET = "<[^/]";
        String RBRACKET = "[^/]>";
        String RCBRACKET = "/>";
        String LCBRACKET = "</";
        String tempString = replacedString;
        String theString = replacedString;
        int stringlen = replacedString.length();
        try {
            RE re = new RE(LBRACKET);
            RE re2 = new RE(RBRACKET);
            RE re3 = new RE(RCBRACKET);
            RE re4 = new RE(LCBRACKET);
            int index = 0;
            int leftcnt = 0;
            int rightcnt = 0;
            int rightClosecnt = 0;
            int leftClosecnt = 0;
            // Each search restarts one past the previous match start, so overlapping matches
            // count; getParenStart(0) is the start of the whole match.
            while (re.match(theString, index)) {
                index = re.getParenStart(0) + 1;
                leftcnt++;
            }
            // A final "<" has no following character, so "<[^/]" cannot match it and it is counted
            // here.
            if (stringlen > 0) {
                if (theString.charAt(stringlen - 1) == '<')
                    leftcnt++;
            }
            index = 0;
            while (re2.match(theString, index)) {
                index = re2.getParenStart(0) + 1;
                rightcnt++;
            }

            // Likewise a leading ">" has no preceding character for "[^/]>" to match.
            if (theString.charAt(0) == '>')
                rightcnt++;

            index = 0;
            while (re3.match(theString, index)) {
                index = re3.getParenStart(0) + 1;
                rightClosecnt++;
            }
            index = 0;
            while (re4.match(theString, index)) {
                index = re4.getParenStart(0) + 1;
                leftClosecnt++;
            }
            int leftTotal = leftcnt + leftClosecnt;
            int rightTotal = rightcnt + rightClosecnt;

            // The right-side helper receives the patterns in a different order, so inside it the
            // parameter named re is the closing pattern and re2 is the opening pattern.
            tempString = replaceMisMatchedBracketsLeft(leftTotal, re, re4, re2, re3, tempString, ENCODE_LBRACKET);
            tempString = replaceMisMatchedBracketsRight(rightTotal, re2, re3, re, re4, tempString, ENCODE_RBRACKET);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return tempString;

    }

    /**
     * Makes total passes; each pass finds the next opening bracket and checks whether a closing
     * starts after it and no later than the following opening. If not, the '<' at firstindex + 1
     * is replaced by val. Example "a<b": opening at 1, no closing follows, result "a&lt;b".
     */
    private static String replaceMisMatchedBracketsLeft(int total, RE re, RE re4, RE re2, RE re3, String replacedString, String val) {
        String theString = replacedString;

        int index = 0;
        int nextindex = 0;
        int firstindex = 0;
        boolean matched = true;
        for (int i = 0; i < total; i++) {
            nextindex = -1;

            if (re.match(theString, index))
                nextindex = re.getParenStart(0);

            if (re4.match(theString, index)) {
                if ((nextindex == -1) || (re4.getParenStart(0) < nextindex))
                    nextindex = re4.getParenStart(0);
            }

            if (nextindex > -1) {
                index = nextindex;
            } else {
                // With no opening found, the last character is taken as the bracket, which covers
                // the trailing '<' that replaceBrackets counts on its own.
                index = theString.length() - 1;
            }

            // The bracket itself sits at firstindex + 1, so the splice below keeps everything
            // before it and skips exactly that one character.
            firstindex = index - 1;
            nextindex = -1;
            if (re.match(theString, index + 1))
                nextindex = re.getParenStart(0);

            if (re4.match(theString, index + 1)) {
                if ((nextindex < 0) || (re4.getParenStart(0) < nextindex))
                    nextindex = re4.getParenStart(0);

            }
            // With no later opening, any closing up to the end of the string pairs with this one.
            if (nextindex < 0)
                nextindex = theString.length();

            index++;
            matched = false;

            // For "<b>": opening at 0, next opening none (3), and "b>" starts at 1, which is <= 3,
            // so the pair is kept unchanged.
            if (re2.match(theString, index)) {
                if (re2.getParenStart(0) <= nextindex)
                    matched = true;
            }
            if (re3.match(theString, index)) {
                if (re3.getParenStart(0) <= nextindex)
                    matched = true;
            }

            if (!matched) {
                if ((theString.length() >= firstindex)) {
                    String before = theString.substring(0, firstindex + 1);
                    String after = null;
                    String tempString = before + val;
                    if ((theString.length() > firstindex + 2)) {
                        after = theString.substring(firstindex + 2);
                        tempString = tempString + after;
                    }
                    theString = tempString;
                }
            }
        }
        return theString;
    }

    /**
     * Mirror of the left helper: here re and re4 find closings and re2 and re3 find openings, as
     * passed by replaceBrackets. A closing is kept only if an opening lies before it and this
     * closing is the first one after that opening; otherwise its '>' is replaced by val.
     */
    private static String replaceMisMatchedBracketsRight(int total, RE re, RE re4, RE re2, RE re3, String replacedString, String val) {
        String theString = replacedString;

        int index = 0;
        int nextindex = 0;
        int firstindex = 0;
        boolean matched = true;
        int previndex = 0;
        for (int i = 0; i < total; i++) {
            nextindex = -1;

            if (re.match(theString, index))
                nextindex = re.getParenStart(0);

            if (re4.match(theString, index)) {
                if ((nextindex == -1) || (re4.getParenStart(0) < nextindex))
                    nextindex = re4.getParenStart(0);
            }

            if (nextindex > -1) {
                index = nextindex;
                // Both closing patterns start one character before the '>', so the '>' is at
                // firstindex + 1.
                firstindex = index;
            } else {
                index = 0;
                // With no closing match, firstindex -1 makes the splice replace character 0, the
                // leading '>' counted in replaceBrackets.
                firstindex = -1;
            }


            nextindex = -1;
            // Openings are searched from the previous closing's position, so an opening already
            // paired with an earlier closing is not used again.
            if (re2.match(theString, previndex)) {
                if ((nextindex == -1) || (re2.getParenStart(0) < nextindex))
                    nextindex = re2.getParenStart(0);
            }
            if (re3.match(theString, previndex)) {
                if ((nextindex == -1) || (re3.getParenStart(0) < nextindex))
                    nextindex = re3.getParenStart(0);
            }


            if (nextindex < 0)
                nextindex = theString.length() + 1;

            matched = false;
            if (nextindex < index) {
                if (re.match(theString, nextindex)) {
                    if (re.getParenStart(0) == index)
                        matched = true;
                }
                if (re4.match(theString, nextindex)) {
                    if (re4.getParenStart(0) == index)
                        matched = true;
                }
            }

            if (!matched) {
                if ((theString.length() >= firstindex + 1)) {
                    String before = theString.substring(0, firstindex + 1);
                    String after = null;
                    String tempString = before + val;
                    if ((theString.length() >= firstindex + 2)) {
                        after = theString.substring(firstindex + 2);
                        tempString = tempString + after;
                    }
                    theString = tempString;
                }
            }
            // previndex remembers this closing so the next pass looks for openings only from here
            // onward.
            previndex = index;
            index++;
        }
        return theString;
    }

    /**
     * RE.match searches anywhere in the string. Example: "Dear %1%" gives true. Any exception,
     * including a regex syntax error, is swallowed and gives false.
     */
    public static boolean hasSubstitutionParam(String replacedString) {
        try {
            RE re = new RE(PARAM_MATCH_STRING);
            if (re.match(replacedString)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Pipes become spaces, tags are removed by a case-independent regex, the result is trimmed and
     * double quotes are removed. Example: "<b>A|B</b> \"x\"" becomes "A B x".
     */
    public static String encodeXMLString(String replacedString) {
        if (replacedString == null)
            return null;
        String tempString = replacedString;
        if (replacedString.indexOf(PIPE_STRING) > -1)
            tempString = replace(replacedString, PIPE_STRING, SPACE_STRING);
        tempString = RegExReplace(tempString, HTML_RE_STRING, EMPTY_STRING);
        tempString = tempString.trim();
        if (replacedString.indexOf(QUOTE_STRING) > -1)
            tempString = replace(tempString, QUOTE_STRING, EMPTY_STRING);

        return tempString;
    }

    /**
     * Runs the same pipe, tag, trim and quote steps as the one-argument form.
     */
    public static String encodeXMLString(String replacedString, boolean html) {
        if (replacedString == null)
            return null;
        String tempString = replacedString;
        if (replacedString.indexOf(PIPE_STRING) > -1)
            tempString = replace(replacedString, PIPE_STRING, SPACE_STRING);
        tempString = RegExReplace(tempString, HTML_RE_STRING, EMPTY_STRING);
        tempString = tempString.trim();
        if (replacedString.indexOf(QUOTE_STRING) > -1)
            tempString = replace(tempString, QUOTE_STRING, EMPTY_STRING);

        return tempString;
    }

    public static String encodeXMLStringNew(String replacedString) {
        return encodeXMLStringNew(replacedString, true, true);
    }

    /**
     * Returns null, not an empty list, when nothing matches. Example: "see QI~ab1 and QI~x" gives
     * ["ab1", "x"].
     */
    public static ArrayList getQuestionLabels(String replacedString) {
        Matcher m = QLABELPATTERN.matcher(replacedString);
        ArrayList list = null;
        int index = 0;
        while (m.find(index)) {
            if (list == null)
                list = new ArrayList();

            list.add(m.group(1).substring(3));
            // find(int) resets the matcher and then searches from that offset; every match is at
            // least three characters long, so the loop always moves forward.
            index = m.end();
        }

        return list;
    }

    /**
     * Ampersand handling uses a protect, escape and restore scheme in three passes. Then tags are
     * stripped (optional), pipes become spaces (optional), and quotes and any remaining brackets
     * are encoded. Example with both flags true: "a & b &lt; <i>c</i>|\"d\"" becomes "a &amp; b
     * &lt; c &quot;d&quot;".
     */
    public static String encodeXMLStringNew(String replacedString, boolean includeHtml, boolean includePipes) {
        if (replacedString == null)
            return null;
        String result = replacedString;

        Matcher m = XMLPATTERN.matcher(result);
        String repString = null;
        // Each existing entity is renamed to "---name;" one at a time with a fresh matcher per
        // pass. Only lowercase-letter names are protected, so a numeric reference such as "&#39;"
        // gets its ampersand escaped.
        while (m.find()) {
            repString = "---" + m.group(1) + ";";
            result = m.replaceFirst(repString);
            m = XMLPATTERN.matcher(result);
        }
        if (result.indexOf(AMPERSAND) > -1) {
            m = AMPERSANDPATTERN.matcher(result);
            result = m.replaceAll("&amp;");
        }

        // Turns the "---name;" markers back into entities after the bare ampersands have been
        // escaped.
        m = XMLPATTERN2.matcher(result);
        while (m.find()) {
            repString = "&" + m.group(1) + ";";
            result = m.replaceFirst(repString);
            m = XMLPATTERN2.matcher(result);
        }

        // Tags are stripped before bracket encoding; otherwise their brackets would be encoded and
        // HTMLPATTERN would no longer find them.
        if (includeHtml) {
            m = HTMLPATTERN.matcher(result);
            result = m.replaceAll(EMPTY_STRING);
        }
        if (includePipes) {
            m = PIPEPATTERN.matcher(result);
            result = m.replaceAll(SPACE_STRING);
        }
        if (result.indexOf(QUOTE_STRING) > -1) {
            m = QUOTEPATTERN.matcher(result);
            result = m.replaceAll("&quot;");
        }
        if (result.indexOf(LBRACKET) > -1) {
            m = LBRACKETPATTERN.matcher(result);
            result = m.replaceAll("&lt;");
        }
        if (result.indexOf(RBRACKET) > -1) {
            m = RBRACKETPATTERN.matcher(result);
            result = m.replaceAll("&gt;");
        }

        return result;
    }


    /**
     * Collapses runs of spaces into a single space.
     */
    public static String mtrim(String input) {
        // Only the space character is collapsed; tabs and newlines are copied as they are. A
        // trailing run becomes one space, so "a   b  " gives "a b ".
        if (input == null) {
            return input;
        }

        int i = -1;
        int l = input.length();

        StringBuffer output = new StringBuffer(l);

        while (++i < l) {
            if (input.charAt(i) == ' ') {
                // Skip until the next non white space char
                do {
                    // Advances past the whole run; the loop then appends a single space plus the
                    // first non-space character at i.
                    i++;
                } while (i < l && input.charAt(i) == ' ');
                // Append the space
                output.append(" ");
                // The run reached the end, so there is no character to append after the space.
                if (i >= l)
                    break;
            }

            output.append(input.charAt(i));
        }
        return output.toString();
    }

    /**
     * Literal, non-regex replacement of every occurrence from left to right. Null toReplace or
     * replaceWith, or no occurrence, returns input itself; a null input throws. Example:
     * replace("a.b.c", ".", "-") gives "a-b-c".
     */
    public static String replace(String input, String toReplace, String replaceWith) {
        if (toReplace == null) return input;
        if (replaceWith == null) return input;
        if (input.indexOf(toReplace) < 0) return input;
        StringBuffer output = new StringBuffer(input.length() + 20);
        int i = 0;
        int j = 0;
        while ((i = input.indexOf(toReplace, j)) > -1) {
            output.append(input.substring(j, i)).append(replaceWith);
            // Searching resumes after the replaced text, so replaceWith is never scanned again:
            // replace("aa", "a", "aa") gives "aaaa".
            j = i + toReplace.length();
        }
        output.append(input.substring(j));

        return output.toString();
    }

    /**
     * Positions are found in a lower-cased copy, but the text between matches is copied from the
     * original, so casing is kept outside the matches. Example: ("Foo fOO bar", "foo", "x") gives
     * "x x bar".
     */
    public static String replaceCaseIndependent(String input, String toReplace, String replaceWith) {
        if (toReplace == null) return input;
        if (replaceWith == null) return input;
        StringBuffer output = new StringBuffer();
        String inputLower = input.toLowerCase();
        toReplace = toReplace.toLowerCase();
        int i = 0;
        int j = 0;
        while ((i = inputLower.indexOf(toReplace, j)) > -1) {
            output.append(input.substring(j, i)).append(replaceWith);
            j = i + toReplace.length();
        }
        output.append(input.substring(j));
        return output.toString();
    }


    /**
     * Regular expression substitution
     */
    public static String RegExReplace(String replacedString, String subsout, String subsin) {
        // Uses Jakarta RE syntax, matches without regard to case and replaces every match. A
        // pattern error prints the trace and returns null instead of the input.
        if (subsout == null)
            return replacedString;
        if (subsin == null)
            return replacedString;
        String finalString = null;

        // A lone "|" would be an empty alternation, so it is escaped to match the literal pipe
        // character.
        if (subsout.equals(PIPE_STRING))
            subsout = BACK_SLASH_STRING + subsout;
        if (subsout.equals(QUOTE_STRING))
            subsout = BACK_SLASH_STRING + subsout;

        try {
            RE re = new RE(subsout);
            re.setMatchFlags(RE.MATCH_CASEINDEPENDENT);
            finalString = re.subst(replacedString, subsin);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return finalString;
    }


    /**
     * Regular expression substitution
     */
    public static String RegExReplaceNew(String replacedString, int replaceIndex, String subsin) {
        if (subsin == null)
            return replacedString;
        if (replacedString == null)
            return null;

        String finalString = null;

        try {
            Pattern p = getPattern(replaceIndex);
            Matcher m = p.matcher(replacedString);
            finalString = m.replaceAll(Matcher.quoteReplacement(subsin));
        } catch (Exception e) {
            System.out.println("subsin = " + subsin);
            System.out.println("type = " + replaceIndex);
            System.out.println("replacedString = " + replacedString);
            e.printStackTrace(System.out);
        }
        return finalString;
    }

    /**
     * Codes outside 0..9 fall through the switch and return null.
     */
    public static Pattern getPattern(int replaceIndex) {
        Pattern p = null;
        switch (replaceIndex) {

            case REPLACE_SPACE:
                p = SPACEPATTERN;
                break;

            case REPLACE_QUOTE:
                p = QUOTEPATTERN;
                break;

            case REPLACE_SINGLEQUOTE:
                p = SINGLEQUOTEPATTERN;
                break;

            case REPLACE_VALUE:
                p = VALUEPATTERN;
                break;

            case REPLACE_PIPE:
                p = PIPEPATTERN;
                break;

            case REPLACE_SUB1:
                p = SUB1PATTERN;
                break;

            case REPLACE_SUB2:
                p = SUB2PATTERN;
                break;

            case REPLACE_LOOPINSTANCE:
                p = LOOPPATTERN;
                break;

            case REPLACE_ORDINAL:
                p = ORDINALPATTERN;
                break;

            case REPLACE_DYNAMICVALUE:
                p = DYNAMICPATTERN;
                break;
        }

        return p;
    }

    /**
     * Requires the whole string to match, so "" gives true. \p{Alpha} is ASCII letters only unless
     * flags say otherwise. A supplied matcher is reset and keeps its own pattern, which avoids
     * allocating a new matcher. A null string throws inside the try and gives false.
     */
    public static boolean checkAlpha(String replacedString, Matcher m) {
        boolean check = false;
        try {
            if (m == null)
                m = ALPHAPATTERN.matcher(replacedString);
            else
                m.reset(replacedString);


            if (m.matches())
                check = true;
        } catch (Exception e) {
        }

        return check;
    }

    public static boolean checkAlpha(String replacedString) {
        return checkAlpha(replacedString, null);
    }

    /**
     * Regular expression substitution
     */
    public static String RegExReplaceNew(String replacedString, String subsout, String subsin) {
        if (subsout == null)
            return replacedString;
        if (subsin == null)
            return replacedString;
        if (replacedString == null)
            return null;

        String finalString = null;

        try {
            Pattern p = Pattern.compile(subsout);
            Matcher m = p.matcher(replacedString);
            finalString = m.replaceAll(subsin);
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
        return finalString;
    }

    public static String removeCRLF(String theString) {
        if (theString == null)
            return theString;

        // A lone "\n" or "\r" survives: "a\r\nb\nc" gives "ab\nc".
        return theString.replaceAll(CRLF, "");
    }

    public static String escapeDoubleQuotes(String theString) {
        if (theString == null)
            return theString;

        // Each double quote gets a backslash before it, for example a quoted word "hi" becomes
        // \"hi\".
        return replace(theString, QUOTE_STRING, ESCQUOTE);
    }

    /**
     * Splits on '~', overwrites token tokenId and joins again with '~'. Example: ("a~b~c", 1, "x")
     * gives "a~x~c". An index outside the token count throws ArrayIndexOutOfBoundsException.
     */
    public static String replaceNameElement(String replacedString, int tokenId, String replacementString) {
        StringBuffer replacedName = new StringBuffer();
        String[] names = parseName(replacedString);
        names[tokenId] = replacementString;
        for (int i = 0; i < names.length; i++) {
            replacedName.append(names[i]);
            if (i < names.length - 1)
                replacedName.append(TILDA_STRING);
        }

        return replacedName.toString();
    }

    public static String getLastToken(String responseName) {
        String[] names = parseName(responseName);
        // The positional accessors below assume a fixed layout: for "R~C1~Q7~2~0~p", token 1 is
        // "C1", 2 is "Q7", 3 is "2", 4 is "0", and getParameter(name, 1) reads token 5, "p".
        return names[names.length - 1];
    }

    public static String getQuestionContainerId(String responseName) {
        String[] names = parseName(responseName);
        return names[1];
    }

    public static String getQuestionId(String responseName) {
        String[] names = parseName(responseName);
        return names[2];
    }

    public static String getOccurrence(String responseName) {
        String[] names = parseName(responseName);
        return names[3];
    }

    public static String getLoopInstance(String responseName) {
        String[] names = parseName(responseName);
        return names[4];
    }

    public static String getParameter(String responseName, int index) {
        String[] names = parseName(responseName);
        // Offset 4 means getParameter(name, 0) returns the same token as getLoopInstance.
        return names[4 + index];
    }

    public static String[] parseName(String responseName) {
        // A single-character token sends this to StringTokenizer unless "~~" appears in the name.
        return parseString(responseName, TILDA_STRING);
    }


    /**
     * Plain text prefixing, case-sensitive and only for double-quoted attributes: with staticPath
     * "/s/", href="a.html" becomes href="/s/a.html". URLs that are already absolute get the prefix
     * too.
     */
    public static String replaceURLs(String replacedString, String staticPath, String imagePath) {
        String tempString = replace(replacedString, "href=\"", "href=\"" + staticPath);
        tempString = replace(tempString, "src=\"", "src=\"" + imagePath);

        return tempString;
    }

    /**
     * Extracts up to (and including) the tokenNumth string element of a "~"-separated responseName
     */
    public static String getNamePart(String responseName, int tokenNum) {
        // Joins the first tokenNum tokens: ("a~b~c", 2) gives "a~b"; tokenNum 0 gives "", and more
        // tokens than exist throws.
        StringBuffer tempName = new StringBuffer();
        String[] names = parseName(responseName);
        for (int i = 0; i < tokenNum; i++) {
            if (i != 0)
                tempName.append(TILDA_STRING);
            tempName.append(names[i]);
        }
        return tempName.toString();
    }

    /**
     * Parses parsedString separated by the regular expression token.
     */
    public static String[] old_parseString(String parsedString, String token) {
        String words[] = null;
        try {
            // Jakarta RE split, so token is a regular expression here; a pattern error is
            // swallowed and null is returned.
            words = new RE(token).split(parsedString);
        } catch (Exception e) {
        }
        return words;
    }

    /**
     * Parses parsedString separated by the regular expression token.
     */
    public static String[] parseString(String parsedString, String token, boolean eitherflag) {
        // A doubled separator goes to the regex split, because StringTokenizer would silently skip
        // the empty piece between the two separators.
        String tokentest = token + token;

        if (parsedString.indexOf(tokentest) > -1) {
            return old_parseString(parsedString, token);
        }

        // StringTokenizer treats each character of token as a separate delimiter. So a
        // multi-character token uses the regex split unless eitherflag asks for
        // any-of-these-characters splitting.
        if ((!eitherflag) && (token.length() > 1)) {
            return old_parseString(parsedString, token);
        }
        StringTokenizer st = new StringTokenizer(parsedString, token);
        String[] words = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            words[i] = st.nextToken();
            i++;
        }

        return words;
    }


    /**
     * Parses parsedString separated by the regular expression token.
     */
    public static String[] parseStringNew(String parsedString, String token) {
        String tokentest = token + token;

        if (parsedString.indexOf(tokentest) > -1) {
            return old_parseString(parsedString, token);
        }

        // String.split treats token as a java.util.regex pattern and drops trailing empty strings.
        String[] words = parsedString.split(token);
        return words;
    }


    /**
     * Parses parsedString separated by the regular expression token.
     */
    public static String[] parseString(String parsedString, String token) {
        return parseString(parsedString, token, false);
    }

    // Obfuscates addr together with a timestamp using a fixed character table; not real encryption.
    public static String enCrypt(String addr, boolean encrypt, int timeout_minutes) {
        // Encoding output: one header character, then two table characters per input character,
        // then one character per digit of the current millisecond time. timeout_minutes is used
        // only when decoding.
        String t = "";
        StringBuffer returnval = new StringBuffer();
        // Both branches must start from this same table; encoding changes the local copy, and
        // decoding repeats exactly those changes before reading the pairs.
        char enc[] = {'D', 'a', 'c', '0', 'e', 'h', 'g', 'f', 'A', 'j', 'C', 'l', 'v', 'x', '8', 'p', 'q', 'r', 's', '7', '2', '9', 'w', 'b', 'z', 'k'};
        StringBuffer tmp = new StringBuffer();
        for (int k = 0; k < enc.length; k++) tmp.append(enc[k]);
        // temp is a snapshot of the unmodified table; the header and timestamp digits are always
        // written and read through it.
        String temp = tmp.toString();
        if (encrypt) {
            StringBuffer timebuffer = new StringBuffer();
            t += new Date().getTime();
            // The header is the table entry at the position equal to the digit count n, so the
            // decoder learns the suffix length by looking up that character's position in temp.
            returnval.append(enc[t.length()]);
            for (int i = 0; i < t.length(); i++) {
                // 48 is the code of '0', so r is the digit's value from 0 to 9.
                int r = t.charAt(i) - 48;
                timebuffer.append(temp.charAt(r));
                // Each digit d moves enc[d] forward by d code points; digit 0 never changes
                // anything, because the new value equals the old one and the duplicate check stops
                // it.
                char s = (char) (enc[r] + r);
                boolean add = true;
                for (int j = 0; j < enc.length; j++) { // keep the table free of duplicate characters
                    if (enc[j] == s) {
                        add = false;
                        break;
                    }
                }
                if (add) enc[r] = s;
            }
            for (int i = 0; i < addr.length(); i++) {
                int r = addr.charAt(i);
                // Each character becomes two table entries, enc[code % 26] and then enc[code /
                // 26]. Example: code 65 gives indices 13 and 2. Codes of 676 and above would index
                // past the table and throw.
                int q = r % 26;
                String encdig = enc[q] + "";


                r -= q;
                q = r / 26;
                encdig = encdig + enc[q];

                returnval.append(encdig);
            }
            returnval.append(timebuffer);
        } else {
            StringBuffer timebuffer = new StringBuffer();
            // The header's position in the unmodified table is the number of timestamp digits at
            // the end.
            int p = temp.indexOf(addr.charAt(0));
            t = addr.substring(addr.length() - p);
            // Drops the header and the timestamp suffix, leaving only the two-character pairs.
            addr = addr.substring(1, addr.length() - p);
            // Replays the encoder's table changes digit by digit in the same order, so enc ends up
            // identical to the table the pairs were written with.
            for (int i = 0; i < t.length(); i++) {
                char time = (char) (temp.indexOf(t.charAt(i)) + 48);
                int r = time - 48;
                timebuffer.append(time);
                char s = (char) (enc[r] + r);
                boolean add = true;
                for (int j = 0; j < enc.length; j++) { // keep the table free of duplicate characters
                    if (enc[j] == s) {
                        add = false;
                        break;
                    }
                }
                if (add) enc[r] = s;
            }
            long elapsedtime = new Date().getTime() - Long.parseLong(timebuffer.toString());
            elapsedtime /= 60000;
            // An age at or above the limit returns null; a limit of 0 never expires.
            if ((elapsedtime >= timeout_minutes) && (timeout_minutes != 0))
                return null;
            // The pairs were written with the modified table, so lookups must use a fresh snapshot
            // of it instead of the original temp.
            tmp.setLength(0);
            for (int k = 0; k < enc.length; k++) tmp.append(enc[k]);
            temp = tmp.toString();

            for (int i = 0; i < addr.length(); i += 2) {
                // Reverses the pair order: the second character gives the multiple of 26 and the
                // first gives the remainder. Example: indices 13 and 2 give 2 * 26 + 13 = 65.
                int r = temp.indexOf(addr.charAt(i + 1)) * 26;
                r += temp.indexOf(addr.charAt(i));
                returnval.append((char) r);
            }
        }
        return returnval.toString();
    }

    /**
     * Reads the header and timestamp suffix the same way as the decode branch of enCrypt and
     * returns the embedded millisecond time. No expiry check and no table replay are needed,
     * because digits are always written with the unmodified table.
     */
    public static long getRenderedTime(String rendered) {
        String t = "";
        char enc[] = {'D', 'a', 'c', '0', 'e', 'h', 'g', 'f', 'A', 'j', 'C', 'l', 'v', 'x', '8', 'p', 'q', 'r', 's', '7', '2', '9', 'w', 'b', 'z', 'k'};
        StringBuffer tmp = new StringBuffer();
        for (int k = 0; k < enc.length; k++) tmp.append(enc[k]);
        String temp = tmp.toString();
        StringBuffer timebuffer = new StringBuffer();
        int p = temp.indexOf(rendered.charAt(0));
        t = rendered.substring(rendered.length() - p);
        for (int i = 0; i < t.length(); i++) {
            char time = (char) (temp.indexOf(t.charAt(i)) + 48);
            timebuffer.append(time);
        }
        return Long.parseLong(timebuffer.toString());
    }

    public static String formatPhone(String phoneNumber) {
        // The length check counts all characters, but only digits are kept after it. Example:
        // "555.123.4567x89" gives "(555) 123-4567 89": ") " after the third digit, "-" after the
        // sixth and a space after the tenth.
        if (phoneNumber.length() < 7) return phoneNumber;
        String newPhone = "(";
        int loc = 0;
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (phoneNumber.charAt(i) >= '0' && phoneNumber.charAt(i) <= '9') {
                newPhone += phoneNumber.charAt(i);
                if (loc == 2) newPhone += ") ";
                if (loc == 5) newPhone += '-';
                if (loc == 9) newPhone += ' ';
                loc++;
            }
        }
        return newPhone;
    }

}
