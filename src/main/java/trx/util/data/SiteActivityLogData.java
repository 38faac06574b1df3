/*
 * Holds one site-activity log record: a type code, a message, program and survey context, function
 * timing and client details taken from an HTTP request. The request constructor copies the
 * User-Agent header, the remote address and a shortened session id, then hands the header to
 * parseUserAgent, which stores browser and OS labels. debugString and toXML render the same
 * fields, and both add the five program and survey fields only when programId is non-null.
 * serverTime holds milliseconds and is rendered both as a number and as a Timestamp.
 */
package trx.util.data;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import trx.util.Logger;

public class SiteActivityLogData implements Serializable{

    /**
     * Stays 0 until setServerTime is called, so the rendered serverTimeStamp is then the epoch
     * instant.
     */
    private long   serverTime;

    //Activity type code constants
    public static final String SAL_CONTENT_VIEW     = "CONT_VIEW";
    /**
     * Nothing in this class checks typeCode against these constants; any string is accepted.
     */
    public static final String SAL_SURVEY_VIEW      = "SURVEY_VIEW";
    public static final String SAL_SURVEY_SUBMIT    = "SURVEY_SUBMIT";    
    public static final String SAL_WELCOME          = "WELCOME";
    public static final String SAL_REGISTRATION     = "REGISTRATION";
    public static final String SAL_LOGIN            = "LOGIN";
    public static final String SAL_FORGOT           = "FORGOT";
    public static final String SAL_PROFILE          = "PROFILE";
    public static final String SAL_DIRECTOR         = "DIRECTOR";
    public static final String SAL_DATABASE         = "DATABASE";
    public static final String SAL_ERROR            = "ERROR";
    public static final String SAL_EMAIL            = "EMAIL";
    public static final String SAL_USER_INFO        = "USER_INFO";
    public static final String SAL_FORM        = "FORM";

    // site activity fields
    private String typeCode;
    private String targetRxId;
    private String host;
    private String ua;
    private String browser;
    private String OS;
    private String targetRxModule;
    private String message;

    private String sessionId;
    private String programId;
    private String eventId;
    private String surveyId;
    private String surveyPageNo;
    private String surveyComponentLabel;
    private String functionName;
    private String functionTime;
    private String userIP;

    /**
     * Neither debugString nor toXML includes this flag.
     */
    private boolean error;

    public SiteActivityLogData() {
    }

    public SiteActivityLogData(String typeCode, String message) {
        this.typeCode = typeCode;
        this.message = message;
    }

    /**
     * All request handling sits in one try block, so an exception at any step is logged as a
     * warning and leaves the later client fields unset; a null request leaves all of them null.
     */
    public SiteActivityLogData(String typeCode, HttpServletRequest req, String message, String trxid) {
        this.typeCode = typeCode;
        this.message = message;
        this.targetRxId = trxid;

        try {
            if (req != null) {
                String ua = req.getHeader("User-Agent");
                this.ua = ua;
                userIP = req.getRemoteAddr();
                // getSession() on a servlet request creates a session when none exists, and the id
                // passes through setSessionId so it is cut to 20 characters.
                setSessionId(req.getSession().getId());
                // With no User-Agent header, browser and OS stay null rather than becoming empty
                // strings.
                if (ua != null) { parseUserAgent(ua); }
            }
        } catch (Exception e) {
            // The logger is created only when the request step fails.
            Logger log = new Logger(this.getClass().getName());
            log.warning("Could not parse UA string from request", e);
        }
    }

    /**
     * programId gates the output of all five fields, so a null pid hides the other four even when
     * they are set.
     */
    public void setProgramInfo(String pid, String eid, String sid, String pageNo, String compLabel) {
        programId = pid;
        eventId = eid;
        surveyId = sid;
        surveyPageNo = pageNo;
        surveyComponentLabel = compLabel;
    }

    public void setFunctionInfo(String name, String time) {
        functionName = name;
        functionTime = time;
    }

    public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

    public String getTargetRxModule() {
		return targetRxModule;
	}

