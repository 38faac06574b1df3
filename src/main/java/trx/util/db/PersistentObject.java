package trx.util.db;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is the base of objects saved by PersistenceService. It holds
 * the object's table, schema and primary key, and its persistence state:
 * whether it is new, marked for delete, and which fields were modified.
 * Every public field of a subclass is a column of its table.
 */
public abstract class PersistentObject
    implements Cloneable, Serializable
{
    private boolean isNew;
    private boolean isDeleted;
    private ArrayList modifiedFields = new ArrayList();
    private String[] primaryKey = null;
    private String tableName = null;
    private String schemaName = null;

    /**
     * Base constructor sets defaults
     **/
    public PersistentObject()
    {
        isNew = false;
        isDeleted = false;
    }

    /**
     * This method marks the object to be created
     **/
    public void setNew()
    {
        isNew = true;
    }

    /**
     * This method sets whether the object is to be created (boolean version)
     **/
    public void setNew(boolean _isNew)
    {
        isNew = _isNew;
    }

    /**
     * This method returns whether the object is to be created
     **/
    public boolean isNew()
    {
        return isNew;
    }

    /**
     * This method marks the object to be deleted
     **/
    public void setDeleted()
    {
        isDeleted = true;
    }

    /**
     * This method sets whether the object is to be deleted (boolean version)
     **/
    public void setDeleted(boolean _isDeleted)
    {
        isDeleted = _isDeleted;
    }

    /**
     * This method returns whether the object is to be deleted
     **/
    public boolean isDeleted()
    {
        return isDeleted;
    }

    /**
     * This method records a field (its Java name) as modified
     **/
    public void setModified(String field)
    {
        if (!modifiedFields.contains(field))
            modifiedFields.add(field);
    }

    /**
     * This method returns true if any field was modified
     **/
    public boolean isModified()
    {
        return !modifiedFields.isEmpty();
    }

    /**
     * This method returns the names of the modified fields
     **/
    public ArrayList getModifiedFields()
    {
        return modifiedFields;
    }

    /**
     * This method resets the new, deleted and modified state
     **/
    public void clearState()
    {
        setNew(false);
        setDeleted(false);
        modifiedFields.clear();
    }

    /**
     * This method sets the primary key field names
     **/
    public void setPrimaryKey(String[] _primaryKey)
    {
        primaryKey = _primaryKey;
    }

    /**
     * This method gets the primary key field names
     **/
    public String[] getPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * This method sets the table name
     **/
    public void setTableName(String _tableName)
    {
        tableName = _tableName;
    }

    /**
     * This method gets the table name
     **/
    public String getTableName()
    {
        return tableName;
    }

    /**
     * This method sets the schema name
     **/
    public void setSchemaName(String _schemaName)
    {
        schemaName = _schemaName;
    }

    /**
     * This method gets the schema name
     **/
    public String getSchemaName()
    {
        return schemaName;
    }
}
