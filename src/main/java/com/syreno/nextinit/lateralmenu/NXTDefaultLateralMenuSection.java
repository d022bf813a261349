/*
 * Concrete section type the deserializer falls back to when no loadable section_class is given.
 */
package com.syreno.nextinit.lateralmenu;

public class NXTDefaultLateralMenuSection extends NXTLateralMenuSection {
}
