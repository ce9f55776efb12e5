/*
 * Holds an item's name, quantity, price and note as strings. Each field starts empty, so the
 * getters return "" rather than null until a setter replaces the value.
 */
package com.dordatro.shoppy.model;

public class ItemDetails {
    private String name = "";
    private String quantity = "";
    private String price = "";
    private String note = "";

    public ItemDetails() {
    }

    public String getName() {
        return name;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
