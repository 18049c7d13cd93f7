/*
 * Orders allowed methods by name using String.compareTo, which is case-sensitive, so uppercase
 * names sort before lowercase ones.
 */
package org.cyberix.wifi.customer.samples.admin;

import java.util.Comparator;

import org.cyberix.radius.nbi.object.xsd.NbiAllowedMethod;

public class NbiAllowedMethodComparator implements Comparator<NbiAllowedMethod> {

    @Override
    public int compare(final NbiAllowedMethod o1, final NbiAllowedMethod o2) {
        return o1.getMethodName().compareTo(o2.getMethodName());
    }

}