	public void setTargetRxModule(String targetRxModule) {
		this.targetRxModule = targetRxModule;
	}

	public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTargetRxId() {
        return targetRxId;
    }

    public void setTargetRxId(String targetRxId) {
        this.targetRxId = targetRxId;
    }

    public String getBrowser() {

        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSessionId() {
        return sessionId;
    }

    // session ids are truncated to 20 characters
    public void setSessionId(String sessionId) {
        // A 32-character id keeps its first 20 characters; null and shorter ids are stored
        // unchanged.
        if (sessionId != null && sessionId.length() > 20) {
            this.sessionId = sessionId.substring(0,20);
        } else {
            this.sessionId = sessionId;
        }
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyPageNo() {
        return surveyPageNo;
    }

    public void setSurveyPageNo(String surveyPageNo) {
        this.surveyPageNo = surveyPageNo;
    }

    public String getSurveyComponentLabel() {
        return surveyComponentLabel;
    }

    public void setSurveyComponentLabel(String surveyComponentLabel) {
        this.surveyComponentLabel = surveyComponentLabel;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionTime() {
        return functionTime;
    }

    public void setFunctionTime(String functionTime) {
        this.functionTime = functionTime;
    }

    public String getUserIP() {
        return userIP;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
    }

    public boolean getError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}	
    
    

    /**
     * Returns a multi-line description of all fields, for debugging
     */ 
    public String debugString() {
        // Null fields print as the text null here, unlike toXML.
        StringBuffer sb = new StringBuffer();
        sb.append("TypeCode: ").append(typeCode).append("\n");
        sb.append("targetRxModule: ").append(targetRxModule).append("\n");
        sb.append("targetRxId: ").append(targetRxId).append("\n");
        sb.append("Message: ").append(message).append("\n");
        sb.append("host: ").append(host).append("\n");
        sb.append("browser: ").append(browser).append("\n");
        sb.append("OS: ").append(OS).append("\n");
        sb.append("sessionId: ").append(sessionId).append("\n");
        sb.append("functionName: ").append(functionName).append("\n");
        sb.append("functionTime: ").append(functionTime).append("\n");
        sb.append("serverTime: ").append(serverTime).append("\n");
        sb.append("serverTimeStamp: ").append(new Timestamp(serverTime)).append("\n");
        sb.append("userIP: ").append(userIP).append("\n");

        // Only programId is tested; the other four may still print as null.
        if (programId != null) {
            sb.append("programId: ").append(programId).append("\n");
            sb.append("eventId: ").append(eventId).append("\n");
            sb.append("surveyId: ").append(surveyId).append("\n");
            sb.append("surveyPageNo: ").append(surveyPageNo).append("\n");
            sb.append("surveyComponentLabel: ").append(surveyComponentLabel).append("\n");
        }

        return sb.toString();
    }

    /**
     * Returns the fields that debugString describes, one element each, under one root
     */
    public String toXML() {
        // Null fields become empty elements because appendElement substitutes an empty string.
        StringBuffer sb = new StringBuffer();
        sb.append("<siteActivity>");
        appendElement(sb, "typeCode", typeCode);
        appendElement(sb, "targetRxModule", targetRxModule);
        appendElement(sb, "targetRxId", targetRxId);
        appendElement(sb, "message", message);
        appendElement(sb, "host", host);
        appendElement(sb, "browser", browser);
        appendElement(sb, "OS", OS);
        appendElement(sb, "sessionId", sessionId);
        appendElement(sb, "functionName", functionName);
        appendElement(sb, "functionTime", functionTime);
        appendElement(sb, "serverTime", String.valueOf(serverTime));
        appendElement(sb, "serverTimeStamp", String.valueOf(new Timestamp(serverTime)));
        appendElement(sb, "userIP", userIP);

        if (programId != null) {
            appendElement(sb, "programId", programId);
            appendElement(sb, "eventId", eventId);
            appendElement(sb, "surveyId", surveyId);
            appendElement(sb, "surveyPageNo", surveyPageNo);
            appendElement(sb, "surveyComponentLabel", surveyComponentLabel);
        }
        sb.append("</siteActivity>");
        return sb.toString();
    }

    /**
     * Only the value is XML-escaped, so a value a<b is written as a&lt;b; the element name goes in
     * as given, so callers pass fixed names.
     */
    private static void appendElement(StringBuffer sb, String name, String value) {
        sb.append("<").append(name).append(">").append(StringEscapeUtils.escapeXml(StringUtils.defaultString(value))).append("</").append(name).append(">");
    }
    
    
    /**
    * Method to parse the UA string and get the browser and OS info
     *
     * @param UA the User-Agent header value
    */
    private void parseUserAgent(String UA) {
        // Membership is a substring test on this whole list text, so the product token only has to
        // appear inside it.
        String browsers = "FIREFOX, NETSCAPE, SAFARI, CAMINO, MOSAIC, OPERA, GALEON";
        // product[/version] [lang] (comment)
        String ps = "([^/\\p{Space}]*)(/([^\\p{Space}]*))?([\\p{Space}]*\\[[a-zA-Z][a-zA-Z]\\])?[\\p{Space}]*(\\((([^()]|(\\([^()]*\\)))*)\\))?[\\p{Space}]*";
        // Groups: 1 is the product token, 3 the version after a slash, 4 an optional bracketed
        // two-letter language tag, and 6 the text inside a parenthesized comment, allowing one
        // level of nested parentheses. The pattern is compiled on every call.
        Pattern p = Pattern.compile(ps);
        Matcher matcher = p.matcher(UA);
        String product = "";
        String version = "";
        String os = "";
        String subProduct = "";

       // Every part of the pattern is optional, so the first find matches at the start of any
       // string, possibly as an empty match; the later find calls each step on to the next product
       // token, so their order decides which token is read.
       if (matcher.find()) {

            String mproduct = "";
            String mversion = "";
            String comment = "";
            float version_num = 0;

            if (matcher.group(1) != null) {
                mproduct = matcher.group(1).toUpperCase();
            }

            if (matcher.group(3) != null) {
                mversion = matcher.group(3);
            }

            if (matcher.group(6) != null) {
               comment = matcher.group(6).toUpperCase();
            }

            // The version is cut to one digit after its first dot before parsing, so 4.78 becomes
            // 4.7; with no dot, version_num stays 0 and the text is kept whole.
            if(mversion.length() > 0 && mversion.indexOf(".") > -1)
               {
                   mversion = mversion.substring(0, mversion.indexOf(".")+2);
                   version_num = Float.parseFloat(mversion);
               }

            if(mproduct.length() > 0) {

                // The comment is split on semicolon plus space, so COMPATIBLE; MSIE 6.0; WINDOWS
                // NT 5.1 gives MSIE 6.0 as the default product and WINDOWS NT 5.1 as the OS.
                String[] cc = comment.split("; ");

                product = cc.length > 1 ? cc[1] : mproduct;
                product = product.replaceAll("/"," ");
                os = cc.length > 2 ? cc[2] : "";
                subProduct = cc.length > 3 ? cc[3] : "";

                // With that comment and a MOZILLA token, the next branch splits MSIE 6.0 into
                // product MSIE and version 6.0, and the later MSIE check renames it, giving
                // Internet Explorer 6.0 on Windows XP.
                if(browsers.indexOf(mproduct) > -1) {
                    product = mproduct;
                    version = mversion;
                } else if (mproduct.startsWith("MOZILLA") &&
                   comment.indexOf("COMPATIBLE") > -1 &&
                   product.indexOf(" ") > -1) {
                    version = product.substring(product.indexOf(" ") + 1);
                    product = product.substring(0, product.indexOf(" "));
                } else if (comment.startsWith("MACINTOSH")) {
                    // The Macintosh, Windows, X11 and OS/2 branches take the next product token as
                    // the product, keeping its case, and leave version empty.
                    if (matcher.find() && matcher.group(1) != null) {
                            product = matcher.group(1);
                    }
                } else if (comment.startsWith("WINDOWS")) {
                    if(matcher.find() && matcher.group(1) != null) {
                        product = matcher.group(1);
                    }
                } else if (comment.startsWith("X11")) {
                    if(matcher.find()) { product = matcher.group(1); }
                } else if (comment.startsWith("OS/2")) {
                    if(matcher.find() && matcher.group(1) != null) {
                        product = matcher.group(1);
                    }
                } else if(mproduct.startsWith("MOZILLA")) {
                    // Reached only for a MOZILLA token whose comment matched none of the branches
                    // above; a parsed version of 4.7 gives Netscape, and 5.0 or higher gives
                    // Mozilla.
                    product = version_num < 5.0 ? "Netscape" : "Mozilla";
                    version = mversion;
                }
                else {
                    product = mproduct;
                    version = mversion;
                }

                // Moves the matcher past whatever token was read last, so for a Windows comment
                // followed by Gecko/... and then Firefox/2.0 the earlier branch reads Gecko and
                // this one reads Firefox 2.0; the empty version then adds a trailing space.
                if (UA.toUpperCase().indexOf("GECKO") > -1) {
                    if (matcher.find()) {
                        if(matcher.group(1) != null && matcher.group(1).length() > 0) {
                            product = matcher.group(1) + " " + matcher.group(3);
                        } else {
                            product = "Gecko";
                        }
                    }
                } else if (UA.toUpperCase().indexOf("WEBTV") > -1) {
                    product = "WebTV";
                    os = "WebTV";
                }
                if(product.indexOf("MSIE") > -1) {
                    product = "Internet Explorer";
                }
                // With the comment COMPATIBLE; MSIE 6.0; AOL 9.0; WINDOWS NT 5.1 the product
                // becomes Internet Explorer 6.0 (AOL 9.0), and the fourth comment item, WINDOWS NT
                // 5.1, becomes the OS.
                if(os.indexOf("AMERICA") > -1 || os.indexOf("AOL") > -1) {
                    product = product + " " + version + " (" + os + ")";
                    os = subProduct;
                } else {
                    product = product + " " + version;
                }
                
                // The order matters, because WINDOWS NT 5.01 also contains WINDOWS NT 5.0 and must
                // be tested first; the Windows ME test reads the whole comment rather than the OS
                // item, and an OS value that matches no test keeps its uppercase text.
                if(os.indexOf("WINDOWS NT 6.0") >- 1) {
                    os = "Windows Vista";
                } else if(os.indexOf("WINDOWS NT 5.2") >- 1) {
                    os = "Windows Server 2003, XP";
                } else if(os.indexOf("WINDOWS NT 5.1") >- 1) {
                    os = "Windows XP";
                } else if(os.indexOf("WINDOWS NT 5.01") >- 1) {
                    os = "Windows 2000 (SP1)";
                } else if(os.indexOf("WINDOWS NT 5.0") >- 1) {
                    os = "Windows 2000";
                } else if(os.indexOf("WINDOWS NT 4.0") >- 1) {
                    os = "Windows NT 4.0";
                } else if(comment.indexOf("WIN 9X 4.90") >- 1) {
                    os = "Windows ME";
                } else if(os.indexOf("WINDOWS 98") >- 1) {
                    os = "Windows 98";
                } else if(os.indexOf("WINDOWS 95") >- 1) {
                    os = "Windows 95";
                } else if(os.indexOf("WINDOWS CE") >- 1) {
                    os = "Windows CE";
                } else if(os.indexOf("MACIN") >- 1 || os.indexOf("MAC OS") >- 1 || comment.indexOf("MACOS") >- 1) {
					os = "Macintosh " + "(" + os + ")";
                } else if (os.indexOf("OS/2") >- 1 || os.indexOf("WARP") >- 1) {
                    os = "OS/2 " + "(" + os + ")";
                }
            }
        }

		// Both are assigned even when the product token was empty, so they end up as empty strings
		// in that case.
		browser=product;
		OS=os;
    }

}
