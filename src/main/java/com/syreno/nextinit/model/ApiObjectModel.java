/*
 * Holds one page of server results read by Gson: paging numbers (size, offset, totalItems), status
 * and resource strings, and the typed item list. After the list and paging values are set,
 * calculateCanQueryMore must run before canQueryMore is read, because the flag is stored and no
 * setter updates it. prependModelObject joins an earlier page in front of the current items and
 * drops duplicates by equals.
 */
package com.syreno.nextinit.model;

import com.framework.library.model.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for a list of objects returned from the server API
 *
 */
public class ApiObjectModel<IType> implements IModel, Serializable
{
	private static final long serialVersionUID = 1L;

    @SerializedName("size")
    private int batchSize;
    @SerializedName("totalItems")
    private int totalSize;
    @SerializedName("offset")
    private int batchStartOffset;
    @SerializedName("apiVersion")
    private String apiVersion;
    @SerializedName("resource")
    private String resource;
    @SerializedName("status")
    private String status;
    @SerializedName("items")
    private List<IType> items;
    /**
     * Defaults to false and changes only through calculateCanQueryMore, or if Gson finds a
     * "canQueryMore" key.
     */
    private boolean canQueryMore;


    public ApiObjectModel()
    {
    }

    public int getBatchSize()
    {
        return batchSize;
    }

    public int getTotalSize()
    {
        return totalSize;
    }

    public int getBatchStartOffset()
    {
        return batchStartOffset;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    public String getResource()
    {
        return resource;
    }

    public String getStatus()
    {
        return status;
    }

    public boolean canQueryMore()
    {
        return canQueryMore;
    }

    public void calculateCanQueryMore()
    {
        // More pages exist only when this page is full and does not end exactly at the total. With
        // size 20 and total 100: offset 40 and 20 items gives 60 != 100, true; offset 80 gives
        // 100, false; 15 items gives false.
        this.canQueryMore = (this.items != null && this.items.size() == this.getBatchSize() && (this.getBatchStartOffset() + this.getBatchSize() != this.getTotalSize()));
    }

    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }

    public void setBatchStartOffset(int batchStartOffset)
    {
        this.batchStartOffset = batchStartOffset;
    }

    public void setApiVersion(String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

    public void setResource(String resource)
    {
        this.resource = resource;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setItems(List<IType> items)
    {
        this.items = items;
    }

    public List<IType> getItems()
    {
        return items;
    }

    /**
     * Result order is the argument's items first, then this object's items not already present; a
     * duplicate inside this.items is also kept once. this.items must be non-null, and a null
     * argument or null argument list leaves just the de-duplicated current items.
     */
    public void prependModelObject(ApiObjectModel<IType> modelObject)
    {
        List<IType> previousList = null;
        if (modelObject != null && modelObject.items != null)
        {
            // Copying keeps the argument's own list unchanged by the additions below.
            previousList = new ArrayList<IType>(modelObject.items);
        }

        if (previousList == null)
        {
            previousList = new ArrayList<IType>();
        }

        for (IType o : this.items)
        {
            // contains uses equals and scans the list, so merging costs grow with the product of
            // both sizes.
            if (!previousList.contains(o))
            {
                previousList.add(o);
            }
        }

        this.items = previousList;
    }

    /**
     * Always returns 0 and setId ignores its value; a page carries no numeric id.
     */
    @Override
    public long getId()
    {
        return 0;
    }

    @Override
    public void setId(long id)
    {

    }
}
