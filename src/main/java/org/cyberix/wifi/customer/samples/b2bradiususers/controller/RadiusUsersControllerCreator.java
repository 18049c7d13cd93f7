package org.cyberix.wifi.customer.samples.b2bradiususers.controller;

import org.cyberix.wifi.customer.samples.data.User;
import org.cyberix.wifi.customer.samples.tabmanager.TabManId;

/**
 * factory for {@link RadiusUsersController}
 */
public final class RadiusUsersControllerCreator {
    /**
     * Static factory only; never instantiated.
     */
    private RadiusUsersControllerCreator() {

    }

    /**
     * create {@link RadiusUsersController}
     * @param categories to-be-selected objects categories
     * @param tabManId tab manager
     * @param finishedListener listener invoked when user edit completes
     * @return created RADIUS users controller
     * @throws InstantiationException if can't create controller for specified categories
     */
    public static RadiusUsersController create(
            User.Category[] categories,
            TabManId tabManId,
            RadiusUsersController.OperationFinishedListener finishedListener) throws InstantiationException {
        // Only the first category decides the controller; others are ignored. An empty array
        // throws ArrayIndexOutOfBoundsException, and a null array or element throws
        // NullPointerException.
        User.Category effectiveCategory =  categories[0];
        RadiusUsersController result;
        switch (effectiveCategory) {
            // Enterprise and equipment share one controller class, told its category explicitly.
            case enterprise:
                result = new RegularUsersController(tabManId, finishedListener, User.Category.enterprise);
                break;
            case equipment:
                result = new RegularUsersController(tabManId, finishedListener, User.Category.equipment);
                break;
            case hotspot:
                result = new HotspotUsersController(tabManId, finishedListener);
                break;
            case voucher:
                result = new VouchersController(tabManId, finishedListener);
                break;
            case pms:
                result = new HotelsUsersController(tabManId, finishedListener);
                break;
            // Any category not listed above, bras included, ends here with InstantiationException.
            default:
                throw new InstantiationException("Unable to instantiate controller for user category " +
                        effectiveCategory);
        }
        return result;
    }
}
