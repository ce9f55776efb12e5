/*
 * Reads and writes shopping items in the single item table defined by DatabaseHelper. The
 * constructor opens a writable database, so every method can call getDatabase directly. Rows map
 * to ShoppingItem by column position: id, groupId, imageId, title, and the quantity column, which
 * holds the item's selected value. Rows are found either by row id or by group plus a key column:
 * title for the own-item group and imageId for every other group. findItem, exists and
 * updateQuantity share that choice. Queries close their cursors and return lists, items, counts or
 * null, never a cursor.
 */
package com.dordatro.shoppy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordatro.shoppy.model.ItemCategory;
import com.dordatro.shoppy.model.ShoppingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShoppingItemDao extends DatabaseAccess {

    public ShoppingItemDao(final Context context) {
        super(context);
        // Opening here means getDatabase already holds a handle when any method below runs, so
        // those methods do no null check of their own.
        openDatabase();
    }

    public int deleteById(final long shoppyItemId) {
        // The id is a long, so it is concatenated straight into the clause; for id 42 the clause
        // reads _id=42. The method returns the number of rows removed, which is 0 when no row has
        // that id.
        final String whereClause = DatabaseHelper.COLUMNS[0] + "=" + shoppyItemId;
        return getDatabase()
                .delete(DatabaseHelper.SQLITE_TABLE,
                        whereClause,
                        null);
    }

    public int updateTitle(final long shoppyItemId, final String shoppyItemTitle) {
        final String whereClause = DatabaseHelper.COLUMNS[0] + "=" + shoppyItemId;
        final ContentValues cv = new ContentValues();
        // Only the title column changes; the other columns keep their values. The method returns
        // the affected row count.
        cv.put(DatabaseHelper.COLUMNS[3], shoppyItemTitle);
        return getDatabase()
                .update(DatabaseHelper.SQLITE_TABLE,
                        cv,
                        whereClause,
                        null);
    }

    public int deleteByGroupAndTitle(final String shoppyGroupId,
                                     final String shoppyItemTitle) {
        // Both values are bound as ? arguments, so titles containing quotes need no escaping.
        // Every row matching the group and the exact title is removed, not just the first.
        final String whereClause = DatabaseHelper.COLUMNS[1] + "=?" + " AND " +
                DatabaseHelper.COLUMNS[3] + "=?";

        return getDatabase()
                .delete(DatabaseHelper.SQLITE_TABLE,
                        whereClause,
                        new String[]{shoppyGroupId, shoppyItemTitle});
    }

    public long insert(final ShoppingItem shoppingItem) {
        final ContentValues cv = new ContentValues();
        final String groupId = shoppingItem.getGroupId();
        final String imageId = shoppingItem.getImageId();
        final String title = shoppingItem.getTitle();
        // The item's selected value is written to the quantity column. The id is left out, so
        // AUTOINCREMENT assigns it, and insert returns the new row id, or -1 on failure.
        final String quantity = shoppingItem.getSelected();

        cv.put(DatabaseHelper.COLUMNS[1], groupId);
        cv.put(DatabaseHelper.COLUMNS[2], imageId);
        cv.put(DatabaseHelper.COLUMNS[3], title);
        cv.put(DatabaseHelper.COLUMNS[4], quantity);

        return getDatabase()
                .insert(DatabaseHelper.SQLITE_TABLE,
                        null,
                        cv);
    }

    public List<ShoppingItem> getItemsByGroup(final String groupId) {
        final List<ShoppingItem> itemList = new ArrayList<>();
        final String table = DatabaseHelper.SQLITE_TABLE;
        final String[] columns = DatabaseHelper.COLUMNS;
        final String selection = DatabaseHelper.COLUMNS[1] + "=?";
        final String[] selectionArgs = {groupId};

        final Cursor cursor = getDatabase()
                .query(table,
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        // An empty result leaves the list empty rather than null. No orderBy is given, so rows
        // keep whatever order SQLite returns.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    final ShoppingItem item = new ShoppingItem(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));
                    itemList.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return itemList;
    }

    /**
     * Own items are matched by title, all others by imageId, as in findItem.
     */
    public boolean exists(final String groupId,
                          final String imageId,
                          final String title) {
        return findItem(groupId, imageId, title) != null;
    }

    public int updateQuantityById(final long shoppyItemId, final String shoppyItemQuantity) {
        final String whereClause = DatabaseHelper.COLUMNS[0] + "=" + shoppyItemId;
        final ContentValues cv = new ContentValues();
        cv.put(DatabaseHelper.COLUMNS[4], shoppyItemQuantity);
        return getDatabase()
                .update(DatabaseHelper.SQLITE_TABLE,
                        cv,
                        whereClause,
                        null);
    }

    /**
     * Updates every row in this group with this imageId; own items share icons, so they are
     * matched by title, as in findItem.
     */
    public int updateQuantity(final String shoppyGroupId,
                              final String shoppyItemImgId,
                              final String shoppyItemTitle,
                              final String shoppyItemQuantity) {
        // groupId holds codes from ItemCategory.toString, so the check compares against the enum's
        // code rather than its name.
        final boolean own = shoppyGroupId.equals(ItemCategory.OWN_ITEM.toString());
        // For group "BP" the clause is groupId=? AND imageId=? with arguments {"BP", imgId}. For
        // the own-item group it becomes groupId=? AND title=? with arguments {"OI", title}.
        final String whereClause = DatabaseHelper.COLUMNS[1] + "=?" + " AND " +
                DatabaseHelper.COLUMNS[own ? 3 : 2] + "=?";
        final ContentValues cv = new ContentValues();
        cv.put(DatabaseHelper.COLUMNS[4], shoppyItemQuantity);

        return getDatabase()
                .update(DatabaseHelper.SQLITE_TABLE,
                        cv,
                        whereClause,
                        new String[]{shoppyGroupId, own ? shoppyItemTitle : shoppyItemImgId});
    }

    /**
     * Returns the first matching row, or null. Own items are matched by title, all others by imageId,
     * matching the keys ShoppingItem.toString uses.
     */
    public ShoppingItem findItem(final String groupId,
                                 final String imageId,
                                 final String title) {
        ShoppingItem shoppingItem = null;
        final boolean own = groupId.equals(ItemCategory.OWN_ITEM.toString());
        final String table = DatabaseHelper.SQLITE_TABLE;
        final String[] columns = DatabaseHelper.COLUMNS;
        final String selection = DatabaseHelper.COLUMNS[1] + "=?" +
                " AND " +
                DatabaseHelper.COLUMNS[own ? 3 : 2] + " =?";
        final String[] selectionArgs = {groupId, own ? title : imageId};

        final Cursor cursor = getDatabase()
                .query(table,
                        columns,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null);
        if (cursor != null) {
            // Only the first row is read, even if several rows share the group and key.
            if (cursor.moveToFirst()) {
                shoppingItem = new ShoppingItem(cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4));
            }
            cursor.close();
        }

        return shoppingItem;
    }

    public boolean contains(final ShoppingItem shoppingItem) {
        // count() runs first and short-circuits on an empty table, skipping the keyed lookup.
        // Otherwise the result is whether findItem finds a row with the item's group and key.
        return count() != 0 && exists(shoppingItem.getGroupId(),
                shoppingItem.getImageId(), shoppingItem.getTitle());
    }

    public int deleteAll() {
        return getDatabase()
                .delete(DatabaseHelper.SQLITE_TABLE,
                        null,
                        null);
    }

    public int count() {
        // Only the id column is fetched, since just the number of rows is needed.
        final String[] countProjection = {"_id"};
        final Cursor cursor = getDatabase()
                .query(DatabaseHelper.SQLITE_TABLE,
                        countProjection,
                        null,
                        null,
                        null,
                        null,
                        null);
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<String> getGroupIds() {
        final List<String> groupIds = new ArrayList<>();
        final String table = DatabaseHelper.SQLITE_TABLE;
        final String[] columns = {DatabaseHelper.COLUMNS[1]};
        final String groupBy = DatabaseHelper.COLUMNS[1];
        // The first argument requests DISTINCT and the group column is also grouped, so each
        // groupId appears once. For example, rows in BP, BP and OI give [BP, OI].
        final Cursor cursor = getDatabase()
                .query(true,
                        table,
                        columns,
                        null,
                        null,
                        groupBy,
                        null,
                        null,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    groupIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return groupIds;
    }

    /**
     * Return user items in the local database, sorted by group and title
     *
     * @return list of user items
     */
    public List<ShoppingItem> getAllItems() {
        final List<ShoppingItem> shoppingItems = new ArrayList<>();
        final String table = DatabaseHelper.SQLITE_TABLE;
        final String[] columns = DatabaseHelper.COLUMNS;
        final Cursor cursor = getDatabase()
                .query(table,
                        columns,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    final ShoppingItem shoppingItem = new ShoppingItem(cursor.getLong(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4));
                    shoppingItems.add(shoppingItem);
                    cursor.moveToNext();
                }

                // Sorting runs only when at least one row was read. Items compare by groupId first
                // and by title within the same group, both using String.compareTo, so a "BP" item
                // precedes any "MC" item whatever their titles.
                Collections.sort(shoppingItems, new Comparator<ShoppingItem>() {
                    @Override
                    public int compare(final ShoppingItem first, final ShoppingItem second) {
                        return first.getGroupId().equals(second.getGroupId())
                                ? first.getTitle().compareTo(second.getTitle())
                                : first.getGroupId().compareTo(second.getGroupId());
                    }
                });
            }
            cursor.close();
        }
        return shoppingItems;
    }
}
