package trx.util;

import java.io.Serializable;

/*******************************************************************************
 * Wrapper Class for an object meant to be stored in a cache.
 * This class allows data like an implicit expiration time or object serialization to be handled.
 * *****************************************************************************/
class CachedObject implements Serializable  {
	
	public CachedObject (long time,Object obj, long expiration) {
		timeStamp = time;
		createdStamp = time;
		this.obj = obj;
		this.expiration = expiration;
	}
	
	/*******************************************************************************
	 * Set a new length of time this cached object will persist in memory.
	 * @param expiration
	 * *****************************************************************************/
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	/*******************************************************************************
	 * @return The length of time this cached object will persist in memory.
	 * *****************************************************************************/
	public long getExpiration() {
		return expiration;
	}
	
	/*******************************************************************************
	 * @return The last time stamp of this cached object.
	 * *****************************************************************************/
	public long getTimeStamp() { 
		return timeStamp;	
	}	

	/*******************************************************************************
	 * Set a new time stamp for this cached object. 
	 * @param time
	 * *****************************************************************************/
	public void setTimeStamp(long time) {
		this.timeStamp = time;
	}

	/*******************************************************************************
	 * @return The creation time stamp of this cached object.
	 * *****************************************************************************/
	public long getCreatedStamp() { 
		return createdStamp;	
	}	

	/*******************************************************************************
	 * Set a new creation time stamp for this cached object. 
	 * @param time
	 * *****************************************************************************/
	public void setCreatedStamp(long time) {
		this.createdStamp = time;
	}

	/*******************************************************************************
	 * @return Name of serialization file in which this cached object is persisting.
	 * *****************************************************************************/
	public String getSerialFile() { 
		return serialfile;	
	}	

	/*******************************************************************************
	 * Set a new serialization file for this cached object. 
	 * @param serialfile
	 * *****************************************************************************/
	public void setSerialFile(String serialfile) {
		this.serialfile = serialfile;
	}

	/*******************************************************************************
	 * @return The object instance contained in this CachedObject.
	 * *****************************************************************************/
	public Object getCachedObject() { 
		return obj;	
	}	

	/*******************************************************************************
	 * Update the contents of this cached object. 
	 * @param obj
	 * *****************************************************************************/
	public void putCachedObject(Object obj) {
		this.obj = obj;
	}
	
	private Object obj;
	private long timeStamp;
	private long createdStamp;
	private String serialfile = null;
	private long expiration;
}
