/*
 * Defines the ranking categories and maps a list index to one of them. It is an ApiObjectModel
 * parameterised with RankingData, with a fixed id of 0 and a setId that does nothing.
 */
package com.syreno.nextinit.model;

import java.io.Serializable;

public class Rankings extends ApiObjectModel<RankingData> implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static enum type {
		ENTREPRENEURS,
		RICHEST,
		INVESTORS,
		IDEAS_INVESTED,
		MORE_INVESTORS
	}
	
	public Rankings() {
	}

	/**
	 * For example, index 2 gives RICHEST. Any index outside 0 to 4, such as -1 or 7, falls back to
	 * INVESTORS, which is also what index 0 gives.
	 */
	public static type TypeForIndex(int index) {
		type ret = type.INVESTORS;
		switch (index) {
		case 0:
			ret = type.INVESTORS;
			break;
		case 1:
			ret = type.ENTREPRENEURS;
			break;
		case 2:
			ret = type.RICHEST;
			break;
		case 3:
			ret = type.IDEAS_INVESTED;
			break;
		case 4:
			ret = type.MORE_INVESTORS;
			break;
		}
		return ret;
	}

	@Override
	public void setId(long id) {
	}

	@Override
	public long getId() {
		return 0;
	}
}
