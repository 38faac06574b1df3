package trx.util;

import java.util.Vector;

/**
 * An index is a Vector of Index entries kept sorted ascending by key under String.compareTo. Each
 * entry maps a key to an int pointer, and equal keys sit next to each other.
 */
public class BQuery {
	/**
	* Binary Search Algorithm 
	* @param index Vector containing index
	* @param searchkey Key to be searched for
	* @param exactmatch is an exact match needed for search to succeed
	* @return returns array of [start,end] positions in index containing search key,
	* a single position, or a negative insertion point if nothing was found
	*/
	private static int[] search(Vector index, String searchkey, boolean exactmatch) {
		int low = 0;
		int high = index.size() - 1;
		int mid = 0;
		//diretion of crawl up index
		int direction = 0; //0 = no where yet
		
		// An empty index returns -1, which decodes to insertion point 0.
		if (high == -1) {
			int[] result = new int[1];
			result[0] = high;
			return result;
		}
		String key = "";
		int c;
		
		//go middle out until we come up empty
		while (low <= high) {
			//compare against the current middle key
			mid = (low + high) / 2;
			key = ((Index)index.get(mid)).getKey();
			// For a prefix search, keys are cut to the search key's length, so "ab" matches "abc"
			// and "abd". Shorter keys are compared whole.
			if (!exactmatch && (key.length() > searchkey.length())) {
				key = key.substring(0,searchkey.length());
			}
			c = searchkey.compareTo(key);
			if (c < 0) {
				high = mid - 1;
				direction = -1;
			
			}
			else if (c > 0) {
				low = mid + 1;
				direction = 1;
			
			}
			else { //We found one
				direction = 0;
			
				//find low of key
				for (low = mid; low >= 0; low--) {
					key =( (Index)index.get(low)).getKey();
					if (!exactmatch && (key.length() > searchkey.length())) {
						key = key.substring(0,searchkey.length());
					}
					
					if (searchkey.compareTo(key) != 0) {
						low++;
						break;
					}
					// Stops at 0 so low cannot run to -1 when the first entry matches.
					if (low == 0) break;
				}
			
				//find top of key
				int size = index.size();
				// If the run reaches the end, the loop exits with high equal to size, which the
				// check further down pulls back.
				for (high = mid; high < size; high++) {
					key = ((Index)index.get(high)).getKey();
					if (!exactmatch && (key.length() > searchkey.length())) {
						key = key.substring(0,searchkey.length());
					}
					
					if (searchkey.compareTo(key) != 0) {
						high--;
						break;
					}
				}
				
				int[] result;
				// Callers tell a single hit from a range by the array length.
				if (low == mid && high == mid) {  //single hit
					result = new int[1];
					result[0] = mid;
				}	
				else {
					//range of hits
					result = new int[2];
					result[0] = low;
					result[1] = high;
				
					//check to make sure its not bigger then
					//index size
					if (result[1] == index.size()) {
						result[1]--;
					}
				}
				
				return result;
			}
		}
		//build a return array if nothing was found
		if (direction == 1) {
			mid++;
		}
		
		//more bounds check for out of spect data
		if (mid < 0) mid = 0;
		if (mid > index.size()) mid = index.size();
		
		mid = (mid + 1) * -1;
		int[] result = new int[1];
		result[0] = mid;
		return result;
	}
	
	
	/**
	* Add new index entry in its sorted position.
	* @param index Vector containing index
	* @param key Key to be added 
	* @return inserted position, or -1 if duplicates are not allowed and the key exists
	*/
	private static int addIndex(Vector index, String key, int pointer, boolean noDups) {
		int[] addpos = search(index, key, true);
		
		if (addpos[0]<0) {
			// Decodes -(pos+1) back to pos, for example -2 becomes 1.
			addpos[0] = addpos[0] * -1 - 1;
		}
		else if (noDups) {
			return -1;
		}
		
		// When duplicates are allowed and the key exists, the new entry goes before the first
		// equal key.
		index.add(addpos[0],new Index(key,pointer));  
		return addpos[0];
	}
	
	
	
	/**
	* Add Key and map it to the next pointer (current index size)
	* duplicates allowed
	* @param index Vector containing index
	* @param key Key to be added 
	*/
	public static void addIndex(Vector index, String key) { 
		// The pointer is the current size, so the nth key added this way gets pointer n.
		addIndex(index,key,index.size(),false); 
	}
	
	/**
	 * Add Key and map it to the given pointer
	 * duplicates allowed
	 * @param index
	 * @param key
	 */
	public static void addIndex(Vector index, String key, int pointer) {  
		addIndex(index,key,pointer,false); 
	}
	
	
	/**
	* Add Key and map it to the next pointer (current index size)
	* duplicates not allowed
	* @param index Vector containing index
	* @param key Key to be added 
	*/
	//duplicates not allowed
	public static int addIndexNoDups(Vector index, String key) { 
		return addIndex(index,key,index.size(),true); 
	}
	
	/**
	 * Add Key and map it to the given pointer
	 * duplicates not allowed
	 * @param index
	 * @param key
	 */
		//duplicates not allowed
	public static int addIndexNoDups(Vector index, String key, int pointer) { 
		return addIndex(index,key,pointer,true); 
	}
	
