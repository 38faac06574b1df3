/*
 * STAND-IN for an Oracle database server, reached through the Oracle thin driver's URLs
 * (jdbc:oracle:thin:@host:port:NAME). No Oracle server can be had here: this driver answers those URLs
 * with an H2 file database per name under target/oracle-standin/, in H2's Oracle mode. A new database
 * gets the project's schema (schema.sql) and oracle-standin.sql (the data dictionary view and the stored
 * packages the code calls, see StoredPackages). Statements go to H2 unchanged but for the Oracle forms
 * the project's SQL uses and H2 lacks: an anonymous block "BEGIN ? := pkg.f(..); END;", a database link
 * "table@link", the "(+)" outer join, and writing a LOB through the locator selected FOR UPDATE.
 * The first user to open a database owns it; other credentials are refused, as Oracle would.
 */
package standin.oracle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleStandInDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final File BASE = new File("target/oracle-standin");

    private static final Pattern BLOCK = Pattern.compile("(?is)^\\s*begin\\s*\\?\\s*:=\\s*(.*?)\\s*;\\s*end\\s*;\\s*$");
    private static final Pattern DB_LINK = Pattern.compile("\\b(\\w+)@(\\w+)\\b");
    private static final Pattern OUTER_JOIN = Pattern.compile("(?is)(\\w+\\.\\w+\\s*=\\s*(\\w+)\\.\\w+)\\s*\\(\\+\\)\\s*(and\\s+)?");
    private static final Pattern FOR_UPDATE = Pattern.compile("(?is)^\\s*select\\s+(\\w+)\\s+from\\s+(\\w+)\\s+where\\s+(.*?)\\s+for\\s+update\\s*$");

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only thin-driver URLs are accepted in this stub, unlike the Oracle driver, which also
     * accepts other forms such as jdbc:oracle:oci URLs.
     */
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String target = url.substring(PREFIX.length());
        // Only the text after the last ':' or '/' names the database, upper-cased, and host and
        // port are ignored. The same name on any host therefore opens the same local file, unlike
        // Oracle, where host and port select the server.
        String name = target.substring(Math.max(target.lastIndexOf(':'), target.lastIndexOf('/')) + 1).toUpperCase();
        String user = info.getProperty("user", "");
        String password = info.getProperty("password", "");
        Connection h2 = open(name, user, password);
        return (Connection) proxy(Connection.class, new Handler(h2, new Session(user, password)));
    }

    /** Opens (and on first use creates) the H2 database behind an Oracle database name. */
    private static synchronized Connection open(String name, String user, String password) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        Connection c = org.h2.Driver.load().connect(h2Url(name), p);
        Statement s = c.createStatement();
        try {
            ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'ALL_TAB_COLUMNS'");
            rs.next();
            if (rs.getInt(1) == 0) {
                s.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
                s.execute("RUNSCRIPT FROM 'classpath:/oracle-standin.sql'");
            }
        } finally {
            s.close();
        }
        return c;
    }

    private static String h2Url(String name) {
        return "jdbc:h2:file:" + new File(BASE, name).getAbsolutePath() + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;BUILTIN_ALIAS_OVERRIDE=TRUE";
    }

    /** Rewrites the Oracle forms H2 lacks; creates the linked tables a database link needs. */
    static String translate(String sql, Session session, Connection h2) throws SQLException {
        Matcher m = BLOCK.matcher(sql);
        if (m.matches()) {
            sql = "{? = call " + m.group(1) + "}";
        }
        m = OUTER_JOIN.matcher(sql);
        if (m.find()) {
            String rest = sql.substring(0, m.start()) + sql.substring(m.end());
            Pattern item = Pattern.compile("(?is),\\s*((?:\\((?:[^()]|\\([^()]*\\))*\\)|\\w+)\\s+" + m.group(2) + ")(\\s+where\\s)");
            sql = item.matcher(rest).replaceFirst(Matcher.quoteReplacement(" left join ") + "$1 on "
                    + Matcher.quoteReplacement(m.group(1)) + "$2");
        }
        m = DB_LINK.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String table = m.group(1).toUpperCase();
            String link = m.group(2).toUpperCase();
            open(link, session.user, session.password).close();
            Statement s = h2.createStatement();
            s.execute("CREATE SCHEMA IF NOT EXISTS " + link);
            s.execute("CREATE GLOBAL TEMPORARY LINKED TABLE IF NOT EXISTS " + link + "." + table + "('org.h2.Driver', '" + h2Url(link)
                    + "', '" + session.user + "', '" + session.password + "', 'PUBLIC', '" + table + "') READONLY");
            s.close();
            m.appendReplacement(sb, link + "." + table);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Oracle's name for an H2 column type, as ALL_TAB_COLUMNS gives it too. */
    static String oracleType(String h2Type) {
        String[][] names = {{"CHARACTER VARYING", "VARCHAR2"}, {"CHARACTER", "CHAR"}, {"NUMERIC", "NUMBER"},
            {"DECFLOAT", "NUMBER"}, {"INTEGER", "NUMBER"}, {"BIGINT", "NUMBER"}, {"TIMESTAMP", "DATE"},
            {"CHARACTER LARGE OBJECT", "CLOB"}, {"BINARY LARGE OBJECT", "BLOB"}};
        for (int i = 0; i < names.length; i++) {
            if (names[i][0].equals(h2Type)) {
                return names[i][1];
            }
        }
        return h2Type;
    }

    static Object proxy(Class type, InvocationHandler h) {
        return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class[] {type}, h);
    }

    /** The credentials of a connection. */
    static class Session {
        final String user;
        final String password;

        Session(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** Passes calls to the H2 object, translating statements and handing out LOB locators. */
    static class Handler implements InvocationHandler {
        private final Object target;
        private final Session session;
        private final Connection h2;
        private final Matcher forUpdate;
        private final Map params;

        Handler(Connection h2, Session session) {
            this(h2, session, h2, null, null);
        }

        Handler(Object target, Session session, Connection h2, Matcher forUpdate, Map params) {
            this.target = target;
            this.session = session;
            this.h2 = h2;
            this.forUpdate = forUpdate;
            this.params = params != null ? params : new TreeMap();
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"))) {
                args[0] = translate((String) args[0], session, h2);
            }
            if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer) {
                params.put(args[0], args[1]);
            }
            if (forUpdate != null && target instanceof ResultSet && name.equals("getBlob")) {
                return proxy(Blob.class, new Locator(this));
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Statement) {
                Matcher m = (args != null && args.length > 0 && args[0] instanceof String) ? FOR_UPDATE.matcher((String) args[0]) : null;
                return proxy(method.getReturnType(), new Handler(result, session, h2, m != null && m.matches() ? m : null, null));
            }
            if (result instanceof ResultSet || result instanceof ResultSetMetaData) {
                return proxy(method.getReturnType(), new Handler(result, session, h2, forUpdate, params));
            }
            if (target instanceof ResultSetMetaData && name.equals("getColumnTypeName")) {
                return oracleType((String) result);
            }
            return result;
        }
    }

    /** A LOB locator: what is written through it is stored in the selected row when the stream is closed. */
    static class Locator implements InvocationHandler {
        private final Handler statement;

        Locator(Handler statement) {
            this.statement = statement;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Every Blob method except setBinaryStream throws in this stub, unlike an Oracle BLOB
            // locator, which also supports reading, length and the other java.sql.Blob methods.
            if (!method.getName().equals("setBinaryStream")) {
                throw new SQLException("LOB locator stand-in: " + method.getName() + " is not supported");
            }
            return new ByteArrayOutputStream() {
                public void close() throws IOException {
                    Matcher m = statement.forUpdate;
                    try {
                        PreparedStatement ps = statement.h2.prepareStatement("UPDATE " + m.group(2) + " SET " + m.group(1)
                                + " = ? WHERE " + m.group(3));
                        ps.setBytes(1, toByteArray());
                        for (java.util.Iterator it = statement.params.entrySet().iterator(); it.hasNext();) {
                            Map.Entry e = (Map.Entry) it.next();
                            ps.setObject(((Integer) e.getKey()).intValue() + 1, e.getValue());
                        }
                        ps.executeUpdate();
                        ps.close();
                    } catch (SQLException e) {
                        throw new IOException(e);
                    }
                }
            };
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger("standin.oracle");
    }
}
