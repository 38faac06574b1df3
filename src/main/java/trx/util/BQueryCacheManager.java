package trx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  This class provides a cache system and a besides providing normal hashkey retrieval,
 *  it will return array lists when keys of the same value are stored and the keys
 *  overlap in length.
 */

public class BQueryCacheManager extends ArrayList implements Runnable{

	/*
	 * Positions (as strings) into this list, kept sorted by key for searching
	 */
	private ArrayList Index = new ArrayList();

	private HashMap cachegroups = new HashMap();	

	private long expireTest;
	private long expireInterval;
	private long lifeSpan = 0;
	private double expirehours;

	private String serialized_object_path;
	private String entire_cache_name;

	private Thread t;

	/**
	 * Uses a serialized cache file to initialize cache
	 * @param checkexpiration		how often the cache is checked for timed out information in hours (-1 never).
	 * @param expirehours			how long to wait before objects are expired in hours
	 * @param lifespan				maximum time an object will exist in the cache
	 * @param serialpath			path to store serialized data
	 * @param entire_cache_name		name of serial file to contain object cache data 
	 */

	public BQueryCacheManager(double checkexpiration, double expirehours, double lifespan, String serialpath,String entire_cache_name) {
		super();
		this.expirehours = expirehours;
		this.lifeSpan = Math.round(lifespan * 3600000);
		this.expireTest = Math.round(checkexpiration * 3600000);
		this.expireInterval = Math.round(expirehours * 3600000);
		this.serialized_object_path = this.createSerialFolder(serialpath);
		this.entire_cache_name = entire_cache_name;

		FileInputStream in = null;
		ObjectInputStream s = null;
		ArrayList o = null;

		try{
			in = new FileInputStream(serialpath + "/" + entire_cache_name);
			s = new ObjectInputStream(in);
			o = (ArrayList)s.readObject();
			this.Index = (ArrayList)o.get(0);
			this.cachegroups = (HashMap)o.get(1);
			// Element 0 is the index and element 1 the groups; removing 1 before 0 keeps the
			// positions right, and what remains are the cached objects in list order.
			o.remove(1);
			o.remove(0);
			this.addAll(o);
			//now reset all the timestamps
			long now = System.currentTimeMillis();
			// Restored objects get a fresh timestamp so they do not all expire on the first check.
			for (int i = 0, n = this.size() ; i < n ; i++) {
				BQCachedObject co = (BQCachedObject)this.get(i);
				co.setTimeStamp(now);
			}


		}catch(Exception e){
			// Any failure to read the file leaves an empty cache.
			;
		}finally{
			try{
				if(in != null){
					in.close();
				}
				if (s != null) {
					s.close();
				}
			}catch(IOException e){
				;
			}
		}

		// -1 turns the expiry thread off.
		if (checkexpiration > -1) {
			this.start();
		}
	}

	/**
	 * Instantiates cache, cache will retain both objects and their keys
	 * 
	 * @param checkexpiration how often the cache is checked for timed out information in hours.
	 * @param expirehours how long to objects should be stored before being expired in hours.
	 * @param lifespan the longest a cached object can exist.
	 * @param serialpath path to serialize objects to disk.
	 */

	public BQueryCacheManager(double checkexpiration, double expirehours,double lifespan, String serialpath) {
		super();
		this.expirehours = expirehours;
		this.expireTest = Math.round(checkexpiration * 3600000);
		this.expireInterval = Math.round(expirehours * 3600000);
		this.lifeSpan = Math.round(lifespan * 3600000);
		this.serialized_object_path = this.createSerialFolder(serialpath);

		if (checkexpiration > -1) {
			this.start();
		}
	}

	public void start() {
		t = new Thread(this);
		// the expiry checks do not keep the program alive
		t.setDaemon(true);
		t.start();
	}

