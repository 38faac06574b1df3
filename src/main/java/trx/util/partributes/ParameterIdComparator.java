/*
 * Orders Parameter objects by ascending parameter id, using Integer's natural order.
 */
package trx.util.partributes;

import java.util.Comparator;

public class ParameterIdComparator extends ParameterComparator implements Comparator {
	
	public int compare(Parameter p1, Parameter p2)
	{
		Integer i1 = p1.getParameterId();
		Integer i2 = p2.getParameterId();
		
		return i1.compareTo(i2);
	}
	

	
}
