package trx.util.db;

/**
 * Creates ConnectionCreator objects.  The connections.xml file specifies
 * which ConnectionCreator objects will be created.
 */
class ConnectionCreatorFactory {

    public
    static
    ConnectionCreatorFactory
    newInstance() {
        ConnectionCreatorFactory instance = null;

        try {
            instance = (ConnectionCreatorFactory)
                       ConnectionCreatorFactory.class.newInstance();
        } catch (InstantiationException ie) {
        } catch (IllegalAccessException iae) {}

        return instance;
    } 

    /**
     * Creates a new ConnectionCreator object, based on the information
     * contained in the connections.xml file.
     * @param dataSource JNDI name of data source
     * @param pool Name of connection pool to retrieve associated data source
     *             from
     * @param username Username that will connect to database
     * @param password Password that will connect to database
     * @param dbUrl JDBC URL that indicates connection parameters
     * @param driverClass Class name of the driver used to make this connection
     */
    public 
    ConnectionCreator
    newConnectionCreator(String dataSource,
                         String pool,
                         String username,
                         String password,
                         String dbUrl,
                         String driverClass) {

        if (dataSource == null) {
            if (pool == null) { // no pool, no datasource - use url
                return new UrlConnectionCreator(username,
                                                password,
                                                dbUrl,
                                                driverClass);

            } else { // no datasource, but we have a pool
                return new PoolConnectionCreator(pool,
                                                 dbUrl,
                                                 driverClass);
            }
        } else { // we have specified the JNDI name of the data source
            return new DataSourceConnectionCreator(dataSource);
        }

    }

}
