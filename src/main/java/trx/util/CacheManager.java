package trx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*******************************************************************************
 * Generic CacheManager class
 * This class can store cached objects by key and retrieve them
 * It can also store them in groups and retrieve a collection of objects by a group name
 * Also, it can serialize objects if they have not been used for a given amount of time
 * *****************************************************************************/
public class CacheManager extends HashMap implements Runnable{
	/*******************************************************************************
	 * Maps each group name to a HashMap of keys to cached objects
	 * sortedkeys holds every key in sorted order for prefix searches
	 * *****************************************************************************/
	private HashMap cachegroups = new HashMap();
	private ArrayList sortedkeys = new ArrayList();
	

	
    private long expireTest;
    private long expireInterval;
    private long lifeSpan = 0;
    
	private String serialized_object_path;

    private double expirehours;

	private String entire_cache_name;


	/*******************************************************************************
	 * Constructor. Spawns thread to check for expired cache objects
	 * @param checkexpiration - time between checking for expired objects
	 * @param expirehours - time CachedObjects expire
	 * @param lifespan - maximum time a cached object can persist in memory
	 * @param serialized_object_path - path to serialization directory
	 * *****************************************************************************/	
	public CacheManager(double checkexpiration, double expirehours, double lifespan, String serialized_object_path) {
		super();
		this.expirehours = expirehours;
        // Hours are converted to milliseconds. Example: 0.5 becomes 1800000.
        lifeSpan = Math.round(lifespan*1000*60*60);
		expireTest = Math.round(checkexpiration*1000*60*60);
		expireInterval = Math.round(expirehours*1000*60*60);
		this.serialized_object_path = createSerialFolder(serialized_object_path);
		// A checkexpiration below -1 or equal to it starts no expiry thread, so entries are never
		// swapped to disk.
		if (checkexpiration > -1) start();
   	 }

	/*******************************************************************************
	 * Constructor. Loads a serialized cache object
	 * @param checkexpiration - time between checking for expired objects
	 * @param expirehours - time CachedObjects expire
	 * @param lifespan - maximum time a cached object can persist in memory
	 * @param serialized_object_path - path to serialization directory
	 * @param entire_cache_name - name of the entire cached serialized file
	 * *****************************************************************************/	
	public CacheManager(double checkexpiration, double expirehours, double lifespan, String serialized_object_path, String entire_cache_name) {
		super();
		this.expirehours = expirehours;
		lifeSpan = Math.round(lifespan*1000*60*60);
		expireTest = Math.round(checkexpiration*1000*60*60);
		expireInterval = Math.round(expirehours*1000*60*60);
		this.serialized_object_path = createSerialFolder(serialized_object_path);
		this.entire_cache_name = entire_cache_name;
		

		FileInputStream in = null;
		ObjectInputStream objIn = null;
		
		ArrayList saved = null;
		try {
			in = new FileInputStream(serialized_object_path+"/"+entire_cache_name);
			objIn = new ObjectInputStream(in);
			// The list layout [groups, sorted keys, entries] must match what serializeEntireCache
			// writes.
			saved = (ArrayList)objIn.readObject();
			
			cachegroups = (HashMap)saved.get(0);
			sortedkeys = (ArrayList)saved.get(1);	
			this.putAll((Map)saved.get(2));
			
			saved = null;
			
			// Timestamps are reset to the load time so that entries do not expire on the first
			// check after loading.
			long now = System.currentTimeMillis();
			Object[] values = this.values().toArray();
			for (int i = 0, n = values.length; i < n; i++) {
				((CachedObject)values[i]).setTimeStamp(now);
			}
        } catch (Exception e) {
        	//Missing or bad file. Just enforce the empty hashMap structures already created.
        }
		finally {
			try {
				if (in != null) in.close();
				if (objIn != null) objIn.close();
			} catch (java.io.IOException  io) {
			}	
		}
		
		if (checkexpiration > -1) start();
   	 }

	
	
	   public void start() { 
	        t = new Thread(this);
	        // the expiry checks do not keep the program alive
	        t.setDaemon(true);
	        t.start();
	   }


