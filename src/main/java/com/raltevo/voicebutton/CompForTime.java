/*
 * Orders ContactDetails by timeInvert descending, comparing strings lexicographically; other
 * object types throw ClassCastException.
 */
package com.raltevo.voicebutton;

import java.util.Comparator;

class CompForTime implements Comparator<Object> {
	@Override
	public int compare(Object user1, Object user2) {
			return ((ContactDetails) user2).getTimeInvert().compareTo(((ContactDetails) user1).getTimeInvert());        
		}
}
