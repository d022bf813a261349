/*
 * Holds one user record as Gson fills it from a search response. Each field is bound to a JSON key
 * by its annotation and read back through getters only, so values come solely from deserialization
 * or stay at Java defaults when a key is absent.
 */
package com.syreno.nextinit.model.User;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user implementation returned when searching for a user.
 */
public class NXTSearchUser implements NXTUser,Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("email")
    private String email;

    @SerializedName("fullname")
    private String fullname;

    /**
     * Bound to the currentAmountInvested key rather than amountInvested, so getAmountInvested
     * reports whatever that key holds.
     */
    @SerializedName("currentAmountInvested")
    private float amountInvested;

    @SerializedName("admin")
    private boolean admin;

    @SerializedName("sponsor")
    private boolean sponsor;

    @SerializedName("innovation")
    private boolean innovation;

    @SerializedName("photo")
    private String photo;

    @SerializedName("balance")
    private float balance;

    /**
     * Class constructor.
     */
    public NXTSearchUser() {}

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFullname() {
        return fullname;
    }

    @Override
    public float getAmountInvested() {
        return amountInvested;
    }

    /**
     * Not declared by NXTUser, so callers need this concrete type to read it.
     */
    public boolean isAdmin() {
        return admin;
    }

    @Override
    public boolean isSponsor() {
        return sponsor;
    }

    @Override
    public boolean isInnovation() {
        return innovation;
    }

    @Override
    public String getPhoto() {
        return photo;
    }

    @Override
    public float getBalance() {
        return balance;
    }
}
