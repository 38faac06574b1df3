/*
 * Raw Comparator that accepts only pairs of Parameter objects and passes them to the typed
 * abstract compare that subclasses supply.
 */
package trx.util.partributes;

import java.util.Comparator;

public abstract class ParameterComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2) 
    {
        if (o1 instanceof Parameter && o2 instanceof Parameter)
        {
            return compare((Parameter) o1, (Parameter) o2);
        }
        else {
            // Also reached when either argument is null, since instanceof is false for null.
            throw new ClassCastException("Only objects implementing trx.util.partributes.Parameter may be compared");
        }
            
    }

    public abstract int compare(Parameter p1, Parameter p2);
    
}
