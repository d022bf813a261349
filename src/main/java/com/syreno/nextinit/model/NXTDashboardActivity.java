/*
 * Holds the dashboard activity for a period: a start date read from "firstDate" and a list of
 * per-period rows read from "results". After Gson fills those two fields, the nested deserializer
 * calls calculateData, which folds the rows into the total fields that every getter returns. Until
 * calculateData runs, all totals stay at 0, so instances must come through
 * NXTAdminDashboardDeserializer. NXTAdminDashboardJsonParser builds a Gson with that deserializer
 * and the date adapters registered, which is how callers get totals filled in.
 */
package com.syreno.nextinit.model;

import com.framework.library.json.DateDeserializer;
import com.framework.library.json.JSONParser;
import com.framework.library.json.NXTDateContainerDeserializer;
import com.framework.library.json.NXTDateContainerInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class NXTDashboardActivity implements Serializable, NXTDashboardModel {
	
	@SerializedName(value = "firstDate")
	NXTDateContainerInterface startDate;	
	@SerializedName(value = "results")
	List<NXTDashboardActivitySingleDataObject> data;
	
	private int totaliOSAccess;
	private int totalAndroidAccess;
	
	private int totalMobileAccess;
	private int totalWebAccess;
	private int totalActiveUsers;
	private int totalUsers;
	private int totalIdeasCreated;
	private int totalIdeasImplemented;
	private int totalInvestments;
	private int totalIdeaVisits;
	private int totalComments;
	
	
	/**
	 * Resets the summed totals and then walks the rows in list order, adding each row's counters.
	 * With an empty list every reset total stays 0. A null list throws when size() is called.
	 */
	private void calculateData(){
		
		this.totaliOSAccess = 0;
		this.totalAndroidAccess = 0;
		
		this.totalMobileAccess = 0;
		this.totalWebAccess = 0;
		this.totalActiveUsers = 0;
		this.totalComments = 0;
		this.totalIdeaVisits = 0;
		this.totalInvestments = 0;
		this.totalIdeasImplemented = 0;
		this.totalIdeasCreated = 0;

		for (int i = 0; i < data.size(); i++) {
			
			NXTDashboardActivitySingleDataObject obj = data.get(i);
			
			this.totalWebAccess += obj.getAccessesDesktop();
			this.totalMobileAccess += obj.getAccessesMobile();
			this.totaliOSAccess += obj.getAccessesiOS();
			this.totalAndroidAccess += obj.getAccessesAndroid();
			this.totalIdeasCreated += obj.getIdeasCreated();
			this.totalIdeasImplemented += obj.getIdeasImplemented();			
			this.totalInvestments += obj.getInvestments();			
			this.totalIdeaVisits += obj.getIdeaVisits();			
			this.totalComments += obj.getComments();			
			// These two are snapshots, not sums: each row overwrites them, so the last row wins.
			// For example, rows reporting 5 and then 8 give 8, not 13.
			this.totalActiveUsers = obj.getUsersWithActivityLastWeek();
			this.totalUsers = obj.getTotalUsers();
		}
		
	}

	@Override
	public int getAccessesDesktop() {
		return this.totalWebAccess;
	}

	@Override
	public int getAccessesMobile() {
		return this.totalMobileAccess;
	}
	
	@Override
	public int getAccessesAndroid() {
		return this.totalAndroidAccess;
	}

	@Override
	public int getAccessesiOS() {
		return this.totaliOSAccess;
	}

	@Override
	public int getIdeasCreated() {
		return this.totalIdeasCreated;
	}

	@Override
	public int getIdeasImplemented() {
		return this.totalIdeasImplemented;
	}

	@Override
	public int getInvestments() {
		return this.totalInvestments;
	}

	@Override
	public int getIdeaVisits() {
		return this.totalIdeaVisits;
	}

	@Override
	public int getComments() {
		return this.totalComments;
	}

	@Override
	public int getActiveUsers() {
		return this.totalActiveUsers;
	}
	
	/**
	 * Float division of the last row's weekly active users by its total users, for example 25 /
	 * 100 = 0.25. When totalUsers is 0 the float result is NaN or Infinity instead of an
	 * exception.
	 */
	public float getActivityNormalizedPercent(){
		return (float)this.totalActiveUsers / (float)this.totalUsers;
	}	

	public int getTotalUsers () {
		return this.totalUsers;
	}
	
	public Date getStartDate(){
		return this.startDate.getDate();
	}
	
	/* Adaptador GSON a NXTAdminDashboard */
	public static class NXTAdminDashboardDeserializer implements JsonDeserializer<NXTDashboardActivity> {
		/**
		 * When the body is wrapped as {"data": {...}}, the inner element goes back through the
		 * context with the same type. With this adapter registered it returns here, finds no
		 * wrapper and takes the else branch. An unwrapped object is read by a plain JSONParser
		 * Gson instead.
		 */
		@Override
		public NXTDashboardActivity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			NXTDashboardActivity dashboard;
			JsonObject jsonObject = json.getAsJsonObject();
			if(jsonObject.get("data") != null){
				JsonElement jsonElement = jsonObject.get("data");
				dashboard = context.deserialize(jsonElement, typeOfT);
			}
			else{
				JSONParser<NXTDashboardActivity> parser = new JSONParser<NXTDashboardActivity>();
				dashboard = parser.newDefaultGson().fromJson(jsonObject, NXTDashboardActivity.class);
			}
			// Gson can yield null, for example for a JSON null, so totals are computed only when
			// an object was produced.
			if(dashboard != null){
				dashboard.calculateData();
			}
	        return dashboard;
	    }
	} /* NXTAdminDashboardDeserializer */
	
	/* JSONParser que usa el adaptador de dashboard*/
	public static class NXTAdminDashboardJsonParser<IType> extends JSONParser<IType>{

		/**
		 * Each Gson built here turns Date and NXTDateContainerInterface values through their
		 * deserializers and routes NXTDashboardActivity through the dashboard deserializer, so its
		 * totals are computed on parse.
		 */
		@Override
		public Gson newDefaultGson() {
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class, new DateDeserializer());
			builder.registerTypeAdapter(NXTDateContainerInterface.class, new NXTDateContainerDeserializer());
			builder.registerTypeAdapter(NXTDashboardActivity.class, new NXTAdminDashboardDeserializer());
			return builder.create();
		}		
	} /* NXTAdminDashboardJsonParser */
   
}
