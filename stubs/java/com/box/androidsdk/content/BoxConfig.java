package com.box.androidsdk.content;

/**
 * Stand-in for the Box SDK's BoxConfig: the static settings of the app's Box client, which the
 * SDK reads when it signs a user in.
 */
public class BoxConfig {

	public static String CLIENT_ID;
	public static String CLIENT_SECRET;
}
