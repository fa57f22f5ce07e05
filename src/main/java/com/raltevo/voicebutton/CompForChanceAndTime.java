package com.raltevo.voicebutton;

import java.util.Comparator;

/**
 * Higher chance first, compared as decimal strings. Ties go to the larger timeInvert string.
 */
class CompForChanceAndTime implements Comparator<Object> {
	@Override
	public int compare(Object user1, Object user2) {
			String chance1Str = Integer.toString(((ContactDetails) user1).getChance());
			String chance2Str = Integer.toString(((ContactDetails) user2).getChance());
					
			int k = chance2Str.compareTo(chance1Str);

			if(k==0){
				k = ((ContactDetails) user2).getTimeInvert().compareTo(((ContactDetails) user1).getTimeInvert());				
			}
			return k;         
		}
}