	   private Thread t; 
	   public void run() {
	        Thread thisThread = Thread.currentThread();
	        // start() replaces t, so a thread started earlier leaves this loop after its current
	        // sleep, and only the newest thread keeps checking.
	        while (t == thisThread) {
	            try {
	                Thread.sleep(expireTest);
	            } catch (InterruptedException e) {
	                return;
	            }
	            long now = System.currentTimeMillis();
	            synchronized (this) {

    			Object[] keys = this.keySet().toArray();
    			CachedObject co;
    			int folder = -1;
    			for (int i = 0, n = keys.length; i < n; i++) {
    				co = (CachedObject)this.get((String)keys[i]);
    				
    				//serialize objects, if they are this old
    				long ei = co.getExpiration(); //each cached objects has its own expiration time
    				if (ei < 0) continue; //a negative expiration never expires
    				
					long timestamp; 
					// lifeSpan only acts as a switch: when positive, age is counted from creation,
					// otherwise from the last access.
					if (lifeSpan > 0 ) timestamp = co.getCreatedStamp(); else timestamp = co.getTimeStamp();
					
        			if ((now - timestamp) > ei) {
        				if (co.getSerialFile() == null) {
        					// Serial files are grouped 1000 per folder. Example: number 2345 goes
        					// to folder 2 as 2345.dat.
        					int unique = nextSerialNumber();
        					int newfolder = unique / 1000;
        					// folder remembers the last folder created in this pass, so the
        					// directory check runs once per folder rather than once per entry.
        					if (newfolder != folder){
            					folder = newfolder;
       							createSerialFolder(serialized_object_path+"/"+folder);
        					}
        					expireCachedObject(co, unique);
        				} else {
        					// An object already backed by a file only drops its in-memory value.
        					// updateCachedObject deletes the file whenever the contents change, so
        					// an existing file still holds the current value.
        					co.putCachedObject(null);
        				}
        			}
	            }
	            }
	        }
	    }	   
	   
	   //Used from within one class
	   //Returns information about where item(s) is located within the sorted arraylist
	   //Returns either array of size 1 or 2. If size is 1, contents equals index of object, or negated index of closest.
	   //If size is 2: the contents at index 0 is lowest index of a matching object, contents at index 1 is highest matching index.
	   private int[] search(String searchkey, boolean exactmatch) {
		   int first = 0;
		   int last = sortedkeys.size()-1;
		   int midway = 0;
		   String key;
		   int chk = 0;
		   int[] found = new int[1];
		   	   
		   while( first <= last ){
	         	 // Binary search over sortedkeys. When exactmatch is false, each key is cut to the
	         	 // length of searchkey, so "ab" matches both "abc" and "abd" and all prefix
	         	 // matches form one contiguous run.
	         	 midway = ( first + last ) / 2;
	         	   key = (String)sortedkeys.get(midway);
	         	   if (!exactmatch) if (key.length() > searchkey.length()) key = key.substring(0,searchkey.length());
	         	   chk = searchkey.compareTo(key);
	         	   if (chk == 0) break;
	         	   else if (chk < 0) { 
	         	      last = midway - 1 ;
	         	   } else first = midway + 1 ;
		   }
		   
		   //Nothing found: return the negated insertion point
		   if (first > last) {
			   if (chk > 0) midway++; //At this point, midway equals the number greater it should be
	
			   // A miss returns -(insertion point + 1). Example: with keys [b, d], "c" gives -2
			   // (insert at 1) and "e" gives -3 (insert at 2). An empty list gives -1 (insert at
			   // 0), so a miss is always <= -1.
			   if (midway == 0) midway = -1; else midway = (midway + 1) * -1; //Negate it
			   found[0] = midway;
			   return found;
		   }
		   
		   //Now see how many we found, going backward first
		   for (first = midway; first >= 0;first--){
				key = (String)sortedkeys.get(first);
	           	if (!exactmatch) if (key.length() > searchkey.length()) key = key.substring(0,searchkey.length());
				if (searchkey.compareTo(key) != 0) {
					first++;
					break;
				}
				if (first == 0) break;
		   }
		   
		   for (last = midway,chk=sortedkeys.size(); last < chk;last++){
			    key = (String)sortedkeys.get(last);
	           	if (!exactmatch) if (key.length() > searchkey.length()) key = key.substring(0,searchkey.length());
				if (searchkey.compareTo(key) != 0) {
					last--;
					break;
				}
		   }
		   
		   if (first == midway && last == midway) found[0] = midway;
		   else {
			   found = new int[2];
			   found[0] = first;
			   found[1] = last;
			   // If the forward walk ran off the end, last equals size, so it is pulled back to
			   // the final index.
			   if (last == sortedkeys.size()) found[1]--;
		   }
		   
		   return found;
	   }

