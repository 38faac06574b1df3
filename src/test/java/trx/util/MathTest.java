/*
 * Checks MoreMath's rounding and min/max, the split of a total by percentages, and AdvancedMath's
 * factorials and combinations with their errors.
 */
package trx.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class MathTest {

	@Test
	public void roundsAndTruncates() {
		// Halves round up: 2.345 to two places gives 2.35, within a small tolerance for binary
		// error.
		assertEquals(2.35, MoreMath.round(2.345, 2), 1e-9);
		assertEquals(0.0001, MoreMath.round(0.0001, 4), 1e-12);
		assertEquals(0.0, MoreMath.round(0.0004, 3), 0);
		// -1.0E19 lies beyond the range of a long, and the result must still stay within a million
		// of it.
		assertEquals(-1.0E19, MoreMath.round(-1.0E19, 2), 1e6);
		assertEquals(2.34, MoreMath.trunc(2.349, 2), 1e-9);
		// roundToTheNearest picks the nearer multiple: 12 goes to 10, 13 to 15 and 1023452 to
		// 1023000; truncToTheNearest goes down, so 14 gives 10.
		assertEquals(10.0, MoreMath.roundToTheNearest(12, 5), 0);
		assertEquals(15.0, MoreMath.roundToTheNearest(13, 5), 0);
		assertEquals(1023000.0, MoreMath.roundToTheNearest(1023452, 1000), 0);
		assertEquals(10.0, MoreMath.truncToTheNearest(14, 5), 0);
		assertEquals(1, MoreMath.min(3, 1, 2));
		assertEquals(3.0, MoreMath.max(3.0, 1.0, 2.0), 0);
	}

	/**
	 * The timeout fails the test if the split never finishes.
	 */
	@Test(timeout = 10000)
	public void splitsATotalByPercentages() {
		// Three thirds of 100 round to 33 each and leave 1, which goes to the first part so the
		// parts still sum to 100; a negative total gives the same split with signs reversed.
		double[] parts = MoreMath.round(100, 0, new double[] {1 / 3.0, 1 / 3.0, 1 / 3.0});
		assertEquals(100.0, parts[0] + parts[1] + parts[2], 0);
		assertEquals("[34.0, 33.0, 33.0]", Arrays.toString(parts));
		// a credit
		parts = MoreMath.round(-100, 0, new double[] {1 / 3.0, 1 / 3.0, 1 / 3.0});
		assertEquals("[-34.0, -33.0, -33.0]", Arrays.toString(parts));
	}

	@Test
	public void factorialsAndCombinations() throws Exception {
		assertEquals(120.0, AdvancedMath.factorial(5), 0);
		assertEquals(10.0, AdvancedMath.combinations(5, 2), 0);
		assertEquals(200.0, AdvancedMath.combinations(200, 1), 0);
		try {
			AdvancedMath.combinations(2, 5);
			fail("n below k");
		} catch (AdvancedMathException e) {
		}
		try {
			AdvancedMath.factorial(-1);
			fail("negative");
		} catch (AdvancedMathException e) {
		}
	}
}