	/**
	* Binary Search Algorithm 
	* @param index Vector containing index
	* @param key to search for 
	* @param exactmatch search key needs to match exaclty or not. 
	* non exact match is character by character until a non match is found then
	* all index entries are found ***use with cautian*** will return all index entries
	* of that character
	* @return pointer(s) to search 
	*/
	public static int[] bSearch(Vector index, String key, boolean exactmatch) {
		// Returns null when nothing matches. Pointers come back in key order.
		int[] t = search(index,key,exactmatch);
		if (t[0]<0) return null;
		else {
			int [] ra;
			if (t.length == 2) {
				// For a range of 3..5 this gives 3.
				int size = ((t[1] - t[0])+1);
				int s = -1;
				ra = new int[size];
				for (int i=t[0];i<=t[1];i++){
					s++;
					ra[s] = ((Index)index.get(i)).getPointer();
				}
			}
			else {
				ra = new int[1];
				ra[0]=((Index)index.get(t[0])).getPointer();
			}
			return ra;
		}
	}
	
	/**
	 * Binary Search Algorithm return first hit
	 * @param index Vector containing index
	 * @param key to search for 
	 * @param exactmatch search key needs to match exaclty or not. 
	 * non exact match is character by character until a non match is found then
	 * all index entries are found ***use with cautian*** will return all index entries
	 * of that character
	 * @return first pointer found, or -1 if none
	*/
	public static int bSearchFirst(Vector index, String key, boolean exactmatch) { 
		int[] r =  bSearch(index,key,exactmatch);
		// The first hit is the lowest position in key order.
		if (r != null) return r[0];
		return -1;
	}
	
	
	/**
	* With index Vector and remove pointer, all indexes containing
	* remove pointer are cleaned and all indexes containing pointer
	* greater then remove are decremented by one.
	* 
	* @param index Vector containing index
	* @param removepointer Pointer to remove
	*/
	public static void deleteIndex(Vector index, int removepointer) {
		
		//clear indexes containing removepointer
		int pointer, i;
		
		int size = index.size();
		// Walks backwards so a removal does not shift entries not yet visited. Removing pointer 2
		// turns pointers 3 and 4 into 2 and 3.
		for (i=size-1;i>=0;i--) {
			pointer = ( (Index)index.get(i) ).getPointer();
			if (pointer == removepointer) {
				index.remove(i);
			}
			else if (pointer > removepointer) { 
				( (Index)index.get(i) ).setPointer(pointer-1);
			}
		}
	}
	
		
	
	//***** update portion *********
	public static int[] updateIndex(Vector index, String oldkey, String newkey, boolean dups) {
		int j = -1;
		int[] retpointers = new int[1];
		// The insertion point is found while the old entries are still present. An existing newkey
		// run is entered at its start.
		int[] npos = search(index, newkey, true);
		if (npos[0] < 0) {
			npos[0] = npos[0] * -1 - 1;
		}
		
		int[] pos = search(index, oldkey, true);
		if (pos[0] < 0) {
			return null;
		}
		
		// Without dups, only the first entry of a run is moved.
		if (pos.length > 1 && dups) {
			int k = ((pos[1]-pos[0])+1);
			retpointers = new int[k];
			for (int i=0;i<k;i++) {
				Index t = (Index)index.get(pos[0]);
				j++;
				retpointers[j] = t.getPointer();
				Index tindex = new Index(newkey, t.getPointer());
				index.add(npos[0],tindex);
				// Inserting at or before the old entry shifts it right by one, so its position is
				// bumped before removal.
				if (npos[0] <= pos[0]) pos[0]++;
				index.remove(pos[0]);
			}
		}
		else {
			Index t = (Index)index.get(pos[0]);
			j++;
			retpointers[j] = t.getPointer();
			Index tindex = new Index(newkey, t.getPointer());
			index.add(npos[0],tindex);
			if (npos[0] <= pos[0]) pos[0]++;
			index.remove(pos[0]);
		}
		// Returns the moved pointers, or null if oldkey is absent.
		return retpointers;
	}
	
	/**
	 * Removes old key (oldkey) and adds new key in proper place
	 * old key is no longer accessable
	 * @param index
	 * @param oldkey
	 * @param newkey
	 * @param changepointer
	 * @return true if the entry was found and updated
	 */
	public static boolean updateIndex(Vector index, String oldkey, String newkey, int changepointer) {
		int[] pos = search(index, oldkey, true);
		//exit if old entry is not found.
		if (pos[0] < 0) return false;
		
		int[] npos = search(index, newkey, true);
		if (npos[0] < 0) {
			npos[0] = npos[0] * -1 - 1;
		}
		//Go through the old entry to find the pointer entered.
		
		if (pos.length > 1) { //multiple hits found
			 // If no entry in the run has changepointer, pos[0] stays at the first one and the
			 // check below returns false.
			 for (int i=pos[0];i<=pos[1];i++) {
				 if (((Index)index.get(i)).getPointer() == changepointer) {
					 pos[0] = i;
					 break;
				 }	 
			 }
		}
		
		if (((Index)index.get(pos[0])).getPointer() == changepointer) {
			Index tindex = new Index(newkey, changepointer);
			index.add(npos[0],tindex);
			if (npos[0] <= pos[0]) pos[0]++;
			index.remove(pos[0]);
			return true;
		}
		return false;
	}
	
	/**
	* For Getting the value of a single index
	* @param indexname Vector containing index
	* @param indexnum pointer within index to be accessed
	* @return value at index
	*/
	public static int get(Vector indexname, int indexnum) { 
		// Reads by position in key order, not by pointer.
		return ( (Index)indexname.get(indexnum) ).getPointer();
	}
}