	   /*******************************************************************************
		* gets a specific cached object
		* @param key
		* @return object requested, may be null
		* *****************************************************************************/	
	   public synchronized Object getCachedObject(String key) {
		   long now = System.currentTimeMillis();

		   CachedObject co;
		   co = (CachedObject)this.get(key);
		   if (co == null) return co;
		   if (co.getCachedObject() == null) {
			   // A swapped-out value is read back from its file, and the timestamp reset below
			   // keeps it from expiring again at once.
			   co = reloadSerializedObject(co);
		   }
		   co.setTimeStamp(now);
		   return co.getCachedObject();
	   }
	   
	   /*******************************************************************************
		* gets a list of cached objects whose keys start with a keyname, if none are found it returns null
		* @param key (what to start searching for, if it is found will return all keys following it)
		* @return list of objects requested (may be null)
		* *****************************************************************************/	
		public synchronized ArrayList getCachedObjects(String key) {
			long now = System.currentTimeMillis();
			
			int []found = search(key,false);
			// Any negative value is a miss. A single hit and a range are both turned into an
			// inclusive span found[0]..j-1.
			if (found[0] > -1) {
				ArrayList result;
				int j;
				if (found.length == 1) j = found[0]+1;
				else j = found[1]+1;
				result = new ArrayList(j-found[0]);

				CachedObject co;
				for (int i = found[0]; i < j; i++) {
					co = (CachedObject)this.get((String)sortedkeys.get(i));
					if (co.getCachedObject() == null) {
						co = reloadSerializedObject(co);
					}
					co.setTimeStamp(now);
					result.add(co.getCachedObject());
				}
				return result;
			}
			else return null;
		}

 	   /*******************************************************************************
 	    * Gets the cached objects of a group, optionally only those whose key contains a given text
 	    * @param groupname
 	    * @return list of objects requested, or null if the group does not exist
 	    * *****************************************************************************/	
 	    public ArrayList getCachedObjectsbyGroup(String groupname) {
 	    	return getCachedObjectsbyGroup(groupname, null);
 	    }
 	    
 	    public synchronized ArrayList getCachedObjectsbyGroup(String groupname, String key) {
 			long now = System.currentTimeMillis();

	 	    HashMap t;
 		    
	 	    t = (HashMap)cachegroups.get(groupname);
		    if (t != null) {
 			    ArrayList result = new ArrayList();
 			   CachedObject co;
 			   String cokey;
 			    Object[] objs = t.keySet().toArray();
 			    for (int i = 0, n = objs.length; i < n; i++) {
 			    	cokey = (String)objs[i];
 			    	// This is a substring match anywhere in the key, not a prefix match. Results
 			    	// come in HashMap order, not sorted.
 			    	if (key == null || cokey.indexOf(key) > -1) {
 			    		co = (CachedObject)this.get(cokey);
  	 					if (co.getCachedObject() == null) co = reloadSerializedObject(co);
 		  	 			co.setTimeStamp(now);
 		  	 			result.add(co.getCachedObject());
 			    	}
 			    }
			    return result;
 		    }
 		    else return null;
 	    }

 		   /*******************************************************************************
 			* This method is used to put an object in the hashMap.
 			* @param key
 			* @param obj
 			* *****************************************************************************/	
 		public void putCachedObject(String key, Object obj, String[] groups) {
 			addCachedObject(key, obj, false, groups, this.expirehours);
		}
 		
