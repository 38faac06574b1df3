package trx.util.db;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import trx.util.MiscUtil;

/**
 * Maps PersistentObject subclasses to tables by reflection: each public field is a column of the
 * same name, and getPrimaryKey names the key columns. Temporal objects keep their versions as rows
 * whose key includes an end date; the current version carries end of time, 3000-01-01 23:59:59.
 * The name-based methods open a connection per call and close it afterwards.
 */
public class PersistenceService {

   private static final String CLASS_NAME = "PersistenceService";

   private static Logger log = Logger.getLogger(CLASS_NAME);

   private final static String PRIMARY_KEY_FIELDNAME = "primary_key";

   private final static String SEQUENCE_FIELDNAME = "sequence";

   /**
    * Holds both TO_DATE arguments, the value and its mask, so it is always wrapped as "TO_DATE(" +
    * TEMPORAL_END_DATE + ")". It has to agree with the TEMPORAL_END_* fields below, which build
    * the same instant on the Java side.
    */
   private final static String TEMPORAL_END_DATE = "'3000-01-01 23:59:59', 'yyyy-mm-dd hh24:mi:ss'";

   private final static int TEMPORAL_END_YEAR = 3000;

   /**
    * Calendar months start at 0, hence the constant instead of 1.
    */
   private final static int TEMPORAL_END_MONTH = Calendar.JANUARY;

   private final static int TEMPORAL_END_DAY = 1;

   private final static int TEMPORAL_END_HOUR = 23;

   private final static int TEMPORAL_END_MINUTE = 59;

   private final static int TEMPORAL_END_SECOND = 59;

   public final static String BIND_VARIABLE = "  ?  ";

   //persistence service interface

   /**
    * Calls persistObject and Creates a connection based on the userid and
    * database name passed to it
    * 
    * @param po -
    *           object to be persisted
    * @param String -
    *           username
    * @param String -
    *           database name
    * 
    * @return PersistentObject - The persisted object
    */
   public static PersistentObject persistObject(PersistentObject po, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      // When no connection is returned, nothing is persisted and the object comes back unchanged.
      if (conn != null) {
         try {
            po = persistObject(po, conn);
         } finally {
            //Close the DB connection.
            try {
               // A failure to close does not replace the result of a completed persist in this
               // overload.
               conn.close();
            } catch (SQLException e) {

            }
         }
      }
      return po;

   }

   /**
    * Performs action based on what the po is.
    * <ul>
    * <li>If it is new: insert into database
    * <li>If it is modified: update in the database
    * <li>If it is deleted: delete from the database.
    * </ul>
    * Then the instance is returned to the caller with the isNew flag set to
    * false, and modified flag cleared.
    * 
    * @param po -
    *           object to be persisted
    * 
    * @param conn -
    *           connection object
    * 
    * @return PersistentObject - the persisted object
    */
   public static PersistentObject persistObject(PersistentObject po, Connection conn) throws PersistenceException {

      try {

         // Serves as an instanceof check done by class name. A missing class surfaces as a
         // PersistenceException.
         Class c = Class.forName("trx.util.db.TemporalPersistentObject");
         // The temporal test comes first because a temporal object's ended and new-version flags
         // change what delete, insert and update do. Without the test, temporal objects would take
         // the plain branch below.
         if (c.isInstance(po)) {

            TemporalPersistentObject tpo = (TemporalPersistentObject) po;

            if (tpo.isDeleted()) {
               // For temporal objects a delete removes the matching row outright, matched on its
               // end date too, rather than ending it. Other versions of the same record stay in
               // the table.
               po = deleteObject(tpo, conn);
            } else if (tpo.isEffectiveEnded()) { //handled like a delete, but need
               // the date.
               if (!tpo.isNew()) {
                  // updateObject matches on every key column, the end date included, using the
                  // values held in the object. The object's end date must therefore equal the
                  // stored end of time for the pending changes to reach the row. Only after that
                  // is the row ended.
                  po = updateObject(tpo, conn);

                  java.util.Date now = new java.util.Date();
                  java.sql.Timestamp now_ts = new java.sql.Timestamp(now.getTime());
                  SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  // Ends the current row as of now, to whole seconds. An object flagged as ended
                  // that is also new is neither inserted nor ended.
                  effectiveEndTemporalObject(tpo, now_ts, fmtDate, conn);
               }
            } else if (tpo.isNew()) {
               po = insertTemporalObject(tpo, conn);
            } else if (tpo.isNewTemporal()) {
               // An existing object marked as a new version ends the current row and is written as
               // a new row effective from now.
               po = upsertTemporalObject(tpo, conn);
            } else if (tpo.isModified()) {
               // A plain modification rewrites the current row in place and opens no new version.
               po = updateObject(tpo, conn);
            }
         } else {
            if (po.isDeleted()) {
               po = deleteObject(po, conn);
            } else if (po.isNew()) {
               po = insertObject(po, conn);
            } else if (po.isModified()) {
               po = updateObject(po, conn);
            }
         }

         return po;
      } catch (ClassNotFoundException e) {
         throw new PersistenceException(e.getMessage(), e);
      }

   }

