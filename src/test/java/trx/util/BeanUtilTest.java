/*
 * Checks BeanUtil.orderObjects sorting beans by their getter properties: numeric order for a byte
 * property, descending direction, nulls, several keys, per-key directions from an ordered map, and
 * sorting an array in place. Item prints as name followed by size, so each expected string spells
 * out the order.
 */
package trx.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.collections.SequencedHashMap;
import org.junit.Test;

public class BeanUtilTest {

	/** A caller's bean. */
	public static class Item {
		private final String name;
		private final byte size;
		private final Integer rank;

		public Item(String name, int size, int rank) {
			this.name = name;
			// Sizes are stored as bytes; -5 and 100 both fit in -128..127.
			this.size = (byte) size;
			this.rank = new Integer(rank);
		}

		public String getName() {
			return name;
		}

		public byte getSize() {
			return size;
		}

		public Integer getRank() {
			return rank;
		}

		public String toString() {
			return name + size;
		}
	}

	/** A caller's bean with a date that may be missing. */
	public static class Visit {
		private final Date when;

		public Visit(Date when) {
			this.when = when;
		}

		public Date getWhen() {
			return when;
		}

		public String toString() {
			return when == null ? "-" : String.valueOf(when.getTime());
		}
	}

	private static ArrayList items() {
		return new ArrayList(Arrays.asList(new Item[] {new Item("b", -5, 2), new Item("a", 12, 1), new Item("b", 100, 1),
				new Item("c", 9, 3)}));
	}

	@Test
	public void ordersBeansByTheirProperties() throws Exception {
		// -5, 9, 12, 100 shows comparison by number, not by text, where "100" would come before
		// "12".
		assertEquals("[b-5, c9, a12, b100]", BeanUtil.orderObjects(items(), "size").toString());
		assertEquals("[b100, a12, c9, b-5]", BeanUtil.orderObjects(items(), "size", BeanUtil.DESCENDING).toString());
		ArrayList withNull = new ArrayList(Arrays.asList(new Item[] {new Item("Okafor", 1, 1), new Item(null, 2, 1),
				new Item("Zhang", 3, 1), new Item("Alvarez", 4, 1)}));
		// Descending by name puts the null name last.
		assertEquals("[Zhang3, Okafor1, Alvarez4, null2]", BeanUtil.orderObjects(withNull, "name", BeanUtil.DESCENDING).toString());
		ArrayList visits = new ArrayList(Arrays.asList(new Visit[] {new Visit(new Date(5)), new Visit(null), new Visit(new Date(3))}));
		// Ascending by date puts the null date first.
		assertEquals("[-, 3, 5]", BeanUtil.orderObjects(visits, "when").toString());
		// The two "b" items tie on name and are ordered by rank: b100 (rank 1) before b-5 (rank
		// 2).
		assertEquals("[a12, b100, b-5, c9]", BeanUtil.orderObjects(items(), new String[] {"name", "rank"}).toString());
		// SequencedHashMap keeps insertion order, making name the first key and rank the second.
		SequencedHashMap directions = new SequencedHashMap();
		directions.put("name", BeanUtil.DESCENDING);
		directions.put("rank", BeanUtil.ASCENDING);
		assertEquals("[c9, b100, b-5, a12]", BeanUtil.orderObjects(items(), directions).toString());
		Object[] array = items().toArray();
		// The array is reordered in place, so its first slot shows the result.
		BeanUtil.orderObjects(array, "name");
		assertEquals("a12", array[0].toString());
	}
}