 		public void putCachedObject(String key, Object obj, String[] groups, double expirehours) {
 			addCachedObject(key, obj, false, groups, expirehours);
		}
 		
 		   /*******************************************************************************
  		    * This method is used to add a new object to the hashMap without overwriting
  		    * @param key
  		    * @param obj
  			* *****************************************************************************/	
  		public void putCachedObjectNoDups(String key, Object obj, String[] groups) {
  			addCachedObject(key, obj, true, groups, this.expirehours);
 		}
  		
  		public void putCachedObjectNoDups(String key, Object obj, String[] groups, double expirehours) {
  			addCachedObject(key, obj, true, groups, expirehours);
 		}
  		
  		   /*******************************************************************************
    		* Add an entry into both the sorted and unsorted lists
    		* @param key
    		* @param obj
    		* *****************************************************************************/	
   		private synchronized void addCachedObject(String key, Object obj, boolean no_dups, String[] groups, double expirehours){
   		    long now = System.currentTimeMillis();
			// A negative expirehours gives a negative expiration, which the expiry thread skips,
			// so that entry never expires.
			long expire = Math.round(expirehours*1000*60*60);

   			// With no_dups set, an existing key is left completely untouched, including its
   			// groups.
   			if (this.get(key) != null && no_dups) return;
   			CachedObject co = new CachedObject(now,obj, expire);
  			if (this.put(key,co) == null) {
  				//only a new key goes into the sorted list
  				int i = search(key,true)[0];
   				if (i < 0) {
  					// This turns the negated insertion point back into an index. Example: -3
  					// becomes 2.
  					i = (i * -1) - 1;
   				}
   				sortedkeys.add(i,key);
  			}
   			
 			HashMap t;
   			if (groups != null) {
   				for (int j = 0; j < groups.length; j++) {
   					t = (HashMap)cachegroups.get(groups[j]);
   					if (t == null) {
   						t = new HashMap();
   						cachegroups.put(groups[j],t);
   					}
   					t.put(key, co);
   				}
   			}
	   }

   		   /*******************************************************************************
    		* Add an existing entry to the given groups
    		* @param key
    		* @param groups
    		* *****************************************************************************/	
   		public synchronized void addObjectToGroups(String key, String[] groups){
   			CachedObject co = (CachedObject)this.get(key);
   			if (co == null) return;
   			
  			HashMap t;
   			if (groups != null) {
   				for (int j = 0; j < groups.length; j++) {
   					t = (HashMap)cachegroups.get(groups[j]);
   					if (t == null) {
   						t = new HashMap();
   						cachegroups.put(groups[j],t);
   					}
  					// A key already in a group keeps its existing entry there.
  					if (t.get(key) == null) {
  						t.put(key,co);
	   				}
   				}
   			}
	   }

  		   /*******************************************************************************
   		    * This method replaces the contents of an existing entry, or adds a new one
   		    * @param key
   		    * @param obj
   			* *****************************************************************************/	
   	public synchronized void updateCachedObject(String key, Object obj ){
   			CachedObject co = (CachedObject)this.get(key);
   			if (co == null) {
   				putCachedObject(key, obj, null);
   			} else {
   				String serialfile;
   				// The file would hold stale contents after the update, so it is deleted and the
   				// object is treated as never serialized.
   				if ((serialfile = co.getSerialFile()) != null) {
   					//remove serialized file
   					File f = new File(serialfile);
   					f.delete();
   					co.setSerialFile(null);
   				}
   				// The new value counts as a fresh access for expiry.
   				co.setTimeStamp(System.currentTimeMillis());
   				co.putCachedObject(obj);
   			}
	   }

