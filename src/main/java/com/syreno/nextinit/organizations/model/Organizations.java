/*
 * Wrapper that holds an array of Organization records in items.
 */
package com.syreno.nextinit.organizations.model;

public class Organizations {

    public Organization[] items;

}
