/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package com.syreno.nextinit.events;

public class NXTVersionCheckedEvent {}
