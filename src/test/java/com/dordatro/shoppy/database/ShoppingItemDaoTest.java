/*
 * Tests the cart DAO against Robolectric's database, covering how items are matched, sorted,
 * updated and deleted, and tests how a shopping item prints itself for sharing and compares for
 * equality. Own items ("OI") are keyed by title, and every other item by group and image.
 */
package com.dordatro.shoppy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart's matching and ordering rules, and the item strings that sharing sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingItemDaoTest {

    @Test
    public void ownItemsMatchByTitleOthersByImageAndTheCartSortsByGroupThenTitle() {
        ShoppingItemDao dao = new ShoppingItemDao(RuntimeEnvironment.getApplication());
        assertFalse(dao.contains(new ShoppingItem("BP", "2", "Bread")));
        dao.insert(new ShoppingItem("MC", "7", "Milk"));
        dao.insert(new ShoppingItem("BP", "3", "Muffin"));
        dao.insert(new ShoppingItem("BP", "2", "Bread"));
        dao.insert(new ShoppingItem("OI", "9", "Tea"));
        dao.insert(new ShoppingItem("OI", "9", "Jam"));

        // A non-own item matches on group and image alone, so a different title still counts as
        // present.
        assertTrue(dao.exists("BP", "2", "Brot"));
        assertFalse(dao.exists("BP", "4", "Bread"));
        // An own item matches on title alone, so an image of "1" still finds Tea stored with "9".
        assertTrue(dao.exists("OI", "1", "Tea"));
        assertFalse(dao.exists("OI", "9", "Soap"));

        List<String> titles = new ArrayList<>();
        for (ShoppingItem item : dao.getAllItems()) {
            titles.add(item.getTitle());
        }
        // Groups come out in the order BP, MC, OI, and within a group titles are alphabetical.
        // Bread comes before Muffin, and Jam before Tea.
        assertEquals("[Bread, Muffin, Milk, Jam, Tea]", titles.toString());

        // Own items sharing an icon keep their own quantities.
        dao.updateQuantity("OI", "9", "Tea", "4");
        assertEquals("4", dao.findItem("OI", "9", "Tea").getSelected());
        assertEquals("0", dao.findItem("OI", "9", "Jam").getSelected());
        // Items are inserted with quantity "0", so only the row that was updated changes.
        assertEquals("0", dao.findItem("BP", "2", null).getSelected());
        dao.updateTitle(dao.findItem("MC", "7", null).getItemId(), "Baker's Milk");
        assertEquals("Baker's Milk", dao.findItem("MC", "7", null).getTitle());

        // The return value is the number of rows deleted. Only one BP row is titled Bread, so it
        // is 1 and four of the five rows remain.
        assertEquals(1, dao.deleteByGroupAndTitle("BP", "Bread"));
        assertNull(dao.findItem("BP", "2", null));
        assertEquals(4, dao.count());
    }

    @Test
    public void itemStringsKeyOwnItemsByTitleAndUnknownCodesHaveNoCategory() {
        ShoppingItem bread = new ShoppingItem("BP", "2", "Bread");
        bread.markSelected();
        // markSelected raises the quantity from "0" to "1". The string has the form
        // group;image;quantity.
        assertEquals("BP;2;1", bread.toString());
        // Own items put their title where the image would be.
        assertEquals("OI;Tea;0", new ShoppingItem("OI", "9", "Tea").toString());
        // Equality ignores the group: same image and title are equal, and a different image is
        // not.
        assertEquals(bread, new ShoppingItem("MC", "2", "Bread"));
        assertFalse(bread.equals(new ShoppingItem("BP", "3", "Bread")));
        assertEquals(ItemCategory.OWN_ITEM, ItemCategory.fromCode("OI"));
        assertNull(ItemCategory.fromCode("XX"));
    }
}
