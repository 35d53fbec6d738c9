/*
 * Carries one event about shop data: either a before-and-after pair of ShopStorage values tagged
 * SHOP_DETAILS, or a refresh flag on its own. The two constructors fill separate fields, so a
 * flag-only instance reports a null type and null shop details, while a shop-details instance
 * reports false for the flag.
 */
package seltedor.seatech.customproject.eventbus;

import seltedor.seatech.customproject.storage.ShopStorage;

public class EventShopState {
    public enum Type {
        DEFAULT,
        SHOP_DETAILS
    }

    private Type eventType;
    private ShopStorage previousShopDetails;
    private ShopStorage newShopDetails;
    private boolean shouldRefreshFromUpdate;

    public EventShopState(ShopStorage previousShopDetails, ShopStorage newShopDetails) {
        this.eventType = Type.SHOP_DETAILS;
        this.previousShopDetails = previousShopDetails;
        this.newShopDetails = newShopDetails;
    }

    /**
     * Leaves eventType null rather than DEFAULT, so code that switches on the type must handle
     * null.
     */
    public EventShopState(boolean shouldRefreshFromUpdate) {
        this.shouldRefreshFromUpdate = shouldRefreshFromUpdate;
    }

    public Type getEventType() {
        return eventType;
    }

    public ShopStorage getPreviousShopDetails() {
        return previousShopDetails;
    }

    public ShopStorage getNewShopDetails() {
        return newShopDetails;
    }

    public boolean isShouldRefreshFromUpdate() {
        return shouldRefreshFromUpdate;
    }
}
