/*
 * Holds one cached value with its key, an expiration value, a creation time and a separately
 * settable timestamp, plus a serial file name that stays null until set.
 */
package trx.util;

import java.io.Serializable;

/**
* Simple wrapper object to add functionality to cached object.
* 
*/
class BQCachedObject implements Serializable {
	private Object obj;
	private long timeStamp;
	private long createdStamp;
	private String serialfile = null;
	private String key;
	private long expiration;
	
	/**
	 * Both timestamps start at the same given time and differ only after one of their setters is
	 * called.
	 */
	public BQCachedObject(String key, long time, Object obj, long expiration) {
		this.key = key;
		this.timeStamp = time;
		this.createdStamp = time;
		this.obj = obj;
		this.expiration = expiration;
	}
	
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
	
	public long getExpiration() {
		return expiration;
	}
	
	public String getKey() {
		return this.key;
	}
	public long getTimeStamp() {
		return this.timeStamp;
	}
	public void setTimeStamp(long time) {
		this.timeStamp = time;
	}
	public long getCreatedStamp() {
		return this.createdStamp;
	}
	public void setCreatedStamp(long time) {
		this.createdStamp = time;
	}
	public String getSerialFile() {
		return this.serialfile;
	}
	public void setSerialFile(String serialfile) {
		this.serialfile = serialfile;
	}
	public Object getCachedObject() {
		return this.obj;
	}
	/**
	 * Replaces the value but leaves both timestamps and the expiration unchanged.
	 */
	public void putCachedObject(Object obj) {
		this.obj = obj;
	}
}
