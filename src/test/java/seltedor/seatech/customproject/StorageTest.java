/*
 * Checks three local stores under Robolectric: the per-shop notification queue in
 * SeltedorListNotifToko, the change event that ShopStorage posts on the default EventBus, and
 * UserStorage's list of followed shops. The test instance subscribes itself to the bus through
 * onEvent, so the events list gathers whatever is posted while it is registered.
 */
package seltedor.seatech.customproject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import seltedor.seatech.customproject.eventbus.EventShopState;
import seltedor.seatech.customproject.model.NotifToko;
import seltedor.seatech.customproject.sql.SeltedorListNotifToko;
import seltedor.seatech.customproject.storage.ShopStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static seltedor.seatech.customproject.TestSupport.app;

/** The local stores and the shop-notification queue. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final List<EventShopState> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name and its parameter type, so renaming it or
     * changing its argument would leave events empty.
     */
    public void onEvent(EventShopState event) {
        events.add(event);
    }

    @Test
    public void queueCountsPushesPerShopAndEmpties() {
        SeltedorListNotifToko queue = new SeltedorListNotifToko(app());
        queue.open();
        // Three pushes for two shops: the queue keeps one record per shop name, so "Toko A" counts
        // 2 and there are 2 records in all.
        queue.createOrUpdate("Toko A", "Baru", "Satu");
        queue.createOrUpdate("Toko A", "Lagi", "Dua");
        queue.createOrUpdate("Toko B", "Baru", "Tiga");

        NotifToko shopA = queue.getRecord("Toko A");
        assertEquals(2, shopA.count);
        // The title stays the one from the first push, "Baru", not the later "Lagi".
        assertEquals("Baru", shopA.title);
        assertEquals(2, queue.getAllRecord().size());
        // An unknown shop gives a record whose shop_name is null, not a null record, so the lookup
        // can be dereferenced.
        assertNull(queue.getRecord("Toko C").shop_name);

        queue.truncateTable();
        assertEquals(0, queue.getDbCount());
    }

    @Test
    public void shopChangePostsPreviousAndNewDetails() {
        // The old name is set before registering, so only the change under test reaches events.
        ShopStorage.getStorage(app()).setShopName("Lama");
        EventBus.getDefault().register(this);
        try {
            ShopStorage.getStorage(app()).setShopName(" Baru ");
        } finally {
            // Unregistering in finally keeps this instance off the shared default bus even when
            // the setter throws.
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, events.size());
        assertEquals(EventShopState.Type.SHOP_DETAILS, events.get(0).getEventType());
        assertEquals("Lama", events.get(0).getPreviousShopDetails().getShopName());
        // The event carries the name exactly as passed, spaces included, while the name read back
        // from storage is trimmed.
        assertEquals(" Baru ", events.get(0).getNewShopDetails().getShopName());
        assertEquals("Baru", ShopStorage.getStorage(app()).getShopName());
    }

    @Test
    public void followedShopsIgnoreCaseWhenAddingAndRemoving() {
        UserStorage user = UserStorage.getStorage(app());
        user.addShopFollowedID("A1");
        // "a1" is dropped as a case-insensitive duplicate of "A1", and the spelling added first is
        // the one kept.
        user.addShopFollowedID("a1");
        user.addShopFollowedID("B2");
        assertEquals(Arrays.asList("A1", "B2"), user.getShopFollowedIDs());

        // Removal also ignores case, so "b2" removes "B2".
        user.removeShopFollowedID("b2");
        assertEquals(Arrays.asList("A1"), user.getShopFollowedIDs());
    }
}