	public void run() {

		Thread thisThread = Thread.currentThread();

		// The loop ends once start has replaced t, so after a restart only one checker keeps
		// running once the old one wakes.
		while (t == thisThread) {
			try {
				// Sleeps the check interval in milliseconds; 0.5 hours is 1800000.
				Thread.sleep(this.expireTest);
			} catch (InterruptedException e){
				return;
			}

			//spin through and expire prior to serialization

			long now = System.currentTimeMillis();
			int folder = -1;

			synchronized (this) {
			for (int i = 0, n = this.size() ; i < n ; i++) {
				BQCachedObject co = (BQCachedObject)this.get(i);
				long ei;
				if ((ei = co.getExpiration()) >= 0) {
					long stamp;
					// With a lifespan set, age is counted from creation so reads never extend it;
					// otherwise from the last access. A negative expiration never expires.
					if (this.lifeSpan > 0) {
						stamp = co.getCreatedStamp();
					} else {
						stamp = co.getTimeStamp();
					}

					if ((now - stamp) >= ei) {
						// possible opportunity for serialization
						Object o = co.getCachedObject();
						int newfolder;
						if (co.getSerialFile() == null) {
							int unique = nextSerialNumber();
							// Spill files go a thousand per folder, so number 2345 is written as
							// 2/2345.dat; the folder is created once per pass when the number
							// enters a new folder.
							if ((newfolder = unique / 1000) != folder) {
								folder = newfolder;
								this.createSerialFolder(this.serialized_object_path + "/" + folder);
							}
							expireCachedObject(co,unique);
						} else {
							// Already on disk from an earlier spill, so only the in-memory copy is
							// dropped; key and index entry stay and a later get reads the file
							// back.
							if (o != null) {
								// as it already serialized just get rid of it
								co.putCachedObject(null);
							}
						}
					}
				}
			}
			}
		}
	}

	/**
	 * Binary search of the index for a key. Returns the found position, or the
	 * first and last matching positions, or (-(insertion point) - 1) when not found.
	 * 
	 * @param searchkey the search argument
	 * @param exactmatch false to match keys that start with the search argument
	 */	
	private int[] search (String searchkey,boolean exactmatch){
		int high,low,mid = 0;
		int direction = 0;
		low = 0;
		high = Index.size()-1;

		// An empty index answers -1, which callers read as insert at 0.
		if(high == -1){
			int[] found = new int[1];
			found[0] = high;
			return found;
		}

		while(low <= high){
			mid = (low + high) / 2;
			String key = ((BQCachedObject)this.get(Integer.parseInt((String)Index.get(mid)))).getKey();
			if (!exactmatch) {
				// For a prefix search only the first searchkey.length() characters are compared;
				// keys sharing that prefix sit together in the sorted index, so the scans below
				// find them all.
				if (key.length() > searchkey.length()) {
					key = key.substring(0,searchkey.length());
				}
			}
			int c = searchkey.compareTo(key);
			if(c < 0){
				high = mid-1;
				direction = -1;
			}else{
				// Equal: widen from mid in both directions over the run of equal keys, since
				// duplicates and prefix matches can span several entries.
				if(c <= 0){
					int i = 0;
					for(i = mid; i >= 0;i--){
						key = ((BQCachedObject)this.get(Integer.parseInt((String)Index.get(i)))).getKey();
						if (!exactmatch) {
							if (key.length() > searchkey.length()) {
								key = key.substring(0,searchkey.length());
							}
						}

						if(searchkey.compareTo(key) != 0){
							i++;
							break;
						}else{
							if(i == 0){
								break;
							}
						}
					}
					int low2 = i;
					int size = Index.size();
					for(i = mid; i < size;i++){
						key = ((BQCachedObject)this.get(Integer.parseInt((String)Index.get(i)))).getKey();
						if (!exactmatch) {
							if (key.length() > searchkey.length()) {
								key = key.substring(0,searchkey.length());
							}
						}
						if(searchkey.compareTo(key) != 0){
							i--;
							break;
						}
					}
					int high3 = i;
					int[] returnfound;
					// One element when only mid matches, otherwise the first and last matching
					// index positions.
					if(low2 == mid && high3 == mid){
						returnfound = new int[1];
						returnfound[0] = mid;
					}else{
						returnfound = new int[2];
						returnfound[0] = low2;
						returnfound[1] = high3;
						// The forward scan stops at size when the run reaches the last entry, so
						// the upper bound is pulled back onto the index.
						if(returnfound[1] == Index.size()){
							returnfound[1]--;
						}
					}
					return returnfound;
				}else{
					low = mid + 1;
					direction = 1;
				}
			}
		}
		// A final step to the right means the key sorts after mid, so the insertion point is the
		// next slot; for "c" in [b,d] the last step went left and mid 1 is kept.
		if(direction == 1){
			mid++;
		}
		if(mid < 0){
			mid = 0;
		}
		if(mid > Index.size()){
			mid = Index.size();
		}
		// Not found is encoded as -(insertion point) - 1, so insertion point 0 stays apart from a
		// hit; keys [b,d] searched for "e" end with mid 2 and return -3.
		mid = (mid + 1) * -1;
		int[] new_mid = new int[1];
		new_mid[0] = mid;
		return new_mid;
	}

