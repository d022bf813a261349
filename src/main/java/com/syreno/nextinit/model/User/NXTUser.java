package com.syreno.nextinit.model.User;

/**
 * Interface defining the methods of the users.
 */
public interface NXTUser {

    /**
     * Both user types implement these, letting one list hold search results and full users.
     */
    String getEmail();

    String getFullname();

    float getAmountInvested();

    boolean isSponsor();

    boolean isInnovation();

    String getPhoto();

    float getBalance();

}