   /**
    * Persist all members of ArrayList of PersistentObjects.
    * 
    * @param array
    *           of ArrayList of PersistentObjects
    * 
    * @param username
    * 
    * @param database
    */
   public static void persistObjects(ArrayList pos, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      // When no connection is returned, nothing is persisted.
      if (conn != null) {
         try {
            persistObjects(pos, conn);
         } finally {
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }
   }

   /**
    * Persist all members of ArrayList of PersistentObjects by calling
    * persistObject for each of them.
    * 
    * @param ArrayList
    *           of PersistentObjects
    * 
    * @param Connection
    */
   public static void persistObjects(ArrayList pos, Connection conn) throws PersistenceException {
      // A null or empty list does nothing. No commit or rollback is issued here, so a failure
      // stops the loop while earlier elements keep whatever effect the connection's commit mode
      // gives them.
      if (pos != null && pos.size() > 0) {
         for (int i = 0; i < pos.size(); i++) {
            // The object returned by persistObject is not written back into the list.
            persistObject((PersistentObject) pos.get(i), conn);
         }
      } else { //just return because pos is either null or has zero length
         return;
      }

   }

   /**
    * Inserts po based in userid and database name into the database based on the
    * class of po object and sets the isNew flag to false and clears
    * modifiedFields
    * 
    * @param po -
    *           the object that will inserted into the database.
    * @param String -
    *           userid
    * @param String -
    *           database
    * 
    * @return PersistentObject - the object that was inserted into the database
    */
   public static PersistentObject insertObject(PersistentObject po, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      if (conn != null) {
         try {
            po = insertObject(po, conn);
         } finally {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return po;

   }

   /**
    * Inserts row into table based on object connection then calls getObject to
    * return a new PO with the all the values in the database. isNew is set to
    * false and modifiedFields are cleared.
    * 
    * @param po -
    *           object to be inserted.
    * 
    * @param conn -
    *           connection object
    * 
    * @return PersistentObject - the object that was inserted.
    */
   public static PersistentObject insertObject(PersistentObject po, Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;
      try {

         //check to see if po of type TemporalPersistentObject
         Class testC = Class.forName("trx.util.db.TemporalPersistentObject");

         // Temporal objects take the temporal insert, which sets the end date column to end of
         // time.
         if (!testC.isInstance(po)) {

            Class c = po.getClass();

            java.lang.reflect.Field classFields[];

            String tableName = getTableName(po);
            StringBuffer columns = new StringBuffer();
            StringBuffer values = new StringBuffer();
            columns.append("(");

            values.append(" VALUES(");

            //load in primary key columns, values
            String[] primaryKey = po.getPrimaryKey();

            // Every operation here needs at least one key column; without one, nothing is written
            // and an error is thrown.
            if (primaryKey != null && primaryKey.length >= 1) {

               classFields = c.getFields();
               //first load in all primary key values

               boolean firstField = true;
               // Column order is fixed: key columns first, in getPrimaryKey order, then non-null
               // non-key public fields, in getFields order. The binding loops below walk the same
               // lists with the same tests, so placeholder n gets column n. Example: key {ID} and
               // fields ID, NAME = null, CODE = "A" give (ID, CODE) VALUES(?, ?).
               for (int i = 0; i < primaryKey.length; i++) {
                  if (!firstField) {
                     columns.append(", ");
                  }
                  columns.append(primaryKey[i]);
                  if (!firstField) {
                     values.append(", ");
                  }
                  values.append("?");
                  firstField = false;

               } //for

               //then load in all non-primary key fields

               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  // A null non-key field is left out of the statement, so the column's default or
                  // a trigger can supply it. Key fields are always listed, and a null key value is
                  // bound as SQL NULL.
                  if (classFields[i].get(po) != null) {
                     if (!isPrimaryKeyField(primaryKey, tempName)) {
                        columns.append(", ");
                        columns.append(tempName);
                        values.append(", ");
                        values.append("?");

                     }

                  }

               } //for

               columns.append(") ");
               values.append(")");

               String sql = "INSERT INTO " + tableName + columns.toString() + values.toString();

               int attributeNumber = 1;
               pstmt = conn.prepareStatement(sql);

               //Primary Key Bind parameter section
               for (int i = 0; i < primaryKey.length; i++) {
                  // Each key value is read from the public field named like the key column. A key
                  // name without such a field throws NoSuchFieldException, which is wrapped below.
                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();
                  bindParameter(pstmt, tempPkField.get(po), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                  attributeNumber++;
               }

               //Non-Primary Key Bind Parameters
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  // Same test as when the column list was built; the two have to stay identical or
                  // the indices drift.
                  if (classFields[i].get(po) != null) {
                     if (!isPrimaryKeyField(primaryKey, tempName)) {
                        Class typeClass = classFields[i].getType();
                        bindParameter(pstmt, classFields[i].get(po), classFields[i].getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                        attributeNumber++;
                     }
                  }

               }

               //execute the insert statement.
               pstmt.executeUpdate();

               //get the data from the newly inserted row.  This is used to retrieve back sequence data (if any was inserted by a trigger.), or
               // to retrieve back derived data (if a trigger populates data in another field based on data in this field);
               po = getObject(po, conn);

               // getObject returns null when the row cannot be read back, so state is cleared only
               // on a found row.
               if (po != null) {
                  po.clearState();
               }
               //return PO
               return po;
            } else {
               throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
            }
         } //else, if object of class TemporalPersistentObject
         else {
            insertTemporalObject((TemporalPersistentObject) po, conn);
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return po;

   }

   /**
    * 
    * Creates a connection and calls insertTemporalObject. The insertTemporalObject 
    * inserts a row into the database table that has the effective end date set to
    * the temporal end date value (3000-01-01).  Connections is closed and the object returned.
    * 
    * @param tpo -
    *           object to be inserted.
    * @param String -
    *          username, schema owner
    * @param String -
    *          database, name of the database
    * 
    * @return PersistentObject - the object that was inserted.
    */
   public static PersistentObject insertTemporalObject(TemporalPersistentObject tpo, String username, String database) throws PersistenceException {

      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));
      PersistentObject po = null;
      try {
         po = insertTemporalObject(tpo, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return po;
   }

   /**
    * Inserts a new row of data based on the primary key and populated fields of the object,
    * then reads the row back with getTemporalObject.
    * 
    * @param tpo -
    *           temporal object to be inserted.
    * 
    * @param conn -
    *           connection object
    * 
    * @return PersistentObject - the object that was inserted.
    */
   public static PersistentObject insertTemporalObject(TemporalPersistentObject tpo, Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;
      try {
         Class c = tpo.getClass();

         java.lang.reflect.Field classFields[];

         String tableName = getTableName(tpo);
         StringBuffer columns = new StringBuffer();
         StringBuffer values = new StringBuffer();
         columns.append("(");

         values.append(" VALUES(");

         //load in primary key columns, values
         String[] primaryKey = tpo.getPrimaryKey();

         if (primaryKey != null && primaryKey.length >= 1) {
            classFields = c.getFields();
            //first load in all primary key values

            boolean firstField = true;
            for (int i = 0; i < primaryKey.length; i++) {
               if (!firstField) {
                  columns.append(", ");
               }
               columns.append(primaryKey[i]);
               // Key columns are listed in getPrimaryKey order; the binding loop below follows the
               // same order.
               if (!firstField) {
                  values.append(", ");
               }
               //special handling for the temporal end date field, which will be the temporal end date (defined in the persistence service code).
               if (!(primaryKey[i].equals(tpo.getTemporalEndDateField()))) {
                  values.append("?");
               }
               else {
                  // The end date key column always gets end of time, whatever the field holds, so
                  // a freshly inserted row is the current version.
                  values.append("TO_DATE(" + TEMPORAL_END_DATE + ")");
               }
               firstField = false;

            } //for

            //then load in all non-primary key fields

            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (classFields[i].get(tpo) != null) {
                  if (!isPrimaryKeyField(primaryKey, tempName)) {
                     columns.append(", ");
                     columns.append(tempName);
                     values.append(", ");
                     values.append("?");

                  }

               }

            } //for

            columns.append(") ");
            values.append(")");

            String sql = "INSERT INTO " + tableName + columns.toString() + values.toString();

            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql);

            //Primary Key Bind parameter section
            for (int i = 0; i < primaryKey.length; i++) {
               // Skips the end date column, which has a literal instead of a placeholder, so
               // indices stay aligned with the column list.
               if (!(primaryKey[i].equals(tpo.getTemporalEndDateField()))) {
                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();
                  bindParameter(pstmt, tempPkField.get(tpo), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                  attributeNumber++;
               }
            }

            //Non-Primary Key Bind Parameters
            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (classFields[i].get(tpo) != null) {
                  if (!isPrimaryKeyField(primaryKey, tempName)) {
                     Class typeClass = classFields[i].getType();
                     bindParameter(pstmt, classFields[i].get(tpo), classFields[i].getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                     attributeNumber++;
                  }
               }

            }

            //execute the insert statement.
            pstmt.executeUpdate();

            //get the data from the newly inserted row.  This is used to retrieve back sequence data (if any was 
            // inserted by a trigger.), or to retrieve back derived data (if a trigger populates data in another field based on data in this field);
            tpo = getTemporalObject(tpo, conn);
            tpo.clearState();
            //return PO
            return tpo;
         } else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
         }
      } catch (Exception e) {
         e.printStackTrace();
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

   }

   /**
    * 
    * Creates a connection and calls upsertTemporalObject.
    * 
    * @param tpo -
    *           object to be inserted.
    * @param String -
    *          username, schema owner
    * @param String -
    *          database, name of the database
    * 
    * @return PersistentObject - the object that was inserted.
    */
   public static TemporalPersistentObject upsertTemporalObject(TemporalPersistentObject tpo, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));
      try {
         tpo = upsertTemporalObject(tpo, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return tpo;

   }

   /**
    * 
    * Upserts a row by insertion
    * <p>
    * This calls effectiveEndTemporalObject to end the current row, and then inserts 
    * the new version of the record, effective from now.
    * 
    * @param tpo -
    *           object to be inserted.
    * 
    * @param conn -
    *           connection object.
    * 
    * @return PersistentObject - the object that was inserted.
    */
   public static TemporalPersistentObject upsertTemporalObject(TemporalPersistentObject tpo, Connection conn) throws PersistenceException {

      try {
         // One timestamp serves both steps, so the ended row and the new row meet exactly.
         java.util.Date now = new java.util.Date();
         java.sql.Timestamp now_ts = new java.sql.Timestamp(now.getTime());
         SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

         // Ending the current row has to come first. Its WHERE clause selects the row whose end
         // date is end of time, so if the new version were inserted first it would be ended as
         // well.
         effectiveEndTemporalObject(tpo, now_ts, fmtDate, conn);
         // Both steps use the same now_ts, so the old row's end equals the new row's start, with
         // no gap and no overlap. Lookups take end >= T and start < T: at 10:00:00 the old row is
         // returned, and from 10:00:01 the new one.
         tpo = insertUpdatedTemporalObject(tpo, now_ts, fmtDate, conn);
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      }

      return tpo;

   }

   /**
    * 
    * Builds and executes a sql statement that updates database temporal table.
    * The end effective date of the current row is updated to the time stamp passed
    * to this method, and the start effective date is untouched.
    * Setting the effective end date should not be done by the calling code.  Rather,
    * when the temporal object is persisted, and they have set the isEffectiveEnded 
    * flag to true, this method is called.
    * 
    * @param tpo -
    *           temporal object to be end effectived.
    * 
    * @param Timestamp -
    *           the effective end timestamp to assign to the temporal object's effective end date field.
    * 
    * @param conn -
    *           connection object.
    */
   private static void effectiveEndTemporalObject(TemporalPersistentObject tpo, Timestamp nowTs, SimpleDateFormat fmtDate, Connection conn)
         throws PersistenceException {

      PreparedStatement pstmt = null;

      try {

         Class c = tpo.getClass();

         String tableName = getTableName(tpo);

         String[] primaryKey = tpo.getPrimaryKey();
         // A key is required, and the end date field has to be one of its columns. Only then does
         // the WHERE clause restrict the update to the current row instead of every version
         // matching the other key values.
         if (primaryKey != null && primaryKey.length >= 1) {

            StringBuffer updateStatement = new StringBuffer();
            StringBuffer whereClause = new StringBuffer();
            String endDateField = tpo.getTemporalEndDateField();

            updateStatement.append("UPDATE " + tableName + " SET " + endDateField);
            // The new end date goes into the SQL text to whole seconds. The Java pattern
            // yyyy-MM-dd HH:mm:ss lines up with the mask yyyy-mm-dd hh24:mi:ss: Java uses MM for
            // month and mm for minute, while the mask uses mi for minutes. At 14:05:09 both read
            // "14:05:09".
            updateStatement.append(" = TO_DATE('" + MiscUtil.nullProtectDate(nowTs, fmtDate, null, "") + "', 'yyyy-mm-dd hh24:mi:ss') ");

            whereClause.append(" WHERE ");
            for (int i = 0; i < primaryKey.length; i++) {
               if (i != 0) {
                  whereClause.append(" AND ");
               }
               whereClause.append(primaryKey[i]);
               // The end date key column is compared with the end-of-time literal, not a
               // placeholder. This way only the current version is ended, and earlier versions
               // keep their end dates.
               if (primaryKey[i].equals(endDateField)) {
                  whereClause.append(" = TO_DATE(" + TEMPORAL_END_DATE + ") ");
               } else {
                  whereClause.append(" = ? ");
               }
            }

            String sql = updateStatement.toString() + whereClause.toString();

            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql);

            for (int i = 0; i < primaryKey.length; i++) {
               // Must skip exactly the column that got a literal in the WHERE clause, or every
               // later parameter index shifts by one.
               if (!(primaryKey[i].equals(tpo.getTemporalEndDateField()))) {

                  Field tempPkField = c.getField(primaryKey[i]);

                  Class typeClass = tempPkField.getType();

                  if (tempPkField.get(tpo) != null) {

                     bindParameter(pstmt, tempPkField.get(tpo), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                     attributeNumber++;
                  }
                  //key fields may not be null
                  else {
                     throw new PersistenceException("ERROR: Object lookup for " + tableName + " failed, part of primary key is null. (" + sql.toString()
                           + ")");

                  }

               } //end if primary key field is not the tpo end date field.

            } //for primary keys defined

            //Execute the update
            pstmt.executeUpdate();

         } //end if primary key count is >= 1
         else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
         }

      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {

         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

   }

   /**
    * 
    * Inserts row into table based of  object connection.  Calls getTemporalObject to
    * return a new PO with the all the values that were persisted to the row.
    * isNew is set to false and modifiedFields are cleared.
    * <p>
    * The start effective date of the new row is set to the timestamp passed in, and
    * the end effective date to the temporal end date.  This method will not check for overlap.
    * 
    * @param tpo -
    *           temporal object to be inserted.
    * 
    * @param Timestamp -
    *           the effective start timestamp to assign to the temporal object's start effective date field.
    *
    * @param conn -
    *           connection object.
    * 
    * @return TemporalPersistentObject - the object that was inserted.
    */
   private static TemporalPersistentObject insertUpdatedTemporalObject(TemporalPersistentObject tpo, Timestamp now_ts, SimpleDateFormat fmtDate,
         Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;
      try {

         Class c = tpo.getClass();

         java.lang.reflect.Field classFields[];

         String tableName = getTableName(tpo);
         StringBuffer columns = new StringBuffer();
         StringBuffer values = new StringBuffer();
         columns.append(" (");

         values.append(" VALUES(");

         //load in primary key columns, values
         String[] primaryKey = tpo.getPrimaryKey();

         if (primaryKey != null && primaryKey.length >= 1) {
            classFields = c.getFields();
            //first load in all primary key values

            boolean firstField = true;
            for (int i = 0; i < primaryKey.length; i++) {
               if (!firstField) {
                  columns.append(", ");
               }
               columns.append(primaryKey[i]);
               if (!firstField) {
                  values.append(", ");
               }
               //special handling for the temporal end date field, which will be the temporal end date (defined in the persistence service code).
               if (!(primaryKey[i].equals(tpo.getTemporalEndDateField()))) {
                  values.append("?");
               } else {
                  // As in insertTemporalObject, the new row gets end of time and becomes the
                  // current version.
                  values.append("TO_DATE(" + TEMPORAL_END_DATE + ")");
               }
               firstField = false;

            } //for

            //then load in all non-primary key fields

            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();

               //special handling for the start effective date (its the now)
               if (tempName.equals(tpo.getTemporalStartDateField())) {
                  // The start date column is always written, as now, even when the field is null.
                  // Its value never comes from the object.
                  columns.append(", ");
                  columns.append(tempName);
                  values.append(", TO_DATE('" + MiscUtil.nullProtectDate(now_ts, fmtDate, null, "") + "', 'yyyy-mm-dd hh24:mi:ss') ");

               } else if (classFields[i].get(tpo) != null) {
                  if (!isPrimaryKeyField(primaryKey, tempName)) {
                     columns.append(", ");
                     columns.append(tempName);
                     values.append(", ");
                     values.append("?");
                  }

               }

            } //for

            columns.append(") ");
            values.append(")");

            String sql = "INSERT INTO " + tableName + columns.toString() + values.toString();

            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql);

            //Primary Key Bind parameter section
            for (int i = 0; i < primaryKey.length; i++) {
               if (!(primaryKey[i].equals(tpo.getTemporalEndDateField()))) {
                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();
                  bindParameter(pstmt, tempPkField.get(tpo), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                  attributeNumber++;
               }
            }

            //Non-Primary Key Bind Parameters
            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (classFields[i].get(tpo) != null) {
                  // The start date column was written as a literal above, so it is skipped here to
                  // keep indices in step with the placeholders.
                  if (!isPrimaryKeyField(primaryKey, tempName) && !(tempName.equals(tpo.getTemporalStartDateField()))) {
                     Class typeClass = classFields[i].getType();
                     bindParameter(pstmt, classFields[i].get(tpo), classFields[i].getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                     attributeNumber++;
                  }
               }

            }

            //execute the insert statement.
            pstmt.executeUpdate();

            //get the data from the newly inserted row.  This is used to retrieve back sequence data (if any was 
            // inserted by a trigger.), or to retrieve back derived data (if a trigger populates data in another field based on data in this field);
            tpo = getTemporalObject(tpo, conn);
            tpo.clearState();
            //return PO
            return tpo;
         } else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

   }

   /**
    * 
    * Updates the row passed to it based on the userid and database name
    * information based on the primary key fields of the table.
    * isNew is set to false and modifiedFields are cleared.
    * 
    * @param po -
    *           the object that will be updated in the database.
    * @param String -
    *          userid
    * @param String -
    *          database
    * 
    * @return PersistentObject - the object that was updated in the database
    */
   public static PersistentObject updateObject(PersistentObject po, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         po = updateObject(po, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return po;
   }

   /**
    * 
    * Updates the row passed to it following the modifiedFields information,
    * based on the primary key fields of the table.
    * isNew is set to false and modifiedFields are cleared.
    * 
    * @param po -
    *           the object that will be updated in the database.
    * 
    * @param conn -
    *           connection object.
    * 
    * @return PersistentObject - the object that was updated.
    */
   public static PersistentObject updateObject(PersistentObject po, Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;

      try {

         Class c = po.getClass();

         java.lang.reflect.Field classFields[];

         String tableName = getTableName(po);
         StringBuffer sql = new StringBuffer();
         sql.append("UPDATE " + tableName + " SET ");

         //load in primary key columns, values
         String[] primaryKey = po.getPrimaryKey();

         if (primaryKey != null && primaryKey.length >= 1) {

            classFields = c.getFields();
            boolean firstColumn = true;
            //SET clause: only the modified, non primary key columns.
            ArrayList modifiedColumns = po.getModifiedFields();
            // Only modified non-key fields go into SET. A changed key field is ignored, so keys
            // cannot be rewritten through this method.
            if (modifiedColumns != null && modifiedColumns.size() > 0) {
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  if (!isPrimaryKeyField(primaryKey, tempName) && modifiedColumns.contains(tempName)) {
                     if (!firstColumn) {
                        sql.append(",");
                     }
                     sql.append(tempName);
                     sql.append(" = ?");
                     firstColumn = false;
                  }

               }

            } //if has modfied cols
            // If no modified non-key field exists, no statement runs and the object is returned as
            // passed in, with its state not cleared.
            if (!firstColumn) {
               //firstColumn is false, so we should have some columns to update.
               sql.append(" WHERE ");
               sql.append(primaryKey[0] + " = ?");
               for (int i = 1; i < primaryKey.length; i++) {
                  sql.append(" AND " + primaryKey[i] + " = ?");
               }

               int attributeNumber = 1;
               pstmt = conn.prepareStatement(sql.toString());

               // Binding order is the SET values in getFields order, then the key values in
               // getPrimaryKey order, which matches the placeholder order in the text.
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  if (!isPrimaryKeyField(primaryKey, tempName) && modifiedColumns.contains(tempName)) {
                     Class typeClass = classFields[i].getType();
                     // Unlike insert, a modified field that is null is still bound, which writes
                     // NULL to the column.
                     bindParameter(pstmt, classFields[i].get(po), classFields[i].getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                     attributeNumber++;
                  }
               }
               //Primary Key Bind Parameters
               for (int i = 0; i < primaryKey.length; i++) {
                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();
                  // A key bound as NULL would make "= ?" match no row, so a null key is rejected
                  // before execution.
                  if (tempPkField.get(po) != null) {
                     bindParameter(pstmt, tempPkField.get(po), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                     attributeNumber++;
                  }
                  //key fields may not be null
                  else {
                     throw new PersistenceException("ERROR: Primary Key value " + tempPkField.getName()
                           + " is null. No primary keys can be null when updating a row.");

                  }

               }

               //Execute the update then return the row updated.
               pstmt.executeUpdate();

               //return PO
               po = getObject(po, conn);

               po.clearState();
            } //end if primary key update value section.
         } else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {

         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return po;

   }

   /**
    * 
    * Deletes row based on primary key passed to it.
    * 
    * @param po -
    *           the object that will be deleted from the database.
    * @param String -
    *          userid
    * @param String -
    *          database
    * 
    * @return PersistentObject - null (since nothing is passed back).
    */
   public static PersistentObject deleteObject(PersistentObject po, String username, String database) throws PersistenceException {

      Connection conn = null;

      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         po = deleteObject(po, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return po;

   }

   /**
    * 
    * Deletes row based on primary key passed to it.
    * 
    * @param po -
    *           the object that will be deleted from the database.
    * 
    * @param conn -
    *           connection object.
    * 
    * @return PersistentObject - null (since nothing is passed back).  
    */
   public static PersistentObject deleteObject(PersistentObject po, Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;

      try {

         Class c = po.getClass();

         String tableName = getTableName(po);
         StringBuffer sql = new StringBuffer();
         sql.append("DELETE FROM " + tableName + " WHERE ");

         //load in primary key columns, values
         String[] primaryKey = po.getPrimaryKey();

         // Every key column takes part in the WHERE clause, so one call deletes at most the rows
         // sharing the full key.
         if (primaryKey != null && primaryKey.length >= 1) {
            sql.append(primaryKey[0] + " = ?");
            for (int i = 1; i < primaryKey.length; i++) {
               sql.append(" AND " + primaryKey[i] + " = ?");
            }

            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql.toString());

            //Primary Key Bind Parameters
            for (int i = 0; i < primaryKey.length; i++) {

               Field tempPkField = c.getField(primaryKey[i]);
               Class typeClass = tempPkField.getType();
               // A null key value would match no row, so it is rejected before the delete runs.
               if (tempPkField.get(po) != null) {
                  bindParameter(pstmt, tempPkField.get(po), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);
                  attributeNumber++;
               }
               else {
                  //can't delete if no key field values are set.
                  throw new PersistenceException("ERROR: Primary Key value " + tempPkField.getName()
                        + " is null. No primary keys can be null when deleting a row.");

               }

            }
            //Execute the delete.
            pstmt.executeUpdate();

            // The affected row count is not checked, so deleting a row that is not there raises no
            // error. The caller gets null back, and the object itself has its state cleared.
            po.clearState();
            po = null;

         } //end if primary key count is >= 1
         else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return po;

   }

   // getObject service

   /**
    * getObject creates a connection based on the userid and database passed to
    * PersistenceService. Then next getObject is called and the connection and
    * the filled PO is returned.
    * 
    * 
    * @param PersistentObject -
    *           po to be filled
    * @param userid
    * @param database
    * 
    * @return p - the filled PO
    */
   public static PersistentObject getObject(PersistentObject po, String username, String database) throws PersistenceException {

      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         po = getObject(po, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return po;

   }

   /**
    * Fills the fields of the PO passed in from the row matching its primary key.
    * Temporal objects are handed to getTemporalObject.  The table is determined
    * from the class of the PO.  All primary key values must be set.
    * 
    * 
    * @param PersistentObject -
    *           po to be filled
    * @param Connection -
    *           connection to the database
    * 
    * @return p - the filled PO, or null if no row is found
    */
   public static PersistentObject getObject(PersistentObject po, Connection conn) throws PersistenceException {

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {

         //check to see if po of type TemporalPersistentObject
         Class testC = Class.forName("trx.util.db.TemporalPersistentObject");
         // Temporal objects are read as their current version.
         if (testC.isInstance(po)) {
            po = getTemporalObject((TemporalPersistentObject) po, conn);
         }
         //else, process the non temporal object.
         else {

            Class c = po.getClass();

            java.lang.reflect.Field classFields[];

            String tableName = getTableName(po);
            StringBuffer columns = new StringBuffer();
            StringBuffer whereClause = new StringBuffer();
            columns.append("SELECT ");
            whereClause.append(" WHERE ");

            //load in primary key columns, values
            String[] primaryKey = po.getPrimaryKey();

            if (primaryKey != null && primaryKey.length >= 1) {
               classFields = c.getFields();
               //first load in all primary key values

               for (int i = 0; i < primaryKey.length; i++) {
                  if (i != 0) {
                     whereClause.append(" AND ");
                  }
                  whereClause.append(primaryKey[i]);
                  whereClause.append(" = ? ");
               } //for

               // Every public field is selected and filled, so each public field needs a table
               // column of the same name.
               boolean firstField = true;
               //then load in all fields
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  if (!firstField) {
                     columns.append(", ");
                  }
                  columns.append(tempName);
                  firstField = false;

               } //for

               String sql = columns.toString() + " FROM " + tableName + " " + whereClause.toString();

               int attributeNumber = 1;
               pstmt = conn.prepareStatement(sql);

               //Where Clause Bind Parameters
               for (int i = 0; i < primaryKey.length; i++) {

                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();

                  if (tempPkField.get(po) != null) {
                     bindParameter(pstmt, tempPkField.get(po), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);

                     attributeNumber++;
                  }
                  //key fields may not be null
                  else {
                     throw new PersistenceException("ERROR: Object lookup for " + tableName + " failed, part of primary key is null. (" + sql.toString()
                           + ")");

                  }

               } //for

               //Execute the query now.
               rs = pstmt.executeQuery();
               // Only the first returned row is read.
               if (rs.next()) {

                  for (int i = 0; i < classFields.length; i++) {

                     String tempName = classFields[i].getName();
                     Class typeClass = classFields[i].getType();
                     // Fills the passed-in object in place; that same object is what is returned.
                     fetchParameter(rs, c, po, tempName, getSimpleClassname(typeClass.getName()));

                  }

               } else {
                  // When no row is found, null is returned and the passed object's fields keep
                  // their previous values.
                  po = null;
               }

            } //end if primary key count is >= 1
            else {
               throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
            }
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {

         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return po;

   }

   /**
    * 
    * Retrieves the current row of data based on the primary key, using the
    * temporal end date as the effective date.
    * 
    * @param tpo -
    *           temporal object to receive data.
    * 
    * @param userid -
    *           user we are connecting to the database with.
    * 
    * @param database -
    *           database that is being used.
    * 
    * @return TemporalPersistentObject - the object that was retrieved
    */
   public static TemporalPersistentObject getTemporalObject(TemporalPersistentObject tpo, String username, String database)
         throws PersistenceException {

      //get the temporal end date timestamp
      Timestamp end_ts = getTemporalEndDateTimestamp();

      //go get the temporal object with this timestamp.
      tpo = getTemporalObject(tpo, end_ts, username, database);

      return tpo;
   }

   /**
    * 
    * Retrieves the current row of data based on the primary key, using the
    * temporal end date as the effective date.
    * 
    * @param tpo -
    *           temporal object to receive data.
    * 
    * @param conn -
    *           connection object.
    * 
    * @return TemporalPersistentObject - the object that was retrieved
    */
   public static TemporalPersistentObject getTemporalObject(TemporalPersistentObject tpo, Connection conn) throws PersistenceException {

      //get the temporal end date timestamp
      Timestamp end_ts = getTemporalEndDateTimestamp();

      //go get the temporal object with this timestamp.
      tpo = getTemporalObject(tpo, end_ts, conn);

      return tpo;

   }

   /**
    * 
    * Retrieves the row of data effective at the date passed to this method,
    * based on the primary key. This fills the contents for all fields of the object.
    * <p>
    * NOTE: If the effective date passed to this method is null, then
    * the temporal object is returned with the latest version (i.e. the most
    * recent, or 'current effective' version of the object.  Otherwise, we return
    * a record here, where the effective time stamp is passed to us.
    *
    * @param tpo -
    *           temporal object to receive data.
    * 
    * @param effective_date - the time stamp to retrieve a row for.
    * 
    * @param userid
    * 
    * @param database
    *
    * @return TemporalPersistentObject - the object that was retrieved, or null if no row is found
    */
   public static TemporalPersistentObject getTemporalObject(TemporalPersistentObject tpo, Timestamp effective_date, String username, String database)
         throws PersistenceException {

      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         tpo = getTemporalObject(tpo, effective_date, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return tpo;
   }

   /**
    * 
    * Retrieves the row of data effective at the date passed to this method,
    * based on the primary key. This fills the contents for all fields of the object.
    * <p>
    * NOTE: If the effective date passed to this method is null, then
    * the temporal object is returned with the latest version (i.e. the most
    * recent, or 'current effective' version of the object.  Otherwise, we return
    * a record here, where the effective time stamp is passed to us.
    *
    * @param tpo -
    *           temporal object to receive data.
    * 
    * @param effectiveDate - the time stamp to retrieve a row for.
    *
    * @param conn -
    *           connection object.
    * 
    * @return TemporalPersistentObject - the object that was retrieved, or null if no row is found
    */
   public static TemporalPersistentObject getTemporalObject(TemporalPersistentObject tpo, Timestamp effectiveDate, Connection conn)
         throws PersistenceException {

      //table being used.
      Class c = tpo.getClass();

      java.lang.reflect.Field classFields[];

      String tableName = getTableName(tpo);
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      StringBuffer columns = new StringBuffer();
      StringBuffer whereClause = new StringBuffer();
      columns.append("SELECT ");
      whereClause.append(" WHERE ");

      //define a reference to the date source
      SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      //a null effective date means the current version.
      if (effectiveDate == null) {
         // End of time falls only inside rows whose end date is end of time, so a null date
         // selects the current version.
         effectiveDate = getTemporalEndDateTimestamp();
      }

      try {

         //load in primary key columns, values
         String[] primaryKey = tpo.getPrimaryKey();

         if (primaryKey != null && primaryKey.length >= 1) {

            // The time filter is added only when the end date column is one of the key columns.
            // Otherwise the lookup is a plain key match over all versions.
            String endDateField = tpo.getTemporalEndDateField();
            String startDateField = tpo.getTemporalStartDateField();

            classFields = c.getFields();
            //first load in all primary key values

            for (int i = 0; i < primaryKey.length; i++) {
               if (i != 0) {
                  whereClause.append(" AND ");
               }
               whereClause.append(primaryKey[i]);
               // The end date key column becomes a range test instead of equality. The version
               // effective at T has end >= T and start < T, so its range is open at the start and
               // closed at the end. Example: a row from 09:00 to 10:00 matches T = 09:30 and T =
               // 10:00, but not T = 09:00.
               if (primaryKey[i].equals(endDateField)) {
                  //one of the temporal columns, handle by comparison operator.
                  whereClause.append(" >= TO_DATE('" + MiscUtil.nullProtectDate(effectiveDate, fmtDate, null, "") + "', 'yyyy-mm-dd hh24:mi:ss') ");
                  // The start column is compared here even though it need not be a key column.
                  // Both dates go into the SQL text to whole seconds.
                  whereClause.append(" AND " + startDateField + " < TO_DATE('" + MiscUtil.nullProtectDate(effectiveDate, fmtDate, null, "")
                        + "', 'yyyy-mm-dd hh24:mi:ss') ");
               } else {
                  whereClause.append(" = ? ");
               }
            } //for

            boolean firstField = true;
            //then load in all fields
            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (!firstField) {
                  columns.append(",");
               }
               columns.append(tempName);
               columns.append(" ");
               firstField = false;

            } //for

            String sql = columns.toString() + " FROM " + tableName + " " + whereClause.toString();

            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql);

            for (int i = 0; i < primaryKey.length; i++) {
               // Skips the end date column, whose comparison uses literals instead of
               // placeholders.
               if (!primaryKey[i].equals(endDateField)) {

                  Field tempPkField = c.getField(primaryKey[i]);
                  Class typeClass = tempPkField.getType();

                  if (tempPkField.get(tpo) != null) {

                     bindParameter(pstmt, tempPkField.get(tpo), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);

                     attributeNumber++;
                  }
                  //key fields may not be null
                  else {
                     throw new PersistenceException("ERROR: Object lookup for " + tableName + " failed, part of primary key is null. (" + sql.toString()
                           + ")");
                  }

               } //endif primary key field is not tpo end date.

            } //for primary key

            //Execute the query now.
            rs = pstmt.executeQuery();
            if (rs.next()) {
               for (int i = 0; i < classFields.length; i++) {
                  String tempName = classFields[i].getName();
                  Class typeClass = classFields[i].getType();
                  fetchParameter(rs, c, tpo, tempName, getSimpleClassname(typeClass.getName()));

               }
            } else {
               // When no version covers the date, null is returned.
               tpo = null;
            }

         } //end if primary key count is >= 1
         else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
         }

      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return tpo;

   }

   /**
    * 
    * Fills the TemporalPersistentObject based on the maximum, non-current temporal search
    * for persistent objects.
    *
    * 
    * @param tpo -
    *           temporal persistent object being operated on.
    *           
    * @param username -
    *          user
    * @param database -
    *          database
    * 
    * @return TemporalPersistentObject - tpo param
    */
   public static TemporalPersistentObject getLatestNonCurrentTemporalObject(TemporalPersistentObject tpo, String username, String database)
         throws PersistenceException {

      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         tpo = getLatestNonCurrentTemporalObject(tpo, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return tpo;
   }

   /**
    * 
    * Fills the TemporalPersistentObject based on the maximum, non-current temporal search
    * for persistent objects.
    *
    * 
    * @param tpo -
    *           temporal persistent object being operated on.
    *           
    * @param conn -
    *           a Connection to a database.
    * 
    * @return TemporalPersistentObject - tpo param, or null if no row is found
    */
   public static TemporalPersistentObject getLatestNonCurrentTemporalObject(TemporalPersistentObject tpo, Connection conn) throws PersistenceException {
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {

         //table being used.
         Class c = tpo.getClass();

         String tableName = getTableName(tpo);

         //load in primary key columns, values
         String[] primaryKey = tpo.getPrimaryKey();
         if (primaryKey != null && primaryKey.length >= 1) {

            String endDateField = tpo.getTemporalEndDateField();
            // The key filter leaves out the end date column. It is built once and used in both the
            // outer query and the subquery.
            StringBuffer whereClause = new StringBuffer();
            StringBuffer primaryKeyClause = new StringBuffer();
            whereClause.append("WHERE ");

            boolean firstField = true;
            for (int i = 0; i < primaryKey.length; i++) {

               // The end date column is matched by the subquery instead of a key placeholder.
               if (!primaryKey[i].equals(endDateField)) {
                  if (!firstField) {
                     primaryKeyClause.append(" AND ");
                  }
                  primaryKeyClause.append(primaryKey[i]);
                  primaryKeyClause.append(" = ? ");
                  firstField = false;
               }

            } //for

            whereClause.append(primaryKeyClause.toString());
            whereClause.append(" AND " + endDateField + " = (SELECT MAX(" + endDateField + ") FROM " + tableName + " WHERE ");
            // The subquery picks the latest end date that is not end of time, which is the most
            // recently ended version. If no version has ended yet, MAX yields NULL, the equality
            // matches no row, and null is returned.
            whereClause.append(primaryKeyClause.toString() + " AND " + endDateField + " <> TO_DATE(" + TEMPORAL_END_DATE + ")");
            whereClause.append(")");

            //Primary Key critera sub queries pertain too the main query and the sub query.  So, we add
            // the statement in twice.

            String sql = "SELECT " + endDateField + " FROM " + tableName + " " + whereClause.toString();

            // Only the end date is selected here; the full row is read by getTemporalObject below.
            int attributeNumber = 1;
            pstmt = conn.prepareStatement(sql);

            // The key filter appears twice in the statement, once in the outer query and once
            // inside the MAX subquery. The same key values are therefore bound twice, in the same
            // order. With key (ID, END_DT) the text is "ID = ? AND END_DT = (SELECT MAX(END_DT)
            // ... WHERE ID = ? AND ...)", and ID goes to parameters 1 and 2.
            for (int j = 0; j < 2; j++) {
               for (int i = 0; i < primaryKey.length; i++) {
                  if (!primaryKey[i].equals(endDateField)) {

                     Field tempPkField = c.getField(primaryKey[i]);
                     Class typeClass = tempPkField.getType();

                     if (tempPkField.get(tpo) != null) {

                        bindParameter(pstmt, tempPkField.get(tpo), tempPkField.getName(), getSimpleClassname(typeClass.getName()), attributeNumber);

                        attributeNumber++;
                     }
                     //key fields may not be null
                     else {
                        throw new PersistenceException("ERROR: Object lookup for " + tableName + " failed, part of primary key is null. ("
                              + sql.toString() + ")");

                     }

                  } //endif primary key is not ed

               } //for primary keys

            } //for j counter to multiply primary key search to include sub query

            //Execute the query now.
            rs = pstmt.executeQuery();
            // An empty result covers both a missing record and a record that has never been ended.
            if (rs.next()) {
               // Reloads the full row by using that end date as the effective date. The lookup
               // takes end >= T and start < T, so the ended row matches as long as its start is
               // before its end, while a version starting exactly at T does not. Example: ended
               // row 09:00 to 10:00, current row from 10:00; T = 10:00 returns the 09:00 row.
               tpo = getTemporalObject(tpo, rs.getTimestamp(endDateField), conn);

            } //end if no rows returned, method end.
            else {
               // When no row is found, null is returned to the caller.
               tpo = null;
            }

         } //end if primary key count is >= 1
         else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return tpo;

   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * 
    * @param po -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param username - user we are connecting to the database with.
    * 
    * @param database - database that is being used.
    * 
    * @return ArrayList, each containing a PO of the class passed to this method.
    *         returns an empty list is non are found.
    *
    */
   public static ArrayList getObjects(PersistentObject po, String columnsClause, String whereClause, String orderByClause, ArrayList bindParameters,
         String username, String database) throws PersistenceException {

      ArrayList persistent_objects = new ArrayList();
      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         persistent_objects = getObjects(po, columnsClause, whereClause, orderByClause, bindParameters, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return persistent_objects;

   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * 
    * @param tpo -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param username - user we are connecting to the database with.
    * 
    * @param database - database that is being used.
    * 
    * @return ArrayList, each containing a TemporalPersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getTemporalObjects(TemporalPersistentObject tpo, String columnsClause, String whereClause, String orderByClause,
         ArrayList bindParameters, String username, String database) throws PersistenceException {

      ArrayList persistent_objects = new ArrayList();
      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         persistent_objects = getTemporalObjects(tpo, columnsClause, whereClause, orderByClause, bindParameters, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return persistent_objects;

   }

   /**
    * 
    * Fills the ArrayList of TemporalPersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * Only the current rows (effective at the temporal end date) are returned.
    * 
    * @param tpo -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param conn - existing database Connection.
    * 
    * @return ArrayList, each containing a TemporalPersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getTemporalObjects(TemporalPersistentObject tpo, String columnsClause, String whereClause, String orderByClause,
         ArrayList bindParameters, Connection conn) throws PersistenceException {

      ArrayList persistentObjects = new ArrayList();

      // A null effective date selects current rows too; passing end of time here does the same
      // explicitly.
      Timestamp endTs = getTemporalEndDateTimestamp();
      //search with the temporal end date timestamp.
      persistentObjects = getTemporalObjects(tpo, columnsClause, endTs, whereClause, orderByClause, bindParameters, conn);

      return persistentObjects;

   }

   /**
    * 
    * Fills the ArrayList of TemporalPersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * This uses a temporal search where the effective date and effective end date
    * values are used.  
    * 
    * @param tpo -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param effectiveDate -
    *           the effective date used to determine what version of data the user wishes to retrieve.
    *            
    * @param username - user we are connecting to the database with.
    * 
    * @param database - database that is being used.
    * 
    * @return ArrayList, each containing a TemporalPersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getTemporalObjects(TemporalPersistentObject tpo, String columnsClause, Timestamp effectiveDate, String whereClause,
         String orderByClause, ArrayList bindParameters, String username, String database) throws PersistenceException {

      ArrayList persistentObjects = new ArrayList();
      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         persistentObjects = getTemporalObjects(tpo, columnsClause, effectiveDate, whereClause, orderByClause, bindParameters, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);

            }
         }
      }

      return persistentObjects;

   }

   /**
    * 
    * Fills the ArrayList of TemporalPersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * This uses a temporal search where the effective date and effective end date
    * values are used.  
    * 
    * @param tpo -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param effectiveDate -
    *           the effective date used to determine what version of data the user wishes to retrieve.
    *            
    *
    * @param conn - existing database Connection.
    * 
    * @return ArrayList, each containing a TemporalPersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getTemporalObjects(TemporalPersistentObject tpo, String columnsClause, Timestamp effectiveDate, String whereClause,
         String orderByClause, ArrayList bindParameters, Connection conn) throws PersistenceException {

      ArrayList persistentObjects = new ArrayList();

      //replace with the real temporal date here
      if (effectiveDate == null) {
         // A null date selects the current versions.
         effectiveDate = getTemporalEndDateTimestamp();
      }

      //define a reference to the date source
      SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      //table being used.
      Class c = tpo.getClass();

      java.lang.reflect.Field classFields[];
      //Note: There are no primary field being used here for the search.  However, this is a table, so
      // we still have a 'getObjects' type clause being used here, and hence, this check is still used.

      String tableName = getTableName(tpo);
      StringBuffer columns = new StringBuffer();

      columns.append("SELECT ");

      classFields = c.getFields();
      String[] primaryKey = tpo.getPrimaryKey();

      // The key is not used in this query, but a key is still required, as for every table here.
      if (primaryKey != null && primaryKey.length >= 1) {

         boolean firstField = true;

         if (StringUtils.isBlank(columnsClause)) {
            //load in all cols if no col clause.
            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (!firstField) {
                  columns.append(", ");
               }
               columns.append(tempName);
               firstField = false;

            } //for

         } //col clause blank
         else {
            columns.append(columnsClause);
         }

         StringBuffer whereClauseSb = new StringBuffer();
         whereClauseSb.append(" WHERE ");

         //add in the temporal values
         whereClauseSb.append(tpo.getTemporalEndDateField() + " >= TO_DATE('" + MiscUtil.nullProtectDate(effectiveDate, fmtDate, null, "")
               + "', 'yyyy-mm-dd hh24:mi:ss') ");
         // The date window is written as literals, so bindParameters only has to cover the
         // placeholders in whereClause.
         whereClauseSb.append(" AND " + tpo.getTemporalStartDateField() + " < TO_DATE('" + MiscUtil.nullProtectDate(effectiveDate, fmtDate, null, "")
               + "', 'yyyy-mm-dd hh24:mi:ss') ");

         if (StringUtils.isNotBlank(whereClause)) {
            // The preceding literal ends with a space, so "AND" can follow directly.
            whereClauseSb.append("AND " + whereClause);
         }

         StringBuffer orderByClauseSb = new StringBuffer();
         if (StringUtils.isNotBlank(orderByClause)) {
            orderByClauseSb.append(" ORDER BY " + orderByClause);
         }

         // whereClauseSb starts with a space, so none is needed after the table name.
         String sql = columns.toString() + " FROM " + tableName + whereClauseSb.toString() + orderByClauseSb.toString();

         // Rows are mapped field by field, so a custom columns clause still has to return every
         // public field.
         persistentObjects = getObjects(tpo, sql, bindParameters, conn);
      }

      else {
         throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
      }
      return persistentObjects;

   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the whereClause.  This method will retrieve ALL rows from the table
    * (current, and non-current) where the whereClause matches those rows.
    * 
    * @param tpo -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param conn - existing database Connection.
    * 
    * @return ArrayList, each containing a TemporalPersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getAllTemporalObjects(TemporalPersistentObject tpo, String columnsClause, String whereClause, String orderByClause,
         ArrayList bindParameters, Connection conn) throws PersistenceException {

      ArrayList persistentObjects = new ArrayList();

      //table being used.
      Class c = tpo.getClass();

      java.lang.reflect.Field classFields[];
      //Note: There are no primary field being used here for the search.  However, this is a table, so
      // we still have a 'getObjects' type clause being used here, and hence, this check is still used.

      String tableName = getTableName(tpo);
      StringBuffer columns = new StringBuffer();

      columns.append("SELECT ");

      classFields = c.getFields();
      String[] primaryKey = tpo.getPrimaryKey();

      if (primaryKey != null && primaryKey.length >= 1) {

         boolean firstField = true;

         if (StringUtils.isBlank(columnsClause)) {
            //load in all cols if no col clause.
            for (int i = 0; i < classFields.length; i++) {

               String tempName = classFields[i].getName();
               if (!firstField) {
                  columns.append(", ");
               }
               columns.append(tempName);
               firstField = false;

            } //for

         } //col clause blank
         else {
            columns.append(columnsClause);
         }

         StringBuffer whereClauseSb = new StringBuffer();
         // No time filter is added, so every version matching whereClause is returned, ended ones
         // included.
         if (StringUtils.isNotBlank(whereClause)) {
            //add in the where clause if the user passed one in
            whereClauseSb.append(" WHERE " + whereClause);
         }

         StringBuffer orderByClauseSb = new StringBuffer();
         if (StringUtils.isNotBlank(orderByClause)) {
            orderByClauseSb.append(" ORDER BY " + orderByClause);
         }

         String sql = columns.toString() + " FROM " + tableName + whereClauseSb.toString() + orderByClauseSb.toString();

         // Rows are mapped field by field, so a custom columns clause still has to return every
         // public field.
         persistentObjects = getObjects(tpo, sql, bindParameters, conn);
      }

      else {
         throw new PersistenceException("ERROR: Primary Key is not defined in Class " + c.toString());
      }
      return persistentObjects;

   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method by
    * searching the database table of the po passed to this method,
    * based on the columnsClause, whereClause, and orderBy clauses.
    * <p>
    * NOTE: If a TemporalPersistentObject is passed to this method, the search 
    * is handed to getTemporalObjects.
    * 
    * @param po -
    *           persistent object being used for the search.
    *           
    * @param columnsClause -
    *           the columns to select.
    *           
    *           NOTE: If the columnsClause is null or blank, the full set of all columns
    *           in the table is returned.
    * @param whereClause -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param orderByClause -
    *           one or more columns to order by.
    *           Not required.
    * @param conn - existing database Connection.
    * 
    * @return ArrayList, each containing a PersistentObject of the class passed to this method.
    *         returns an empty list is non are found.
    *
    */
   public static ArrayList getObjects(PersistentObject po, String columnsClause, String whereClause, String orderByClause, ArrayList bindParameters,
         Connection conn) throws PersistenceException {

      ArrayList persistentObjects = new ArrayList();

      try {

         Class testC = Class.forName("trx.util.db.TemporalPersistentObject");

         // Temporal objects get current rows only; getAllTemporalObjects returns all versions.
         if (testC.isInstance(po)) {
            persistentObjects = getTemporalObjects((TemporalPersistentObject) po, columnsClause, whereClause, orderByClause, bindParameters, conn);
         } else {

            //table being used.
            Class c = po.getClass();

            java.lang.reflect.Field classFields[];

            String tableName = getTableName(po);
            StringBuffer columns = new StringBuffer();

            columns.append("SELECT ");

            classFields = c.getFields();

            boolean firstField = true;

            // Every public field is read back from each row, so a custom columns clause still has
            // to return a column named after each public field.
            if (StringUtils.isBlank(columnsClause)) {
               //load in all cols if no col clause.
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  if (!firstField) {
                     columns.append(", ");
                  } else {
                     firstField = false;
                  }
                  columns.append(tempName);

               } //for

            } //col clause blank
            else {
               columns.append(columnsClause);
            }

            String sql = columns.toString() + " FROM " + tableName;
            // whereClause and orderByClause are SQL text appended as given. Values belong in
            // bindParameters, behind ? placeholders, in order.
            if (StringUtils.isNotBlank(whereClause)) {
               sql = sql + " WHERE " + whereClause;
            }
            if (StringUtils.isNotBlank(orderByClause)) {
               sql = sql + " ORDER BY " + orderByClause;
            }

            persistentObjects = getObjects(po, sql, bindParameters, conn);
         }

      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      }
      return persistentObjects;
   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method by
    * searching the database using sql passed from the calling method.
    * 
    * @param po -
    *           persistent object being used for the search.
    *           
    * @param sql -
    *           the sql statement to get the objects with.
    *           
    * @param username -
    *           user
    * @param database -
    *           database
    * 
    * @return ArrayList, each containing a PersistentObject of the class passed to this method.
    *         returns an empty list is non are found.
    *
    */
   public static ArrayList getObjects(PersistentObject po, String sql, ArrayList bindParameters, String username, String database)
         throws PersistenceException {

      ArrayList persistent_objects = new ArrayList();

      Connection conn = null;
      //Set up the DB connection.
      conn = createConnection(StringUtils.defaultString(username), StringUtils.defaultString(database));

      try {
         persistent_objects = getObjects(po, sql, bindParameters, conn);
      } finally {
         if (conn != null) {
            //Close the DB connection.
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }
      return persistent_objects;

   }

   /**
    * 
    * Fills the ArrayList of PersistentObjects passed to this method
    * with the objects returned from the database by the sql passed in.
    * The class of the po must define a primary key, or an error is thrown back.
    * <p>
    * Calls fetchParameter to get the value of the column from the database.
    * 
    * @param po -
    *           persistent object being used for the search.
    *           
    * @param sql -
    *           the sql statement to get the objects with.
    *           
    * @param bindParameters -
    *           values bound to the sql statement, in order.
    *           
    * @param conn - existing database Connection.
    * 
    * @return ArrayList, each containing a PersistentObject of the class passed to this method.
    *         returns an empty list if none are found.
    *
    */
   public static ArrayList getObjects(PersistentObject po, String sql, ArrayList bindParameters, Connection conn) throws PersistenceException {

      ArrayList persistent_objects = new ArrayList();
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      try {

         //table being used.
         Class c = po.getClass();

         java.lang.reflect.Field classFields[];

         String tableName = getTableName(po);

         //load in primary key columns, values
         String[] primaryKey = po.getPrimaryKey();

         // A key is required even though the caller supplies the SQL.
         if (primaryKey != null && primaryKey.length >= 1) {
            classFields = c.getFields();

            pstmt = conn.prepareStatement(sql);

            //bind all parameters in the passed in ArrayList to the prepared statement pstmt object.
            bindParameters(pstmt, bindParameters);

            //Execute the query now.
            rs = pstmt.executeQuery();
            while (rs.next()) {
               // Each row gets a fresh instance, so the class needs a public no-argument
               // constructor. The passed object only supplies the class and the table.
               PersistentObject tempObj = (PersistentObject) c.newInstance();
               for (int i = 0; i < classFields.length; i++) {

                  String tempName = classFields[i].getName();
                  Class typeClass = classFields[i].getType();
                  // Every public field has to appear as a column in the result, or getString fails
                  // for it.
                  fetchParameter(rs, c, tempObj, tempName, getSimpleClassname(typeClass.getName()));

               }
               persistent_objects.add(tempObj);
            }

         } //end if primary key count is >= 1
         else {
            throw new PersistenceException("ERROR: Primary Key is not defined in Class " + tableName);
         }
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {

         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }

      }

      return persistent_objects;

   }

   /**
    * 
    * Returns the next value to be used in a column, based on the table where used
    * definition.  Use this method to get the next value based on the maximum value in the
    * column.
    * 
    * @param String -
    *           column name reference.
    * @param String -
    *           table name
    * @param String -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param String -
    *           user
    * @param String -
    *           database
    * 
    * @return int - the next value to be inserted into the given column in the given table.
    */
   public static int getNextValue(String column, String table, String whereClause, String username, String database) throws PersistenceException {

      Connection conn = null;
      // Overwritten by the call; failures throw instead of returning this value.
      int nextValue = 1;

      try {

         // Unlike the other name-based overloads, username and database are passed on as given,
         // not defaulted to empty strings.
         conn = DBConnectionFactory.getAuditedConnection(username, database);
         nextValue = getNextValue(column, table, whereClause, conn);

      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (conn != null) {
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return nextValue;

   }

   /**
    * 
    * Returns the next value to be used in a column, based on the table where used
    * definition.  Use this method to get the next value based on the maximum value in the
    * column.
    * 
    * @param String -
    *           column name reference.
    * @param String -
    *           table name
    * @param String -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param Connection -
    *           connection object
    * 
    * @return int - the next value to be inserted into the given column in the given table.
    */
   public static int getNextValue(String column, String table, String whereClause, Connection conn) throws PersistenceException {

      // No bind parameters, so whereClause must contain no placeholders.
      return getNextValue(column, table, whereClause, null, conn);

   }

   /**
    * 
    * Returns the next value to be used in a column, based on the table where used
    * definition.  Use this method to get the next value based on the maximum value in the
    * column.
    * 
    * @param String -
    *           column name reference.
    * @param String -
    *           table name
    * @param String -
    *           a string defining what row matches are we looking for (minus the word 'where').
    *           Not required.
    * @param ArrayList -
    *           a list of bind parameters.
    * @param Connection -
    *           connection object
    * 
    * @return int - the next value to be inserted into the given column in the given table.
    */
   public static int getNextValue(String column, String table, String whereClause, ArrayList bindParameters, Connection conn)
         throws PersistenceException {

      PreparedStatement pstmt = null;
      ResultSet rs = null;
      // -1 is returned only when the query returns no row at all. An aggregate without GROUP BY
      // always returns one row.
      int nextSeqNo = -1;

      try {

         // whereClause is SQL text without the word WHERE. Its placeholders take their values from
         // bindParameters, in order.
         if (StringUtils.isNotBlank(whereClause)) {
            whereClause = " WHERE " + whereClause;
         } else {
            whereClause = "";
         }

         // A blank column or table is rejected before any SQL is built. Since this is thrown
         // inside the try, the caller receives it wrapped in a second PersistenceException.
         if (StringUtils.isBlank(column) || StringUtils.isBlank(table)) {
            throw new PersistenceException(
                  "There is not sufficient information to get the next value.  Either the column or the table is not specified");
         }

         StringBuffer sqlSb = new StringBuffer();
         sqlSb.append("SELECT MAX(");
         sqlSb.append(column);
         sqlSb.append(") AS next_seq_no FROM ");
         sqlSb.append(table);
         sqlSb.append(whereClause);

         pstmt = conn.prepareStatement(sqlSb.toString());

         //bind all parameters in the passed in ArrayList to the prepared statement pstmt object.
         bindParameters(pstmt, bindParameters);
         rs = pstmt.executeQuery();

         if (rs.next()) {
            // MAX over no rows gives NULL, which getInt reads as 0. An empty table, or no matching
            // rows, therefore yields 1, and a maximum of 41 yields 42.
            nextSeqNo = rs.getInt("next_seq_no") + 1;
         }
      } catch (Exception e) {
         nextSeqNo = -1;
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
         if (pstmt != null) {
            try {
               pstmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return nextSeqNo;

   }

   /**
    * 
    * Returns the next value to be used from a sequence defined in the database.
    * 
    * @param String -
    *           sequence name.
    * @param String -
    *           user
    * @param String -
    *           database
    * 
    * @return int - the next value of the sequence.
    */
   public static int getNextValue(String sequence, String username, String database) throws PersistenceException {

      Connection conn = null;
      int nextValue = -1;

      try {

         conn = DBConnectionFactory.getAuditedConnection(username, database);
         nextValue = getNextValue(sequence, conn);
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (conn != null) {
            try {
               conn.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);

            }
         }
      }

      return nextValue;

   }

   /**
    * 
    * Returns the next value to be used from a sequence defined in the database.
    * 
    * @param String -
    *           sequence name.
    * @param Connection -
    *           connection object
    * 
    * @return int - the next value of the sequence.
    */
   public static int getNextValue(String sequence, Connection conn) throws PersistenceException {

      Statement stmt = null;
      ResultSet rs = null;
      int nextSeqNo = -1;

      try {

         // The sequence name goes into the SQL text as given. Each call consumes a sequence value,
         // even if the caller never uses it.
         String sql = "SELECT " + sequence + ".nextval as next_value FROM DUAL";

         stmt = conn.createStatement();
         rs = stmt.executeQuery(sql);

         if (rs.next()) {
            // -1 only if no row comes back.
            nextSeqNo = rs.getInt("next_value");
         }
      } catch (Exception e) {
         nextSeqNo = -1;
         throw new PersistenceException(e.getMessage(), e);
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (SQLException e) {
               throw new PersistenceException(e.getMessage(), e);
            }
         }
      }

      return nextSeqNo;

   }

   //----------------------------------
   //Database services.
   //----------------------------------

   /**
    * 
    * Method used by getObjects type methods to bind all parameters
    * to the prepared statement they passed in.
    * 
    * @param PreparedStatement -
    *           The prepared statement we are going to bind parameters to.
    * 
    * @param ArrayList -
    *           bindParameters to bind to the prepared statement.
    */
   private static void bindParameters(PreparedStatement pstmt, ArrayList bindParameters) throws Exception {
      // JDBC parameters are numbered from 1, in list order.
      int attributeNumber = 1;

      // A null or empty list binds nothing, so the SQL must then have no placeholders.
      if (bindParameters != null && bindParameters.size() > 0) {
         for (int i = 0; i < bindParameters.size(); i++) {
            Object bindParameterObject = bindParameters.get(i);
            // The type comes from each element's runtime class. A null element therefore cannot be
            // bound through this list.
            Class bindParameterClass = bindParameterObject.getClass();
            String bindParameterType = getSimpleClassname(bindParameterClass.getName());

            bindParameter(pstmt, bindParameterObject, "Bind parameter #" + attributeNumber, bindParameterType, attributeNumber);
            attributeNumber++;
         }
      }
   }

   /**
    * 
    * Method used to bind prepared statement parameters be passed in.
    * 
    * 
    * @param PreparedStatement -
    *           The prepared statement we are going to bind parameters to.
    * 
    * @param Object -
    *           The value to bind.
    * 
    * @param columnName -
    *           The name of the column in the object associated with this value.
    * @param type -
    *           The simple class name of the value's type.
    * @param parameter_no -
    *           The attribute number that will be used for binding the parameter.
    */
   private static void bindParameter(PreparedStatement pstmt, Object parameter, String columnName, String type, int parameter_no) throws Exception {

      // Dispatch is on the simple class name only. A "Date" value has to be a java.sql.Date and a
      // "Time" value a java.sql.Time, or the cast fails.
      if (parameter != null) {
         if (type.equals("String")) {
            pstmt.setString(parameter_no, (String) parameter);
         } else if (type.equals("Date")) {
            pstmt.setDate(parameter_no, (java.sql.Date) parameter);
         } else if (type.equals("int") || type.equals("Integer")) {
            pstmt.setInt(parameter_no, ((Integer) parameter).intValue());
         } else if (type.equals("Timestamp")) {
            pstmt.setTimestamp(parameter_no, (Timestamp) parameter);
         } else if (type.equals("char") || type.equals("Character")) {
            // A char value is sent as a one-character string.
            pstmt.setString(parameter_no, ((Character) parameter).toString());
         } else if (type.equals("double") || type.equals("Double")) {
            pstmt.setDouble(parameter_no, ((Double) parameter).doubleValue());
         } else if (type.equals("boolean") || type.equals("Boolean")) {
            pstmt.setBoolean(parameter_no, ((Boolean) parameter).booleanValue());
         } else if (type.equals("long") || type.equals("Long")) {
            pstmt.setLong(parameter_no, ((Long) parameter).longValue());
         } else if (type.equals("Time")) {
            pstmt.setTime(parameter_no, (Time) parameter);
         } else if (type.equals("byte") || type.equals("Byte")) {
            pstmt.setByte(parameter_no, ((Byte) parameter).byteValue());
         } else if (type.equals("float") || type.equals("Float")) {
            pstmt.setFloat(parameter_no, ((Float) parameter).floatValue());
         } else if (type.equals("short") || type.equals("Short")) {
            pstmt.setShort(parameter_no, ((Short) parameter).shortValue());
         } else {
            // Types outside this list, such as BigDecimal or byte[], are rejected.
            throw new PersistenceException("Unable to Bind parameter of type: " + type);
         }
      } else {
         // A null value is bound with setNull, using the JDBC type that matches the declared type.
         // Unknown types fail here too, even though the value is null.
         if (type.equals("String")) {
            pstmt.setNull(parameter_no, Types.VARCHAR);
         } else if (type.equals("Date")) {
            pstmt.setNull(parameter_no, Types.DATE);
         } else if (type.equals("int") || type.equals("Integer")) {
            pstmt.setNull(parameter_no, Types.INTEGER);
         } else if (type.equals("Timestamp")) {
            pstmt.setNull(parameter_no, Types.TIMESTAMP);
         } else if (type.equals("char") || type.equals("Character")) {
            pstmt.setNull(parameter_no, Types.CHAR);
         } else if (type.equals("double") || type.equals("Double")) {
            pstmt.setNull(parameter_no, Types.DOUBLE);
         } else if (type.equals("boolean") || type.equals("Boolean")) {
            // Null booleans are typed as BIT.
            pstmt.setNull(parameter_no, Types.BIT);
         } else if (type.equals("long") || type.equals("Long")) {
            pstmt.setNull(parameter_no, Types.BIGINT);
         } else if (type.equals("Time")) {
            pstmt.setNull(parameter_no, Types.TIME);
         } else if (type.equals("byte") || type.equals("Byte")) {
            pstmt.setNull(parameter_no, Types.TINYINT);
         } else if (type.equals("float") || type.equals("Float")) {
            pstmt.setNull(parameter_no, Types.FLOAT);
         } else if (type.equals("short") || type.equals("Short")) {
            pstmt.setNull(parameter_no, Types.SMALLINT);
         } else {
            throw new PersistenceException("Unable to Bind parameter of type: " + type);
         }
      }
   }

   /**
    * 
    * Method used to copy a single column value of the current row into the
    * matching field of the object passed in.
    * 
    * 
    * @param ResultSet -
    *           The result set from DB object containing the row to extract
    * 
    * @param Class -
    *           The class object that is type PersistentObject.
    *           
    * @param PersistentObject -
    *           The object whose field is set from the database value.
    *           
    * @param columnName -
    *           The name of the column in the object associated with this value.
    * @param type -
    *           The simple class name of the field's type.
    */
   private static void fetchParameter(ResultSet rs, Class c, PersistentObject o, String columnName, String type) throws Exception {

      // The column label and the public field name have to match exactly; a missing field throws
      // NoSuchFieldException.
      Field f = c.getField(columnName);
      // Field types not listed below, such as BigDecimal, are skipped without error and keep their
      // value.
      if (type.equals("String")) {
         // SQL NULL is detected through getString, because getInt, getDouble and similar methods
         // return 0 or false for NULL.
         if (rs.getString(columnName) != null) {
            f.set(o, rs.getString(columnName));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("Date")) {
         if (rs.getString(columnName) != null) {
            f.set(o, rs.getDate(columnName));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("int")) {
         // A primitive field cannot hold null, so it keeps its current value when the column is
         // NULL. Wrapper fields are set to null instead.
         if (rs.getString(columnName) != null) {
            f.setInt(o, rs.getInt(columnName));
         }
      } else if (type.equals("Integer")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Integer(rs.getInt(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("Timestamp")) {
         if (rs.getString(columnName) != null) {
            f.set(o, rs.getTimestamp(columnName));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("double")) {
         if (rs.getString(columnName) != null) {
            f.setDouble(o, rs.getDouble(columnName));
         }
      } else if (type.equals("Double")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Double(rs.getDouble(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("boolean")) {
         if (rs.getString(columnName) != null) {
            f.setBoolean(o, rs.getBoolean(columnName));
         }
      } else if (type.equals("Boolean")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Boolean(rs.getBoolean(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("long")) {
         if (rs.getString(columnName) != null) {
            f.setLong(o, rs.getLong(columnName));
         }
      } else if (type.equals("Long")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Long(rs.getLong(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("byte")) {
         if (rs.getString(columnName) != null) {
            f.setByte(o, rs.getByte(columnName));
         }
      } else if (type.equals("Byte")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Byte(rs.getByte(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("float")) {
         if (rs.getString(columnName) != null) {
            f.setFloat(o, rs.getFloat(columnName));
         }
      } else if (type.equals("Float")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Float(rs.getFloat(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("short")) {
         if (rs.getString(columnName) != null) {
            f.setShort(o, rs.getShort(columnName));
         }
      } else if (type.equals("Short")) {
         if (rs.getString(columnName) != null) {
            f.set(o, new Short(rs.getShort(columnName)));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("Time")) {
         if (rs.getString(columnName) != null) {
            f.set(o, rs.getTime(columnName));
         } else {
            f.set(o, null);
         }
      } else if (type.equals("char")) {
         // Only the first character is kept. NULL or an empty string leaves a primitive char
         // unchanged and sets a Character to null.
         if (rs.getString(columnName) != null && rs.getString(columnName).length() > 0) {
            f.setChar(o, rs.getString(columnName).charAt(0));
         }
      } else if (type.equals("Character")) {
         if (rs.getString(columnName) != null && rs.getString(columnName).length() > 0) {
            f.set(o, new Character(rs.getString(columnName).charAt(0)));
         } else {
            f.set(o, null);
         }
      }

   }

   /**
    * 
    * Method used to get the table name of the object to be operated on in the persistence service.
    * If the PersistentObject defines the table name, it is used instead.  Otherwise the
    * upper case simple class name is used, without a trailing "DTO".  The schema name
    * is prefixed if the object defines one.
    * 
    * @param PersistentObject -
    *           The persistent object that is being asked for its table name.
    *           
    * @return String - the table name reference.
    */
   private static String getTableName(PersistentObject po) {

      String tableName = null;
      // An explicitly given table name wins; otherwise the name is derived from the class.
      if (StringUtils.isNotBlank(po.getTableName())) {
         tableName = po.getTableName();
      } else {
         //Get table name from class name.
         Class c = po.getClass();
         // Upper-casing comes first, so a trailing DTO in any case is removed. Example:
         // trx.app.OrderDto gives ORDERDTO and then ORDER; trx.app.Order also gives ORDER.
         tableName = getSimpleClassname(c.getName()).toUpperCase();
         // StringUtils.right returns the whole string when it is shorter than 3, so short names
         // pass through unchanged.
         String tableNameEnd = StringUtils.right(tableName, 3);
         if (tableNameEnd.equals("DTO")) {
            tableName = StringUtils.chomp(tableName, "DTO");
         }

      }

      // The schema prefix applies to explicit and derived names alike: schema APP and table ORDER
      // give APP.ORDER.
      if (StringUtils.isNotBlank(po.getSchemaName())) {
         tableName = po.getSchemaName() + "." + tableName;
      }

      return tableName;

   }

   /**
    * 
    * Method used to get the simple name of the class passed to this method.
    * 
    * @param String -
    *           fully qualified classname 
    *           
    * @return String - the simple classname.  The simple classname is returned in case sensitive format
    *         as it appears in the source code.
    */
   private static String getSimpleClassname(String FullClassname) {

      // Keeps the last dot-separated part. java.sql.Timestamp gives Timestamp, int stays int, and
      // a nested class keeps its $ part, so a.B$C gives B$C.
      StringTokenizer st = new StringTokenizer(FullClassname, ".");
      String simpleClassname = "";
      while (st.hasMoreTokens()) {
         simpleClassname = st.nextToken();
      }
      return simpleClassname;

   }

   /**
    * 
    * Method used to determine whether the field passed in is a primary key field
    * defined for the table.  
    * 
    * @param String -
    *           array of primary key fields 
    *           
    * @param String -
    *           column name.
    *           
    * @return boolean - true if column name is part of primary key.
    */
   private static boolean isPrimaryKeyField(String[] primary_key, String columnName) {
      // The match is exact and case-sensitive. A null column name, or a null or empty key list,
      // yields false.
      if (columnName == null) {
         return false;
      }
      if (primary_key != null && primary_key.length >= 1) {
         for (int i = 0; i < primary_key.length; i++) {
            if (columnName.equals(primary_key[i])) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }

   }

   /**
    * 
    * Method creates a connection object based on the username and database passed to it.
    * 
    * 
    * @param String -
    *           username
    * @param String -
    *           database 
    *           
    * @return Connection - A connection object whose state is that of open and associated with
    *                      the username, database passed to that function
    */
   private static Connection createConnection(String username, String database) throws PersistenceException {

      Connection conn = null;
      try {
         // Failures are rethrown as PersistenceException. The name-based methods skip their work
         // when this returns null.
         conn = DBConnectionFactory.getAuditedConnection(username, database);
      } catch (Exception e) {
         throw new PersistenceException(e.getMessage(), e);
      }

      return conn;

   } //createConnection

   /**
    * 
    * Returns the temporal end date timestamp to be inserted into the database temporal
    * table fields.  This value is the 'end of time', or the temporal end date value.
    */
   private static Timestamp getTemporalEndDateTimestamp() {

      // Both the calendar and SimpleDateFormat use the default time zone, so the formatted value
      // reads 3000-01-01 23:59:59, matching TEMPORAL_END_DATE.
      Calendar c = Calendar.getInstance();
      // set does not clear milliseconds, so the value carries the current millisecond. Every use
      // here formats it to whole seconds first.
      c.set(TEMPORAL_END_YEAR, TEMPORAL_END_MONTH, TEMPORAL_END_DAY, TEMPORAL_END_HOUR, TEMPORAL_END_MINUTE, TEMPORAL_END_SECOND);
      Timestamp end_ts = new Timestamp(c.getTime().getTime());
      return end_ts;

   }
}
