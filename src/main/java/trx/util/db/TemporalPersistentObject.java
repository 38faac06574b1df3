package trx.util.db;

import java.io.Serializable;

/**
 * This class extends PersistentObject and implements the methods and members to
 * support objects that include effective dating. Effective dates mean that
 * only a certain date range represents the current version of the object
 */
public abstract class TemporalPersistentObject
    extends trx.util.db.PersistentObject
    implements Cloneable, Serializable
{
    private boolean isNewTemporal;
    private boolean isEffectiveEnded;
    private String temporalStartDateField = null;
    private String temporalEndDateField = null;
    /**
     * Base constructor sets defaults
     **/
    public TemporalPersistentObject()
    {
        isNewTemporal = false;
        isEffectiveEnded = false;
    }

    /**
     * This method sets a persistent object instance to be created even if
     * it is not new
     **/
    public void setNewTemporal()
    {
        isNewTemporal = true;
    }

    /**
     * This method sets a persistent object instance to be created even if
     * it is not new (boolean version)
     **/
    public void setNewTemporal(boolean _isNewTemporal)
    {
        isNewTemporal = _isNewTemporal;
    }

    /**
     * This method returns whether the persistent object should be created
     * even if it is not new
     **/
    public boolean isNewTemporal()
    {
        return isNewTemporal;
    }

    /**
     * This method sets the object's effective data to be ended even if not
     * marked for delete
     **/
    public void setEffectiveEnded()
    {
        isEffectiveEnded = true;
    }

    /**
     * This method sets whether the object's effective date should be ended
     * even if not marked for delete (boolean version)
     **/
    public void setEffectiveEnded(boolean _isEffectiveEnded)
    {
        isEffectiveEnded = _isEffectiveEnded;
    }

    /**
     * This method returns true if the effective dates should be ended even
     * if the record is not marked for deletion
     **/
    public boolean isEffectiveEnded()
    {
        return isEffectiveEnded;
    }

    /**
     * This method sets the start date field name
     **/
    public void setTemporalStartDateField(String _temporalStartDateField)
    {
        temporalStartDateField = _temporalStartDateField;
    }

    /**
     * This method gets the start date field name
     **/
    public String getTemporalStartDateField()
    {
        return temporalStartDateField;
    }

    /**
     * This method sets the end date field name
     **/
    public void setTemporalEndDateField(String _temporalEndDateField)
    {
        temporalEndDateField = _temporalEndDateField;
    }

    /**
     * This method gets the end date field name
     **/
    public String getTemporalEndDateField()
    {
        return temporalEndDateField;
    }

    /**
     * This method overrides clearState in PersistentObject to also reset the
     * temporal state flags to their defaults
     **/
    @Override
    public void clearState()
    {
        super.clearState();
        setNewTemporal(false);
        setEffectiveEnded(false);
    }
}
