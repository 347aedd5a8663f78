package unnamed;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.Map;

/**
 * Compares 2 object fields names and orders them using the order map
 *
 *
 */
final class FieldWeightComparator implements Comparator {

    private Map weights ;

    FieldWeightComparator(Map m ){
        this.weights = m;
    }

    /**
     * Greater weight values means that fields are greater
     * fi1 > fi2 iff we(fi1) > we(fi2)
     * Requires all fields names to appear in map
     * Requires weights to be sane; no null value for weight
     */
    public final int compare( Object o1 , Object o2 ){
        // A non-Field argument throws ClassCastException.
        Field f1 = (Field)o1;
        Field f2 = (Field)o2;
        Double d1 = (Double) this.weights.get(f1.getName());
        Double d2 = (Double) this.weights.get(f2.getName());
        // A name absent from the map unboxes null and throws NullPointerException. A NaN weight
        // compares equal to everything, since both tests are false.
        if( d1.doubleValue() < d2.doubleValue())
            return - 1;
        else if( d2.doubleValue() < d1.doubleValue())
            return 1;
        return 0;
    }
    
}
