package com.syreno.nextinit.model;

/**
 * Implemented by classes that expose all their ideas as a single array
 */
public interface IdeasContainer {
	/**
	 * Returns every held idea as one array.
	 */
	Idea[] getAllIdeas();
}
