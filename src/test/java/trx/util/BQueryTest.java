/*
 * Exercises BQuery's static helpers on a Vector of index entries kept in key order: adding keys
 * with or without an explicit pointer, exact and prefix searches, deleting by pointer and
 * re-keying.
 */
package trx.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class BQueryTest {

	@Test
	public void indexesSearchesDeletesAndUpdatesKeys() {
		Vector v = new Vector();
		BQuery.addIndex(v, "b");
		BQuery.addIndex(v, "a");
		BQuery.addIndex(v, "ca", 7);
		assertEquals(-1, BQuery.addIndexNoDups(v, "b"));
		assertEquals(3, BQuery.addIndexNoDups(v, "cb"));
		// Entry 0 is key "a", sorted first; added second, its pointer reads 1.
		assertEquals(1, BQuery.get(v, 0));
		assertEquals(7, BQuery.bSearchFirst(v, "ca", true));
		assertNull(BQuery.bSearch(v, "c", true));
		// Prefix "c" gives the pointers of "ca" (7) and "cb" (3) in key order.
		assertEquals("[7, 3]", Arrays.toString(BQuery.bSearch(v, "c", false)));

		// Deleting pointer 0 drops "b" and lowers larger pointers by one: "a" 1 to 0, "ca" 7 to 6.
		BQuery.deleteIndex(v, 0);
		assertEquals(-1, BQuery.bSearchFirst(v, "b", true));
		assertEquals(0, BQuery.bSearchFirst(v, "a", true));
		assertEquals(6, BQuery.bSearchFirst(v, "ca", true));

		// a key updated to one just before it keeps the new entry
		assertEquals("[0]", Arrays.toString(BQuery.updateIndex(v, "a", "0", false)));
		assertEquals(0, BQuery.bSearchFirst(v, "0", true));
		assertEquals(-1, BQuery.bSearchFirst(v, "a", true));
		assertTrue(BQuery.updateIndex(v, "cb", "c", 2));
		assertEquals(2, BQuery.bSearchFirst(v, "c", true));
		assertEquals(-1, BQuery.bSearchFirst(v, "cb", true));
		assertFalse(BQuery.updateIndex(v, "zz", "y", 2));
		assertEquals(3, v.size());
	}
}
