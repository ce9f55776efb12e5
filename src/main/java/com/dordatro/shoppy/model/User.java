/*
 * Plain mutable holder for the account's name, email and picture URL; setters store values as
 * given, with no checks, so any field may be null or empty.
 */
package com.dordatro.shoppy.model;

/**
 * The signed-in account as the login screen saves it.
 */
public class User {
    private String name;
    private String email;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
