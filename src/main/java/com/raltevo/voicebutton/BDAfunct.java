package com.raltevo.voicebutton;

public class BDAfunct {
	/**
	 * Strips spaces, dashes and parentheses only; "+7 (912) 345-67-89" becomes "+79123456789".
	 */
	static String 	formatTelNumberForFind(String number){
		number = number.replace(" ", "");
		number = number.replace("-", "");
		number = number.replace("(", "");
		number = number.replace(")", "");		
		return number;
	}
	
	/**
	 * Each step runs only for strings longer than 11 characters, and drops the "00" it finds there.
	 * Example: "123400789012" drops "00" to give "1234789012", and the second step is then skipped.
	 */
	public String formatTelNumber(String number){
		int length = number.length();
		if (number.length()>11){
			if (number.substring(length-8, length-8+2).equals("00")){
				number = number.substring(0, length-8)+number.substring(length-8+2, length);
			}
		}
		length = number.length();
		if (number.length()>11){
			if (number.substring(length-11, length-11+2).equals("00")){
				number = number.substring(0, length-11)+number.substring(length-11+2, length);
			}
		}
		return number;
	
	}
	
	
}
