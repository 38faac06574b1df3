/*
 * Checks ordering and comparison in the partributes value classes. It covers ParameterDTO in each
 * sort mode and its field and fixed-attribute differences, the Parameter comparators and hashing,
 * AttributeDTO type tests, and the natural order of NameValueData and NameObjectData.
 */
package trx.util.partributes;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

import trx.util.data.NameObjectData;
import trx.util.data.NameValueData;

public class PartributesTest {

	/**
	 * Builds a DTO with an id, value, category and status, the fields the sort modes are tested
	 * on.
	 */
	private static ParameterDTO dto(String id, String value, String category, String status) {
		ParameterDTO p = new ParameterDTO(id, value);
		p.setCategoryCode(category);
		p.setStatusCode(status);
		return p;
	}

	/**
	 * Sets one sort mode on every DTO, sorts a list copy by natural order, and returns the values
	 * joined by single spaces.
	 */
	private static String sorted(int sortType, ParameterDTO[] dtos) {
		for (int i = 0; i < dtos.length; i++) {
			dtos[i].setSortType(sortType);
		}
		ArrayList list = new ArrayList(Arrays.asList(dtos));
		Collections.sort(list);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(((ParameterDTO) list.get(i)).getParameterValue()).append(" ");
		}
		return sb.toString().trim();
	}

	@Test
	public void parameterDtosSortInEachMode() {
		// Ids 9, 10 and 11 hold Alpha, beta and gamma, so modes 0 to 3 give ascending and
		// descending orders. Modes 4 and 5 order by category X before Y, then the reverse. Modes 6
		// and 7 order by status A before I, then the reverse. Each reverse mode also reverses the
		// order within a tie, as in gamma then beta in mode 5.
		ParameterDTO[] numeric = {dto("10", "beta", "X", "A"), dto("9", "Alpha", "Y", "I"), dto("11", "gamma", "X", "I")};
		assertEquals("Alpha beta gamma", sorted(0, numeric));
		assertEquals("gamma beta Alpha", sorted(1, numeric));
		assertEquals("Alpha beta gamma", sorted(2, numeric));
		assertEquals("gamma beta Alpha", sorted(3, numeric));
		assertEquals("beta gamma Alpha", sorted(4, numeric));
		assertEquals("Alpha gamma beta", sorted(5, numeric));
		assertEquals("beta Alpha gamma", sorted(6, numeric));
		assertEquals("gamma Alpha beta", sorted(7, numeric));
		// ids that are not numbers sort by value
		assertEquals("a b", sorted(0, new ParameterDTO[] {dto("new-2", "b", "X", "A"), dto("new-1", "a", "X", "A")}));
	}

	@Test
	public void parameterDtosFindTheirDifferences() {
		// Two DTOs with equal fields have no differences; a short name set on one side makes
		// hasDifferences true from both sides.
		ParameterDTO a = dto("1", "v", "X", "A");
		ParameterDTO b = dto("1", "v", "X", "A");
		assertFalse(a.hasDifferences(b));
		b.setShortNameCode("SN");
		assertTrue(a.hasDifferences(b));
		assertTrue(b.hasDifferences(a));

		// Fixed attributes compare by keys and values: a changed value, or a key on one side only,
		// counts as a difference from either side. The assertions expect later edits to the maps
		// to show through.
		HashMap fixed = new HashMap();
		fixed.put("color", "red");
		fixed.put("size", "L");
		a.setFixedAttributes(fixed);
		HashMap same = new HashMap(fixed);
		b.setFixedAttributes(same);
		assertFalse(a.hasFixedDifferences(b));
		same.put("size", "M");
		assertTrue(a.hasFixedDifferences(b));
		same.put("size", "L");
		fixed.remove("size");
		assertTrue(a.hasFixedDifferences(b));
		assertTrue(b.hasFixedDifferences(a));
	}

	@Test
	public void comparatorsAttributesAndNamedData() {
		// Ids 2 and 1 hold beta and Alpha, so both comparators put p2 first: by id 1 and by value
		// Alpha.
		Parameter p1 = new Parameter(new Integer(2), "beta");
		Parameter p2 = new Parameter(new Integer(1), "Alpha");
		ArrayList params = new ArrayList(Arrays.asList(new Parameter[] {p1, p2}));
		Collections.sort(params, new ParameterIdComparator());
		assertSame(p2, params.get(0));
		Collections.sort(params, new ParameterValueComparator());
		assertSame(p2, params.get(0));
		// no id: equal, so one hash
		assertTrue(new HashSet(Arrays.asList(new Parameter[] {new Parameter("beta")})).contains(new Parameter("gamma")));

		// An AttributeDTO's type follows the value it is built with: a BigDecimal makes it decimal
		// with no integer value, and an Integer makes it integer.
		AttributeDTO money = new AttributeDTO("price", new BigDecimal("9.50"));
		assertTrue(money.isDecimal());
		assertFalse(money.isVarchar());
		assertEquals(new BigDecimal("9.50"), money.getDecimalValue());
		assertNull(money.getIntegerValue());
		assertTrue(new AttributeDTO("count", new Integer(3)).isInteger());

		// Of ("2","b") and ("1","c"), getName gives b and c. The default order puts b first, so it
		// sorts by name; with the true flag c comes first, ordering by the other argument, 1
		// before 2.
		ArrayList pairs = new ArrayList(Arrays.asList(new NameValueData[] {new NameValueData("2", "b"), new NameValueData("1", "c")}));
		Collections.sort(pairs);
		assertEquals("b", ((NameValueData) pairs.get(0)).getName());
		ArrayList byValue = new ArrayList(Arrays.asList(new NameValueData[] {new NameValueData("2", "b", true), new NameValueData("1", "c", true)}));
		Collections.sort(byValue);
		assertEquals("c", ((NameValueData) byValue.get(0)).getName());
		// NameObjectData sorts by name, so m comes before z.
		ArrayList objects = new ArrayList(Arrays.asList(new NameObjectData[] {new NameObjectData("z", "1"), new NameObjectData("m", "2")}));
		Collections.sort(objects);
		assertEquals("m", ((NameObjectData) objects.get(0)).getName());
	}
}
