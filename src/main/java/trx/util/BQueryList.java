/*
 * Keeps objects in insertion order alongside a string-keyed index sorted by key, so objects can be
 * found by exact key or by key prefix using binary search. elementList holds IndexItem wrappers in
 * insertion order, and indexedList holds Index entries of key and pointer, where a pointer is a
 * position in elementList. Adding appends to elementList and inserts an index entry at the
 * position search finds. Lookups find the run of matching index entries, then map their pointers
 * back to objects, returned in insertion order. Removal decrements higher pointers so the two
 * lists stay aligned.
 */
package trx.util;

import java.io.Serializable;
import java.util.ArrayList;

public class BQueryList implements Serializable{

	/**
	 * Wrappers of the stored objects in insertion order; a position in this list is the pointer
	 * handed out by addElement and stored in index entries.
	 */
	private ArrayList elementList = new ArrayList();
	/**
	 * Index entries sorted by key so search can bisect; several entries may share a key and then
	 * sit next to each other.
	 */
	private ArrayList indexedList = new ArrayList();

	// Binary search over the sorted index. Returns {pos} or {first, last} for the
	// matching range, or {-(insertion point) - 1} when nothing matches.
	private int[] search(String searchkey, boolean exactmatch) {
		int low = 0;
		int high = indexedList.size() - 1;
		int mid = 0;
		int direction = 0;


		// An empty index gives {-1}, which callers decode as insertion point 0.
		if (high == -1) {
			int[] result1 = new int[1];
			result1[0] = high;
			return result1;
		}

		while (low <= high) {
			mid = (low + high) / 2;

			Index currIndex = (Index) indexedList.get(mid);
			String key = currIndex.getKey();
			if (!exactmatch) {
				if (key.length() > searchkey.length()) {
					key = key.substring(0, searchkey.length());
				}
			}
			int c = searchkey.compareTo(key);

			if (c < 0) {
				high = mid - 1;
				direction = -1;
			} else if (c > 0) {
				low = mid + 1;
				direction = 1;
			} else {
				direction = 0;
				break;
			}
		}
		// No match: direction records whether the last probe was below the key. Example: keys [b,
		// d], search c: mid 0 gives c > b (low 1), mid 1 gives c < d (high 0), so mid stays 1 and
		// the result is {-2}, insertion point 1.
		if (low > high) {
			if (direction == 1)
				mid = mid + 1;
			if (mid < 0)
				mid = 0;
			if (mid > indexedList.size())
				mid = indexedList.size();
			mid = (mid + 1) * -1;

			int[] result1 = new int[1];
			result1[0] = mid;
			return result1;
		}

		// Bisection stopped on some member of the run of matching keys; the two scans widen it to
		// the run's first and last positions.
		low = mid;
		high = mid;

		int i = mid;
		while (i >= 0) {
			Index currIndex = (Index) indexedList.get(i);
			String key = currIndex.getKey();
			if (!exactmatch) {
				if (key.length() > searchkey.length()) {
					key = key.substring(0, searchkey.length());
				}
			}
			int c = searchkey.compareTo(key);

			if (c == 0) {
				low = i;
				if (i == 0) {
					break;
				}
			} else {
				low = i + 1;
				break;
			}
			i--;
		}

		i = mid;
		int size = indexedList.size();
		while (i < size) {
			Index currIndex = (Index) indexedList.get(i);
			String key = currIndex.getKey();
			if (!exactmatch) {
				if (key.length() > searchkey.length()) {
					key = key.substring(0, searchkey.length());
				}
			}
			int c = searchkey.compareTo(key);

			if (c == 0) {
				high = i;
			} else {
				high = i - 1;
				break;
			}
			i++;
		}
		// Matched up to the end of the index
		if (i == size) {
			// Set past the end so the adjustment below pulls it back to size - 1; a lone match at
			// the last position therefore comes back as two equal bounds rather than one value.
			high = size;
		}

		int result[];
		if (low == mid && high == mid) {
			result = new int[1];
			result[0] = mid;
		} else {
			result = new int[2];
			result[0] = low;
			result[1] = high;

			if (result[1] == indexedList.size()) {
				result[1] = result[1] - 1;
			}
		}
		return result;

	}

	/**
	 * Returns the most recently appended object still stored, or null when nothing is stored.
	 */
	public Object getLastElement() {
		Object retObj = null;
		if (elementList != null) {
			int esize = elementList.size();
			if (esize > 0) {
				IndexItem ii = (IndexItem) elementList.get(esize - 1);
				retObj = ii.getIndexedItem();
			}
		}
		return retObj;
	}

