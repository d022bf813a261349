/*
 * Common view of the published-date containers, each yielding a Date.
 */
package com.framework.library.json;

import java.util.Date;

public interface NXTDateContainerInterface {

	public Date getDate();
	
}