	/**
	 * Searches the objects on the supported table for a hashkey
	 * 
	 * @param hashKey the search argument
	 */	

	public synchronized Object getCachedObject(String hashKey){

		long now = System.currentTimeMillis();
		int i = this.search(hashKey,true)[0];
		Object returnObject = null;

		if(i > -1){
			int counter = Integer.parseInt((String)Index.get(i));
			BQCachedObject co = (BQCachedObject)this.get(counter);
			if (co.getCachedObject() == null) {
				co = this.reloadSerializedObject(co);
			}
			co.setTimeStamp(now);
			returnObject = co.getCachedObject();
		}
		return returnObject;
	}

	/**
	 * Partial string match searches the objects on the cache for all
	 * matching keys, if a key is partially loaded into the cache
	 * it will be returned.
	 * 
	 * @param hashKey the search argument
	 */	
	public synchronized ArrayList getCachedObjects(String hashKey){

		long now = System.currentTimeMillis();
		int[] found = this.search(hashKey,false);
		ArrayList returnObject = null;

		if(found[0] > -1){

			int highfound;

			if(found.length == 1){
				// highfound is exclusive, one past the last match.
				highfound = found[0]+1;
			}else{
				highfound = found[1]+1;
			}

			returnObject = new ArrayList(highfound - found[0]);

			for(int i = found[0]; i < highfound; i++){
				BQCachedObject co = (BQCachedObject)this.get(Integer.parseInt((String)Index.get(i)));
				if (co.getCachedObject() == null) {
					co = this.reloadSerializedObject(co);
				}
				co.setTimeStamp(now);
				returnObject.add(co.getCachedObject());
			}
		}
		return returnObject;
	}

	public ArrayList getCachedObjectsbyGroup(String groupname) {
		return this.getCachedObjectsbyGroup(groupname,null);
	}

	public synchronized ArrayList getCachedObjectsbyGroup(String groupname, String match) {
		long now = System.currentTimeMillis();
		Object[] objs;
		HashMap t;

		// An unknown group gives null; a known group with no matches gives an empty list, in map
		// order.
		if ((t = (HashMap)cachegroups.get(groupname)) != null) {
			ArrayList list = new ArrayList();
			objs = t.values().toArray();
			for (int i = 0, n = objs.length ; i < n ; i++) {
				BQCachedObject co = (BQCachedObject)objs[i];
				if (match == null) {
					if (co.getCachedObject() == null) {
						co = this.reloadSerializedObject(co);
					}
					co.setTimeStamp(now);
					list.add(co.getCachedObject());
				} else {
					String key = co.getKey();
					// match is a substring test on the whole key.
					if (key.indexOf(match) > -1) {
						if (co.getCachedObject() == null) {
							co = this.reloadSerializedObject(co);
						}
						co.setTimeStamp(now);
						list.add(co.getCachedObject());				
					}
				}
			}
			return list;
		}

		return null;
	}

	/**
	 * Adds an Object to the cache.
	 * 
	 * @param hashKey	the key with which to search the object.
	 * @param theObject	the Object to be stored.
	 * @param groups, an array of groups to be assigned to.
	 */		

	public void putCachedObject(String hashKey, Object theObject, String[] groups){
		addCachedObject(hashKey,theObject,false,groups,this.expirehours);
	}

	/**
	 * Adds an Object to the cache without adding a duplicate key.
	 */		

	public void putCachedObjectNoDups(String hashKey, Object theObject, String[] groups){
		addCachedObject(hashKey,theObject,true,groups,this.expirehours);
	}