	public ArrayList getElementList() {
		return getElementList(0, -1);
	}
	public ArrayList getElementList(int startptr) {
		return getElementList(startptr, -1);
	}
	/**
	 * endptr is exclusive, and -1 or any value at or past the size means to the end; objects are
	 * unwrapped from their IndexItem holders.
	 */
	public ArrayList getElementList(int startptr, int endptr) {
		ArrayList elist = null;
		if (elementList != null) {
			int esize = elementList.size();
			if (endptr != -1 && endptr < esize) {
				esize = endptr;
			}
			elist = new ArrayList(esize);
			for (int i = startptr; i < esize; i++) {
				IndexItem ii = (IndexItem) elementList.get(i);
				elist.add(ii.getIndexedItem());
			}
		} 
		return elist;
	}

	public int addElement(String key, Object o) {
		return addElement(key, o, false);
	}
	public int addElementNoDups(String key, Object o) {
		return addElement(key, o, true);
	}
	public int addElement(String key, Object o, boolean noDups) {

		// An exact hit yields the start of the key's run, so a duplicate is inserted ahead of
		// earlier entries with the same key; a miss is decoded from -(pos) - 1, e.g. {-2} gives 1.
		int addpos[] = search(key, true);

		if ((addpos[0]) < 0) {
			addpos[0] = (addpos[0] * -1) - 1;
		} else {
			if (noDups) {
				// Nothing is stored; -1 tells the caller the key already exists.
				return -1;
			}
		}

		if (elementList == null) {
			elementList = new ArrayList();
		}
		// The object goes at the end of elementList, so its pointer is the old size; only the
		// index entry is placed in sorted position.
		int elementPtr = elementList.size();
		IndexItem ii = new IndexItem(o, elementPtr);
		elementList.add(ii);

		indexedList.add(addpos[0], new Index(key, elementPtr));
		return elementPtr;
	}

	public ArrayList getMatchedElement(String key, boolean exactmatch) {
		return getMatchedElement(key, exactmatch, -1);
	}

	public int getMatchedPointer(String key, boolean exactmatch) {
		int offsets[] = search(key, exactmatch);

		if (offsets[0] < 0) {
			return -1;
		}
		// Takes the lower bound of the matching run, the first match in key order, not necessarily
		// the earliest added.
		int ptr = ((Index) indexedList.get(offsets[0])).getPointer();
		return ptr;
	}

	public ArrayList getMatchedElement(String key, boolean exactmatch,
			int reducedno) {
		ArrayList returnedValues = null;
		int offsets[] = search(key, exactmatch);

		if (offsets[0] < 0) {
			return null;
		}
		int rlength;

		int pointers[] = new int[1];
		if (offsets.length == 2) {
			// Have Multiple
			int size = (offsets[1] - offsets[0]) + 1;
			int s = -1;
			pointers = new int[size];
			for (int i = offsets[0]; i <= offsets[1]; i++) {
				s++;
				pointers[s] = ((Index) indexedList.get(i)).getPointer();
			}
		} else {
			pointers[0] = ((Index) indexedList.get(offsets[0])).getPointer();
		}

		rlength = pointers.length;

		returnedValues = new ArrayList(rlength);

		// Sorting pointers ascending returns results in insertion order rather than key order.
		pointers = sortResponses(pointers);

		for (int i = 0; i < rlength; i++) {
			IndexItem item = (IndexItem) elementList.get(pointers[i]);
			returnedValues.add(item.getIndexedItem());
		}
		// reducedno caps the result count; -1 means no cap, and 0 leaves an empty list.
		if (reducedno > -1 && reducedno < rlength) {
			for (int i = rlength - 1; i >= reducedno; i--) {
				returnedValues.remove(i);
			}
			return returnedValues;
		}

		return returnedValues;
	}

	public Object getFirstMatchedElement(String key, boolean exactmatch) {

		// Since results are in insertion order, this is the earliest-added match still stored, or
		// null when nothing matches.
		ArrayList matches = getMatchedElement(key, exactmatch, 1);
		if (matches == null || matches.size() == 0) {
			return null;
		}
		return matches.get(0);
	}

	public void removeElement(int removepointer) {
		int pointer;
		int size = indexedList.size();
		// Walking from the end lets indexedList.remove(i) run without shifting positions still to
		// be visited.
		for (int i = size - 1; i >= 0; i--) {
			Index currIndex = (Index) indexedList.get(i);
			pointer = currIndex.getPointer();
			if (pointer == removepointer) {
				indexedList.remove(i);
				elementList.remove(pointer);
				size = indexedList.size();
			} else if (pointer > removepointer) {
				// Later elements slide down one slot in elementList, so index entries pointing
				// past the removed one are decremented to stay aligned.
				currIndex.setPointer(pointer - 1);
			}

		}
	}

