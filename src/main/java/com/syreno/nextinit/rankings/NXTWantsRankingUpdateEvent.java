package com.syreno.nextinit.rankings;

/**
 * Auxiliary event published when a user wants additional ranking data
 */
public class NXTWantsRankingUpdateEvent {

}
