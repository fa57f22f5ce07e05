package com.raltevo.voicebutton;

import java.util.Comparator;

/**
 * Higher chance first, compared as numbers. Ties go to the larger timeInvert string.
 */
class CompForChanceAndTime implements Comparator<Object> {
	@Override
	public int compare(Object user1, Object user2) {
			int k = Integer.compare(((ContactDetails) user2).getChance(), ((ContactDetails) user1).getChance());

			if(k==0){
				k = ((ContactDetails) user2).getTimeInvert().compareTo(((ContactDetails) user1).getTimeInvert());				
			}
			return k;         
		}
}
