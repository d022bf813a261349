// Stand-in for the Box SDK's BoxUser.
package com.box.androidsdk.content.models;

/**
 * The signed-in user of a BoxSession.
 */
public class BoxUser {
}