	/**
	 * In-place ascending bubble sort that stops after a pass with no swaps and returns the array
	 * it was given.
	 */
	private int[] sortResponses(int[] xref) {
		int temp;
		boolean swapped = true;
		int i = xref.length - 1;
		int test, test1;
		while (i > 0) {
			swapped = false;
			for (int j = 0; j < i; ++j) {
				test = xref[j];
				test1 = xref[j + 1];
				if (test1 < test) {
					temp = xref[j];
					xref[j] = xref[j + 1];
					xref[j + 1] = temp;
					swapped = true;
				}
			}
			if (!swapped) {
				return xref;
			}
			i--;
		}
		return xref;
	}

	public int[] updateElement(Object o, String oldkey, String newkey,
			boolean dups) {
		int[] retpointers = new int[1];
		// Both positions are found before the list changes; the newkey miss is decoded to an
		// insertion point as in addElement.
		int[] npos = search(newkey, true);
		int[] pos = search(oldkey, true);
		if ((npos[0]) < 0) {
			npos[0] = (npos[0] * -1) - 1;
		}
		// oldkey absent: returns null and changes nothing.
		if (pos[0] < 0) {
			return null;
		} else if (pos.length > 1 && dups) {
			// Multiple 'updates'
			int k = (pos[1] - pos[0]) + 1;
			retpointers = new int[k];
			int j = -1;

			for (int i = 0; i < k; i++) {
				// Each pass reads the entry at pos[0], because removing the previous entry slides
				// the next one of the run into that slot.
				Index t = (Index) indexedList.get(pos[0]);
				j++;
				retpointers[j] = t.getPointer();
				Index t1 = new Index(newkey, t.getPointer());
				indexedList.add(npos[0], t1);
				// Inserting at or before the old entry pushes it up one, so its position is
				// adjusted before removal.
				if (npos[0] <= pos[0]) {
					pos[0] = pos[0] + 1;
				}
				indexedList.remove(pos[0]);
				// Every updated element gets the same new object o and keeps its pointer.
				elementList.set(t.getPointer(), new IndexItem(
						o, t.getPointer()));
			}
			return retpointers;			
		} else {
			// Without dups only the first entry of the oldkey run is rekeyed.
			Index t = (Index) indexedList.get(pos[0]);
			retpointers = new int[1];
			retpointers[0] = t.getPointer();
			indexedList.add(npos[0], new Index(newkey, t
					.getPointer()));
			if (npos[0] <= pos[0]) {
				pos[0] = pos[0] + 1;
			}
			indexedList.remove(pos[0]);
			elementList.set(t.getPointer(), new IndexItem(o, t
					.getPointer()));
			return retpointers;
		}
	}


	/**
	 * Maps a position in key order to the element pointer stored there.
	 */
	public int get(int indexnum) {
		return ((Index) indexedList.get(indexnum)).getPointer();
	}


	/**
	 * One line per index entry in key order: position, pointer, key and the object's text.
	 */
	public String toIndexedString() {
		StringBuffer sb = new StringBuffer();
		int psize = indexedList.size();

		for (int i = 0; i < psize; i++) {
			Index currIndex = (Index) indexedList.get(i);
			if (currIndex == null) {
				sb.append(i + ": null");
			} else {

				IndexItem ii = (IndexItem) elementList.get(currIndex
						.getPointer());
				sb.append(i + ": " + (currIndex.getPointer()) + " : "
						+ currIndex.getKey() + ": " + ii.getIndexedItem().toString()
						+ "\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Lists elements in insertion order with the pointer recorded inside each IndexItem.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		int i;
		int esize = elementList.size();

		for (i = 0; i < esize; i++) {
			IndexItem ii = (IndexItem) elementList.get(i);
			if (ii == null) {
				sb.append(i + " : null");
			} else {
				sb.append(i + "\t" + ii.getPointer() + "\t"
						+ ii.getIndexedItem().toString() + "\n");
			}
		}
		return sb.toString();

	}

	public void truncateElementList(int elementptr) {
		if (elementList == null) {
			return;
		}
		int esize = elementList.size();
		if (esize <= elementptr) {
			return;
		}
		// Removing from the highest pointer down means each removal only shifts pointers above it,
		// and those are already gone.
		for (int i = esize - 1; i >= elementptr; i--) {
			removeElement(i);
		}
	}

	public int size() {
		int size = 0;
		if (elementList != null) {
			size = elementList.size();
		}
		return size;
	}

	/**
	 * The pointer is one returned by addElement, shifted by any earlier removals; an out-of-range
	 * value throws from ArrayList.get.
	 */
	public Object getElementByPointer(int pointer) {
		IndexItem ii = (IndexItem) elementList.get(pointer);
		return ii.getIndexedItem();
	}
}
