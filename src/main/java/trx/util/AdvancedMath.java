package trx.util;

import org.apache.log4j.Logger;

/**
 * This class includes static methods for calculating factorials and combinations.
 * Each method throws AdvancedMathException if appropriate.
 *
 */
public class AdvancedMath {
    
    private static Logger log = Logger.getLogger("AdvancedMath");

    /**
     * Gets the factorial of a number.
     * 
     * @param n the number to factorialize.
     * @return the factorial value. Note: Factorial values too large to be handled by doubles will return a Double.POSITIVE_INFINITY value.
     * @throws AdvancedMathException. This exception only gets thrown when n is a negative number.
     */
    public static double factorial(double n) throws AdvancedMathException {
        if (n < 0) {
            throw new AdvancedMathException("The factorial of a negative number (" + n + ") cannot be calculated");
        } else {
            double f = 1;
            // A non-integer n runs to its floor, so factorial(4.5) is 24, and 0 and 1 give 1.
            // Above 170 the product exceeds the double range and becomes infinity.
            for (int i = 2; i <= n; i++) {
                f *= i;
            }
            return f;
        }
    }

    /**
     * Gets the number of possible combinations of n items for each combination of k items.
     * 
     * @param n the total number of items to produce combinations with.
     * @param k the number of items in each combination.
     * @return the number of possible combinations for n items, k at a time. Note: Values too large to be handled by doubles will return a Double.POSITIVE_INFINITY value.
     * @throws AdvancedMathException. This exception only gets thrown if either n or k is a negative number, or if n &lt; k.
     */
    public static double combinations(double n, double k) throws AdvancedMathException {
        if (n < 0) {
            throw new AdvancedMathException("combinations - the number of items, n, cannot be less than 0: n = " + n);
        } else if (k < 0) {
            throw new AdvancedMathException("combinations - the number of items in each combination, k, cannot be less than 0: k = " + k);
        } else if (n < k) {
            throw new AdvancedMathException("combinations - the number of items, n, cannot be less than the number of items in each combination, k: n = " + n + ", k = " + k);
        } else {
            // a product of ratios: the factorials alone overflow for n above 170
            double c = 1;
            // A k of 0 skips the loop and returns 1; a non-integer k runs floor(k) steps.
            for (int i = 1; i <= k; i++) {
                // Multiplying before dividing keeps c a whole number, since after step i it equals
                // C(n-k+i, i). For n=5, k=2 this gives 1*4/1 = 4, then 4*5/2 = 10.
                c = c * (n - k + i) / i;
            }
            return c;
        }
    }
}
