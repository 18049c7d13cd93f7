/*
 * Static helpers that turn an NbiGeoApListItem into display values: a user count, a one-line
 * address and a name. usersCount treats a null getUser24 or getUser50 as 0 before adding them.
 * fullAddress joins zip, region, district, city and street with spaces, then appends house,
 * building, floor and office. A house or floor of "0" is dropped like an empty value, while
 * building, floor and office each follow their localized label. For example, zip "123", city "X",
 * house "0" and floor "2" give zip, city, the floor label and 2. fullName returns an empty string
 * for a null item.
 */
package org.cyberix.wifi.customer.samples.b2baccesspoints;

import org.cyberix.radius.nbi.object.response.geo.list.xsd.NbiGeoApListItem;
import org.cyberix.ui.lang.Msg;
import org.cyberix.wifi.customer.samples.users.Tools;
import org.cyberix.wifi.customer.tools.NotEmptyStringJoiner;
import org.cyberix.wifi.customer.tools.StringTools;

public final class BeanResolver {

    private BeanResolver() {
    }

    public static int usersCount(NbiGeoApListItem i) {
        return Tools.ifNull(i.getUser24(), 0) + Tools.ifNull(i.getUser50(), 0);
    }

    public static String fullAddress(NbiGeoApListItem i) {
        NotEmptyStringJoiner sb = new NotEmptyStringJoiner(" ");
        sb.add(i.getZip());
        sb.add(i.getRegion());
        sb.add(i.getDistrict());
        sb.add(i.getCity());
        sb.add(i.getStreet());

        String house = i.getHouse();
        if (!StringTools.isEmpty(house) && !"0".equals(house)) {
            sb.add(house);
        }
        String building = i.getBuilding();
        if (!StringTools.isEmpty(building)) {
            sb.add(Msg.getMessage("client.aplist.fullAddress.buildingnumber"));
            sb.add(building);

        }
        String floor = i.getFloor();
        if (!StringTools.isEmpty(floor) && !"0".equals(floor)) {
            sb.add(Msg.getMessage("client.aplist.fullAddress.floornumber"));
            sb.add(floor);
        }
        String office = i.getOffice();
        if (!StringTools.isEmpty(office)) {
            sb.add(Msg.getMessage("client.aplist.fullAddress.officenumber"));
            sb.add(office);
        }
        return sb.toString();
    }

    public static String fullName(NbiGeoApListItem i) {
        return i != null ? i.getFullName() : "";
    }
}
