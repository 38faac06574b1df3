/*
 * Orders Parameter objects by display value, falling back to parameter value, ignoring case;
 * missing text sorts as an empty string.
 */
package trx.util.partributes;

import java.util.Comparator;

public class ParameterValueComparator extends ParameterComparator implements Comparator {
	
	public int compare(Parameter p1, Parameter p2) {

		String displayval = p1.getDisplayValue();
		if (displayval == null)
			displayval = p1.getParameterValue();

		String displayval2 = p2.getDisplayValue();
		if (displayval2 == null)
			displayval2 = p2.getParameterValue();

		if (displayval == null)
			displayval = "";
		displayval = displayval.toLowerCase();

		if (displayval2 == null)
			displayval2 = "";
		displayval2 = displayval2.toLowerCase();

		// Always ascending; unlike ParameterDTO.compareTo, no sort type is consulted.
		int retVal = displayval.compareTo(displayval2);

		return retVal;		
		
	}
	

	
}
