/*
 * Published-date container for dates that arrive as formatted strings; it holds the Date parsed by
 * the deserializer.
 */
package com.framework.library.json;

import java.io.Serializable;
import java.util.Date;

public class NXTDateContainerBasePublishedDate implements NXTDateContainerInterface, Serializable {

	private static final long serialVersionUID = 1L;
	private Date date = null;

	public NXTDateContainerBasePublishedDate(Date date) {
		this.date = date;
	}

	@Override
	public Date getDate() {
		return date;
	}

}
