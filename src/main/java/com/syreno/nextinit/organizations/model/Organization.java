/*
 * Organization record; only id and name are public, and OrganizationsDialog reads both.
 */
package com.syreno.nextinit.organizations.model;

public class Organization {

    public String id;
    public String name;
    private String desc;
    private String order;
    private boolean deleted;
    private boolean active;

}