  	   /*******************************************************************************
   		* This method is used to remove an object from the hashMap and its groups
   		* *****************************************************************************/	
   		public synchronized void removeCachedObject(String key){
   			CachedObject co = (CachedObject)this.get(key);
   			String serialfile;
   			if (co != null) {
   				if ((serialfile = co.getSerialFile()) != null) {
   					//remove serialized file
   					File f = new File(serialfile);
   					f.delete();
   				}
   				this.remove(key);
   				
   				//Looking up index only as a speedup through binary sort
   				int i = search(key,true)[0]; //Search
				sortedkeys.remove(i);
				
				//Remove it from every group
   				Object[] groups;
   				HashMap t;
    			if ((groups = cachegroups.values().toArray()) != null) {
   	   				for (i = 0; i < groups.length; i++) {
   	   					t = (HashMap)groups[i];
  	   					if (t.containsKey(key)) {
  	   						t.remove(key);
   	   					}
   	   				}
   	   			}
   			}
	   }

	private CachedObject reloadSerializedObject(CachedObject co) {
		FileInputStream in = null;
		ObjectInputStream objIn = null;
		Object obj = null;
		//a null value that was never serialized
		if (co.getSerialFile() == null) return co;
		try {
			in = new FileInputStream(co.getSerialFile());
			objIn = new ObjectInputStream(in);
			obj = objIn.readObject();
			co.putCachedObject(obj);
        } catch (Exception e) {
           System.out.println("CacheManager: problem reading "+co.getSerialFile()+" file");
        }
		finally {
			try {
				if (in != null) in.close();
				if (objIn != null) objIn.close();
			} catch (java.io.IOException  io) {
			}
		}
		return co;
	}

	//the number of the next serialization file: one that no cached object (of this or an earlier cache) uses
	private int serialNumber = 0;
	private int nextSerialNumber() {
		while (new File(serialized_object_path+"/"+(serialNumber / 1000)+"/"+serialNumber+".dat").exists()) serialNumber++;
		return serialNumber++;
	}

	private void expireCachedObject(CachedObject co, int unique) {
		FileOutputStream out = null;
		ObjectOutputStream objOut = null;
		int folder = unique / 1000;
		String serialfile = serialized_object_path+"/"+folder+"/"+unique+".dat";
		try {
			out = new FileOutputStream(serialfile);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(co.getCachedObject());
			objOut.flush();
			//remove object from cache
			co.setSerialFile(serialfile);
			co.putCachedObject(null);
        } catch (Exception e) {
           System.out.println("CacheManager: problem creating "+serialfile+" file");
        }
		finally {
			try {
				if (objOut != null) objOut.close();
				if (out != null) out.close();
			} catch (java.io.IOException  io) {
				System.out.println("CacheManager: problem creating "+serialfile+" file");
			}
		}
	}

	private String createSerialFolder(String serialized_object_path) {		
		try {
			File activeFileDir = new File(serialized_object_path);
			if (!activeFileDir.exists()) activeFileDir.mkdirs();
		} catch (Exception e) {
			System.out.println("CacheManager: problem opening serialized_object_path: "+serialized_object_path);
			e.printStackTrace();
			// A null path is returned when the folder cannot be opened or created.
			serialized_object_path = null;
		}
		
		return serialized_object_path;
	}

	public void serializeEntireCache(String entire_cache_name) {	
		ArrayList seriallist = new ArrayList(this.size());
		HashMap t = null;
		// The order here fixes the indices 0, 1 and 2 that the loading constructor reads back.
		seriallist.add(cachegroups);
		seriallist.add(sortedkeys);
		t = new HashMap();
		// The entries are copied into a plain HashMap, which the loading constructor passes to
		// putAll. Entries already swapped out keep only their serial file reference.
		t.putAll(this);
		seriallist.add(t);

		FileOutputStream out = null;
		ObjectOutputStream objOut = null;
		String serialfile = serialized_object_path+"/"+entire_cache_name;
		try {
			out = new FileOutputStream(serialfile);
			objOut = new ObjectOutputStream(out);
			objOut.writeObject(seriallist);
			objOut.flush();
        } catch (Exception e) {
           System.out.println("CacheManager: problem creating "+serialfile+" file");
        }
		finally {
			try {
				if (objOut != null) objOut.close();
				if (out != null) out.close();
			} catch (java.io.IOException  io) {
   				System.out.println("CacheManager: problem creating "+serialfile+" file");
			}
		}
	}
}