	/**
	 * Adds an Object to the cache.
	 * 
	 * @param hashKey	the key with which to search the object.
	 * @param theObject	the Object to be stored.
	 * @param expirehours, the number of hours until said object expires.
	 * @param groups, an array of groups to be assigned to.
	 */	

	public void putCachedObject(String hashKey, Object theObject, String[] groups, double expirehours){
		addCachedObject(hashKey,theObject,false,groups,expirehours);
	}
	/**
	 * Adds an Object to the cache without adding a duplicate key.
	 * 
	 * @param expirehours, the number of hours until said object expires.
	 */		

	public void putCachedObjectNoDups(String hashKey, Object theObject, String[] groups, double expirehours){
		addCachedObject(hashKey,theObject,true,groups,expirehours);
	}


	/**
	 * Updates a Object in the cache.
	 */	

	public synchronized void updateCachedObject(String hashKey, Object theObject) {
		int i = this.search(hashKey,true)[0];
		if(i < 0){
			// Unknown keys are added with no groups and the default expiry.
			putCachedObject(hashKey,theObject,null);
		}else{
			int counter = Integer.parseInt((String)Index.get(i));
			BQCachedObject co = (BQCachedObject)this.get(counter);
			String serialfile;
			// The old spill file no longer matches the value; clearing it lets the next expiry
			// write the new one.
			if ((serialfile = co.getSerialFile()) != null) {
				File f = new File(serialfile);
				f.delete();
				co.setSerialFile(null);
			}
			co.setTimeStamp(System.currentTimeMillis());
			co.putCachedObject(theObject);
		}	
	}

	/**
	 * Removes an Object from the cache.
	 */	

	public synchronized void removeCachedObject(String hashKey) {
		int i = this.search(hashKey,true)[0];

		if(i > -1){
			int delete = Integer.parseInt((String)Index.get(i));
			Object things = this.get(delete);
			BQCachedObject co = (BQCachedObject)things;
			String serialfile;
			if ((serialfile = co.getSerialFile()) != null) {
				File f = new File(serialfile);
				f.delete();
			}

			// Every index entry above the removed position is shifted down by one before the list
			// shrinks, otherwise later entries would point one object too far.
			for(int k = 0, size = Index.size(); k < size;k++){
				int t = Integer.parseInt((String)Index.get(k));
				if(t > delete){
					Index.set(k,new String((--t) +""));
				}
			}
			//remove from the index to stop future searches for key

			Index.remove(i);
			this.remove(delete);

			Object[] groups;

			// Groups are keyed by hashKey, so removing one of several duplicates takes the key out
			// of every group.
			if ((groups = cachegroups.values().toArray()) != null) {
				for (int j = 0 ; j < groups.length ; j++) {
					HashMap temp = (HashMap)groups[j];
					if (temp.get(hashKey) != null) {
						temp.remove(hashKey);
					}
				}
			}
		}	
	}	

	private synchronized void addCachedObject(String hashKey, Object theObject, boolean no_dups, String[] groups,double expirehours) {

		BQCachedObject co;
		long t = System.currentTimeMillis();
		// Hours to milliseconds, 2 hours being 7200000.
		long expire = Math.round(expirehours * 3600000);

		int i = this.search(hashKey,true)[0];

		if(i < 0){
			i = (i*-1)-1;
		}else{
			if (no_dups) {
				return;
			}
		}

		//layer the name in so the search works
		Index.add(i,new String(this.size() + ""));
		co = new BQCachedObject(hashKey,t,theObject,expire);
		// The index entry added just above holds this.size() taken before this add, which is
		// exactly the position co lands at. Inserting at the first match puts a new duplicate
		// ahead of older ones, so exact lookups return the newest.
		this.add(co);

		HashMap temp;
		if (groups != null) {
			for (int n = 0,m = groups.length ; n < m ; n++) {
				if ((temp = (HashMap)this.cachegroups.get(groups[n])) == null) {
					temp = new HashMap();
					this.cachegroups.put(groups[n],temp);
				}
				// A group holds one object per key, so a later duplicate replaces the earlier one
				// in the group.
				temp.put(hashKey,co);
			}
		}
	}

