/*
 * Maps each shopping category to the short code stored as groupId. toString returns that code, and
 * fromCode turns it back, returning null for an unknown code such as "XX".
 */
package com.dordatro.shoppy.model;

public enum ItemCategory {
    MY_CART("CART"),
    BREAD("BP"),
    MILK("MC"),
    MEAT("MF"),
    FRUITS("FV"),
    SPICES("IS"),
    FROZEN("FC"),
    GRAIN("GP"),
    SNACKS("SS"),
    BEVERAGE("BV"),
    HEALTH("HH"),
    PET("PS"),
    OWN_ITEM("OI");

    private final String code;

    ItemCategory(String s) {
        code = s;
    }

    public static ItemCategory fromCode(String s) {
        for (ItemCategory item : ItemCategory.values()) {
            if (item.code.equals(s)) {
                return item;
            }

        }
        return null;
    }

    public String toString() {
        return code;
    }
}
