/*
 * Holds one push message decoded from the sync server's JSON: an int type, the sender and a data
 * string, exposed only through getters.
 */
package com.dordatro.shoppy.gcm;

/**
 * A push message as the sync server sends it (JSON): its type, who or what it is from and its data.
 */
public class GcmMessage {

    private int type;
    private String sender;
    private String data;

    public int getType() {
        return type;
    }

    public String getSender() {
        return sender;
    }

    public String getData() {
        return data;
    }
}
