/*
 * Checks that BQueryList keeps its elements reachable by key through adds, duplicate checks,
 * removal, key updates and truncation.
 */
package trx.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class BQueryListTest {

	@Test
	public void keepsElementsFindableByKeyThroughChanges() {
		BQueryList list = new BQueryList();
		// Return values are positions in insertion order, not key order; addElement allows a
		// repeated key, addElementNoDups returns -1 for one.
		assertEquals(0, list.addElement("b", "B1"));
		assertEquals(1, list.addElement("a", "A"));
		assertEquals(2, list.addElement("b", "B2"));
		assertEquals(-1, list.addElementNoDups("a", "A2"));
		assertEquals(3, list.addElementNoDups("bc", "BC"));

		assertEquals("[B1, B2]", list.getMatchedElement("b", true).toString());
		// Non-exact matching treats "b" as a prefix, so "bc" joins; the extra argument 1 caps the
		// result at one element.
		assertEquals("[B1, B2, BC]", list.getMatchedElement("b", false).toString());
		assertEquals("[B1]", list.getMatchedElement("b", false, 1).toString());
		assertEquals("B1", list.getFirstMatchedElement("b", true));
		assertNull(list.getFirstMatchedElement("x", true));
		assertEquals(1, list.getMatchedPointer("a", true));
		assertEquals(-1, list.getMatchedPointer("x", true));
		// The range takes positions 1 and 2; the end is exclusive.
		assertEquals("[A, B2]", list.getElementList(1, 3).toString());
		assertEquals("BC", list.getLastElement());

		// Removing position 0 shifts later elements down, so B2 is now at pointer 1.
		list.removeElement(0);
		assertEquals("[A, B2, BC]", list.getElementList().toString());
		assertEquals("[B2]", list.getMatchedElement("b", true).toString());
		assertEquals("B2", list.getElementByPointer(1));

		// The returned array lists the pointers whose key changed from "b" to "az".
		assertEquals("[1]", java.util.Arrays.toString(list.updateElement("B3", "b", "az", false)));
		assertEquals("B3", list.getFirstMatchedElement("az", true));
		assertNull(list.getMatchedElement("b", true));

		// truncating after a removal drops the trailing elements and their keys
		list.truncateElementList(1);
		assertEquals(1, list.size());
		assertNull(list.getMatchedElement("bc", true));
		assertEquals("[A]", list.getMatchedElement("a", false).toString());
	}
}
