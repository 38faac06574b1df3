/*
 * Rounds and truncates doubles to a number of decimal places, rounds or truncates to a multiple of
 * an integer, takes three-way minimums and maximums, and splits a target amount by percentages so
 * that the rounded shares add back up to the target. round and trunc scale by 10^decimalPlaces,
 * round or floor, then divide back, and hand very large scaled values to bigRound or bigTrunc. The
 * percentage split rounds each share with round, then nudges single shares by one unit until the
 * rounded sum equals the target. All methods are static and share no state.
 */
package trx.util;

import java.math.BigDecimal;
import java.util.Vector;

public class MoreMath 
{

/**
 * Rounds <b>round</b> to the <b>decimalPlaces</b> decimal place
 *
 * @param  round  	The <b>round</b> to be rounded
 * @param  decimalPlaces to round to
 * @return the rounded value
 */
public static double round(double round, int decimalPlaces)
{
	// NaN and infinities pass through unchanged.
	if ( Double.isNaN(round) == true || Double.isInfinite(round) == true)
	{
		return round;
	}
	// p is the scale factor: for 3.14159 with 2 places, p is 100, 314.159 rounds to 314, and
	// 314/100 gives 3.14; a negative decimalPlaces makes p below 1 and rounds to tens, hundreds
	// and so on.
	double  p = Math.pow(10,decimalPlaces);   
	double  roundedNumTimesFactor = (double) Math.round(round*p); 
	double tempResult = 0.0;
	// Math.round returns a long and saturates at the long range, so scaled values at or beyond it
	// are computed by bigRound instead.
	if (Math.abs(roundedNumTimesFactor) >= ((double)(Long.MAX_VALUE))) {
		tempResult = bigRound(round, p);
	} else {
		tempResult = roundedNumTimesFactor/p;
		// A non-finite quotient makes the method return the unrounded input.
		if ( Double.isNaN(tempResult) == true || Double.isInfinite(tempResult) == true)
		{
			return round;
		}
	}
	// Any result strictly inside plus or minus 0.5/p, that is between -0.005 and 0.005 when p is
	// 100, is returned as 0.0.
	if ((tempResult > -0.5/p) && (tempResult < 0.5/p)) {
		tempResult = 0.0;
	}
	return tempResult;
}

/**
 * Rounds half up by flooring round*p + 0.5 before dividing by p, so 2.5 with p 1 gives 3 and -2.5
 * gives -2; p is the scale factor, not a count of places.
 */
public static double bigRound(double round, double p) {
	if ( Double.isNaN(round) == true || Double.isInfinite(round) == true)
	{
		return round;
	}
	BigDecimal bd = new BigDecimal(Math.floor(round*p+.5)/p);
	if ( Double.isNaN(bd.doubleValue()) == true || Double.isInfinite(bd.doubleValue()) == true)
	{
		return round;
	}

	return bd.doubleValue();
}


// return round truncated at decimalPlaces.
public static double trunc(double round, int decimalPlaces)
{

	// Flooring truncates toward negative infinity, so trunc(-1.25, 1) floors -12.5 to -13 and
	// returns -1.3.
	double  p = Math.pow(10,decimalPlaces);   
	double  flooredNumTimesFactor = Math.floor(round*p); 
	if (flooredNumTimesFactor >= ((double)(Long.MAX_VALUE))) {
		return bigTrunc(round,p);
	}
	double newRound = flooredNumTimesFactor/p;
	return newRound;

}

/**
 * Floors and divides as trunc does, then converts the quotient to a double through BigDecimal's
 * string form.
 */
private static double bigTrunc(double round, double p) {
	BigDecimal bd = new BigDecimal(Math.floor(round*p)/p);
	String asString = new String(bd.toString());
	Double result = new Double(asString);
	return result.doubleValue();
}
/*
 * roundToTheNearest takes number, num,for example, 1023452 
 * and toTheNearest, for example, 1000 and rounds num to the
 * nearest multiple of toTheNearest.
 * For example 1023452, 1000 would give the answer 1023000
 */
public static double roundToTheNearest(double num, int toTheNearest) {
	// The int casts drop fractions toward zero: 1023452.7 by 1000 gives factor 1023 and remainder
	// 452, which is below 500, so 1023000 results; a remainder of 500 or more gives 1024000.
	int factor = (int) (num / toTheNearest); // should be 1023
	int remainder = (int) (num % toTheNearest); // should be 452
	// Halving in double keeps the .5 for odd divisors, so 5 gives 2.5.
	double halfOfToTheNearest = toTheNearest/2.0;
	if (remainder < halfOfToTheNearest) {
		return factor * toTheNearest;
	} else {
		return (factor+1) * toTheNearest;
	}
}

/**
 * Drops the remainder by casting the quotient to int: 1023952 by 1000 gives 1023000.
 */
public static double truncToTheNearest(double num, int toTheNearest) {
	int factor = (int) (num / toTheNearest); // should be 1023
	return factor * toTheNearest;
}

public static double min(double number1, double number2, double number3) {
  return Math.min(number1, Math.min(number2, number3));
}

public static int min(int number1, int number2, int number3) {
  return Math.min(number1, Math.min(number2, number3));
}

public static double max(double number1, double number2, double number3) {
  return Math.max(number1, Math.max(number2, number3));
}

public static int max(int number1, int number2, int number3) {
  return Math.max(number1, Math.max(number2, number3));
}

/**
 * Each element must be a Double; values are unboxed, split by the array overload and boxed again
 * in the same order.
 */
public static Vector round(double targetAmount,  int roundingFactor, Vector percentages) {
  double[] percentageArray = new double[percentages.size()];
  for (int h = 0; h < percentages.size(); h++) {
    percentageArray[h] = ((Double)percentages.elementAt(h)).doubleValue();   
  }
  percentageArray = round(targetAmount, roundingFactor, percentageArray);
  Vector finalAmounts = new Vector();
  for (int k =0; k < percentageArray.length; k++) {
    finalAmounts.addElement(new Double(percentageArray[k]));
  }
  return finalAmounts;
}

/**
 * Each percentage is a fraction of targetAmount, so 0.25 means a quarter; null or empty input is
 * returned as given.
 */
public static double[] round(double targetAmount, int roundingFactor, double[] percentages) {
  if (percentages == null || percentages.length == 0) {
    return percentages;
  }
  double[] amountDifference = new double[percentages.length];
  double workAmount = 0d;
  double sumAmountDifference = 0d;
  int size = percentages.length;
  double[] originalAmounts = new double[size];
  for (int i = 0; i < size; i++) {
    originalAmounts[i] = targetAmount * percentages[i];
  }
  double[] finalRoundedAmounts = new double[size];
  int nextFinalPostion =0;
  double[] roundedAmounts = new double[size];
  double sumAmount = 0d;
  for (int i = 0; i < size; i++) {
    // Shares are rounded one by one, and the sum is rounded again so floating error does not spoil
    // the exact comparison with targetAmount; thirds of 100 with factor 0 round to 33 each,
    // summing to 99.
    workAmount = MoreMath.round(originalAmounts[i],roundingFactor);
    sumAmount = sumAmount + workAmount;
    roundedAmounts[i] = workAmount;
  }
  sumAmount = MoreMath.round(sumAmount, roundingFactor);
  /* If percentages round to desired rounding factor then we are done.*/
  if (sumAmount == targetAmount) {
    for (int k = 0; k < size; k++) {
      finalRoundedAmounts[nextFinalPostion] = roundedAmounts[k];
      nextFinalPostion++;
    }
    return finalRoundedAmounts;
  }
  /*If total rounded amounts is greater than the original
  amount then determine the different comparing the rounded amounts 
  to the original amounts.*/
  if (sumAmount > targetAmount) {
    // Only shares that rounded in the direction of the excess get a nonzero difference, making
    // them the candidates to move.
    for (int i = 0; i < size; i++) {
      if (roundedAmounts[i] > originalAmounts[i]) {
        amountDifference[i] = roundedAmounts[i] - originalAmounts[i];
        sumAmountDifference = sumAmountDifference + amountDifference[i];
      }
      else {
        amountDifference[i] = 0.0d;
      }
    }
  }
  else { 
    /*If the total amount is less than the originalAmount then find
    the different between the original amount and the rounded amount.*/
    for (int i = 0; i < size; i++) {
      if (originalAmounts[i] > roundedAmounts[i]) {
        amountDifference[i] = originalAmounts[i] - roundedAmounts[i];
        sumAmountDifference = sumAmountDifference + amountDifference[i];
      }
      else {
        amountDifference[i] = 0.0d;
      }
    }
  }
  //Now put the difference into the appropriate slot.
  int largestIndex = 0;
  double largestValue = 0d;
  // Each pass picks the share with the largest difference, the lowest index on ties, moves it one
  // unit toward the target and clears its difference so it moves once; in the thirds example the
  // first share becomes 34 and the sum reaches 100.
  while ((sumAmount != targetAmount) 
      && (sumAmountDifference != 0.0d)) {
    largestValue = 0d;
    for (int i = 0; i < amountDifference.length; i++) {
      if (amountDifference[i] > largestValue) {
        largestIndex = i;
        largestValue = amountDifference[i];
      }
    }
    // When no share has a positive difference and the chosen one is zero, the largest positive
    // rounded share is taken instead.
    if (amountDifference[largestIndex] == 0 
        && roundedAmounts[largestIndex] == 0) {
      double largestRoundAmount = 0;
      for (int i = 0; i < roundedAmounts.length; i++) {
        if (roundedAmounts[i] > largestRoundAmount) {
          largestIndex = i;
          largestRoundAmount = roundedAmounts[i];
        }
      }
    }
    // The unit is 10^-roundingFactor, 0.01 for factor 2, shrunk to the remaining gap when that is
    // smaller.
    double adjustmentAmount = Math.pow(10d, (double) -1*roundingFactor);
    if (Math.abs(sumAmount - targetAmount) < adjustmentAmount) {
      adjustmentAmount = Math.abs(sumAmount - targetAmount);
    }
    if (sumAmount > targetAmount) {
      // a positive share is not taken below zero
      if (roundedAmounts[largestIndex] >= 0 && adjustmentAmount > roundedAmounts[largestIndex]) {
        adjustmentAmount = roundedAmounts[largestIndex];
      }
    }
    // The step is negated when the sum is above the target.
    if (sumAmount > targetAmount) {
      adjustmentAmount = adjustmentAmount * -1.0d;
    }
    sumAmount = sumAmount + adjustmentAmount;
    roundedAmounts[largestIndex] = roundedAmounts[largestIndex] + adjustmentAmount;
    sumAmountDifference = sumAmountDifference - amountDifference[largestIndex];
    amountDifference[largestIndex] = 0.0d;
  }
  // we have no data to start proportional distribution
  // we will start with the largest index;
  while (sumAmount != targetAmount) {
    for (int i = 0; i < amountDifference.length; i++) {
      if (amountDifference[i] > largestValue) {
        largestIndex = i;
        largestValue = amountDifference[i];
      }
    }
    if (amountDifference[largestIndex] == 0 
        && roundedAmounts[largestIndex] == 0) {
      double largestRoundAmount = 0;
      for (int i = 0; i < roundedAmounts.length; i++) {
        if (roundedAmounts[i] > largestRoundAmount) {
          largestIndex = i;
          largestRoundAmount = roundedAmounts[i];
        }
      }
    }
    // Up to size unit steps go to the same share per outer pass; once the sum equals the target
    // the remaining steps change nothing.
    for (int i = 0; i< size; i++) {
      double adjustmentAmount = Math.pow(10d, (double) -1*roundingFactor);
      if (Math.abs(sumAmount - targetAmount) < adjustmentAmount) {
        adjustmentAmount = Math.abs(sumAmount - targetAmount);
      }
      if (sumAmount > targetAmount) {
        if (roundedAmounts[largestIndex] >= 0 && adjustmentAmount > roundedAmounts[largestIndex]) {
          adjustmentAmount = roundedAmounts[largestIndex];
        }
      }
      if (sumAmount > targetAmount) {
        adjustmentAmount = adjustmentAmount * -1.0d;
      }
      if (sumAmount == targetAmount) {
        // do nothing.
      }
      else {
        sumAmount = sumAmount + adjustmentAmount;
        roundedAmounts[largestIndex] = roundedAmounts[largestIndex] + adjustmentAmount;
      }
    }
  }
  // The adjusted shares are returned in a new array in input order.
  for (int k =0; k < size; k++) {
    finalRoundedAmounts[nextFinalPostion] = roundedAmounts[k];
    nextFinalPostion++;
  }
  return finalRoundedAmounts;
}
}