	public synchronized void addObjectToGroups(String key, String[] groups) {
		int i = this.search(key,true)[0];		
		if(i > -1){
			int counter = Integer.parseInt((String)Index.get(i));
			BQCachedObject co = (BQCachedObject)this.get(counter);
			if (groups != null) {
				HashMap temp;
				for (int n = 0,m = groups.length ; n < m ; n++) {
					if ((temp = (HashMap)this.cachegroups.get(groups[n])) == null) {
						temp = new HashMap();
						this.cachegroups.put(groups[n],temp);
					}
					// An existing entry for the key in a group is kept.
					if (temp.get(key) == null) {		
						temp.put(key,co);
					}
				}
			}
		}
	}

	private BQCachedObject reloadSerializedObject(BQCachedObject co) {

		FileInputStream in = null;
		ObjectInputStream s = null;
		Object o = null;
		// a null value that was never serialized
		if (co.getSerialFile() == null) {
			return co;
		}
		// On a failed read the value stays null and callers get null.
		try {
			in = new FileInputStream(co.getSerialFile());
			s = new ObjectInputStream(in);
			o = s.readObject();
			co.putCachedObject(o);
		} catch (Exception e) {
			System.out.println("CacheManager: problem reading " + co.getSerialFile() + " file");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (s != null) {
					s.close();
				}
			} catch(IOException e) {
				;
			}
		}

		return co;
	}

	//the number of the next serialization file: one that no cached object (of this or an earlier cache) uses
	private int serialNumber = 0;
	/**
	 * Numbers whose file already exists are skipped, so files left by this or an earlier cache are
	 * not overwritten; with 0.dat and 1.dat present this returns 2.
	 */
	private int nextSerialNumber() {
		while (new File(this.serialized_object_path + "/" + (serialNumber / 1000) + "/" + serialNumber + ".dat").exists()) serialNumber++;
		return serialNumber++;
	}

	private void expireCachedObject(BQCachedObject co,int unique) {

		FileOutputStream out = null;
		ObjectOutputStream s = null;

		int folder = unique / 1000;
		String serialfile = this.serialized_object_path + "/" + folder + "/"+ unique + ".dat";

		try {
			out = new FileOutputStream(serialfile);
			s = new ObjectOutputStream(out); 
			s.writeObject(co.getCachedObject());
			s.flush();
			// The file and the dropped value are recorded only after the write succeeded; on
			// failure the object stays in memory with no file and the next pass tries again under
			// a new number.
			co.setSerialFile(serialfile);
			co.putCachedObject(null);
		} catch (Exception e) {
			System.out.println("CacheManager: problem creating " + serialfile + " file");
		} finally {
			try {
				if (s != null) {
					s.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) { 
				System.out.println("CacheManager: problem creating " + serialfile + " file");	
			}
		}
	}

	private String createSerialFolder(String serialized_path) {
		try {
			File activeFileDir = new File(serialized_path);
			if (!activeFileDir.exists())
				activeFileDir.mkdirs();
			return serialized_path;

		} catch (Exception e) {
			System.out.println("CacheManager: problem opening serialized_object_path: " + this.serialized_object_path);
			e.printStackTrace();

			return null;
		}
	}

	public void serializeEntireCache(String entire_cache_name) {

		// Same layout the first constructor reads: index, groups, then the objects. Spilled
		// objects keep only their file path, so their .dat files must still exist when the cache
		// is read back.
		ArrayList seriallist = new ArrayList(this.size());
		seriallist.add(this.Index);
		seriallist.add(this.cachegroups);
		seriallist.addAll(this);
		FileOutputStream out = null;
		ObjectOutputStream s = null;

		String serialfile = this.serialized_object_path + "/" + entire_cache_name;

		try {
			out = new FileOutputStream(serialfile);
			s = new ObjectOutputStream(out); 
			s.writeObject(seriallist);
			s.flush();
		} catch (Exception e) {
			System.out.println("CacheManager: problem creating " + serialfile + " file");
		} finally {
			try {
				if (s != null) {
					s.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) { 
				System.out.println("CacheManager: problem creating " + serialfile + " file");	
			}
		}
	}
}
