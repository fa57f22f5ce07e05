/*
 * Splits a recognized voice phrase into word tokens and digit tokens, then matches the words
 * against phone-type and organization lists with a fuzzy prefix search that treats е and ё as the
 * same letter. Each constructor first runs checkPhoneTypes, which fills str, dig, clearDig and the
 * Cyrillic, е and ё flags, and picks a phone type. The three-argument constructor then searches
 * that same str for an organization, so it relies on that order. findString is the matcher under
 * findArrayStringInArray, which leaves the matching word's position in matchIndex for
 * findTypePhone and findOrganizations to copy. Static helpers build SQL LIKE fragments and tidy
 * numbers for callers.
 */
package com.raltevo.voicebutton;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.ArrayList;

public class DevideString {

	/**
	 * Words of the phrase that contain no digit, in spoken order; each checkPhoneTypes call clears
	 * and rebuilds it.
	 */
	private ArrayList<String> str = new ArrayList<String>();
	/**
	 * Digit tokens joined without spaces and then passed through sqlSpecific, so once non-empty it
	 * is a LIKE pattern wrapped in %.
	 */
	private String dig = "";
	private String phoneType = "";
	private String organizType="";
	private boolean isHaveDigit = false;
	private boolean isHaveString = false;
	private boolean isHavePhoneType = false;
	private boolean isHaveOrganizations = false;
	private int statusDigitString = -1;
	private boolean haveYE = false;
	private boolean haveYO = false;
	private boolean haveCYRILIC = false;
	/**
	 * Position, among the recognized words, of the word that last matched in
	 * findArrayStringInArray; numbOrg and numbType copy it right after each search, before the
	 * next search overwrites it.
	 */
	private int matchIndex = 0;
	private int numbOrg = -1;
	private int numbType = -1;
	/**
	 * Digit tokens as spoken, kept before sqlSpecific rewrites dig.
	 */
	private String clearDig="";

	DevideString(String s, String[] PhoneTypes) {
		checkPhoneTypes(s, PhoneTypes);
	}
	
	DevideString(String s, String[] PhoneTypes,ArrayList<String> Organizations) {
		
		checkPhoneTypes(s, PhoneTypes);
		// Must come after checkPhoneTypes, which fills str.
		organizType = findOrganizations(str,Organizations);
	}
	
	
		public static boolean isHaveYE(String c) {
			return c.contains("е")||c.contains("Е");
		}
		
		public static boolean isHaveYO(String c) {
			return c.contains("ё")||c.contains("Ё");
		}
		
		 public static boolean isCyrillic(String text) {
		        boolean result = false;
		        char[] chars = text.toCharArray();
		        for (char ch : chars) {
		            if (Character.UnicodeBlock.CYRILLIC.equals(Character.UnicodeBlock.of(ch))) {
		                result = true;
		                break;
		            }
		        }
		        return result;
		    }

    /**
     * Removes every non-digit and, if the input had any '+', prefixes "+ " with a space; e.g. "+7
     * (905) 12" gives "+ 790512".
     */
    public static String getDigitForTel(String str ) {
        boolean hasePlus= false;
        if (str.contains("+")) {
            hasePlus = true;
        }
        String s = str.replaceAll("\\D", "");
        if (hasePlus) {
            s = "+ " + s;
        }
        return s;
    }
	 
	 /**
	  * Throws on an empty string, because substring(0,1) needs at least one character.
	  */
	 public static String caseFirstUpper(String source){
		   return source.substring(0,1).toUpperCase()+source.substring(1);
		}

    /**
     * Removes every occurrence of command and trims; an empty remainder falls back to the fixed
     * phrase "where i am".
     */
    public static String getOnlyContent(String str, String command) {
        String s = str.replace(command,"");

        s = s.trim();
        if (s.isEmpty()) {
            s = "where i am";
        }
        return  s;
    }
	
	   /**
	    * Tests, ignoring case, whether find or its е/ё-swapped forms occur in source, loosening
	    * the test in up to three steps. E.g. find "alexandra" in "alexander": the full word fails,
	    * "alexandr" fails, and the first five letters "alexa" match, so the result is true. Words
	    * of 4 letters or fewer get only the full test. A 5-letter word is also tried without its
	    * last letter, and only words longer than 5 reach the five-letter prefix.
	    */
	   @SuppressLint("DefaultLocale")
		public static boolean findString (String source, String find) {
	    	boolean result = true;
	    	
	    	
	    	find = find.toLowerCase();
	    	source=source.toLowerCase();
	    	
	    	String temp_find = "";
	    	// find_ye turns every е into ё and find_yo every ё into е, so a spelling with either
	    	// letter matches the other.
	    	String find_ye = find.replace('е', 'ё');
	    	String find_yo = find.replace('ё', 'е');
	    	int l = find.length();
	    	
	    	// Full word first, then without the last letter, then the first five letters
	    	if (!source.equalsIgnoreCase(find) && source.indexOf(find) <= -1 && source.indexOf(find_ye)<=-1 && source.indexOf(find_yo)<=-1) {
	    		if (l>4) {
		    		temp_find = find.substring(0, find.length()-1);
		    		find = temp_find;
	    			find_ye = find.replace('е', 'ё');
	    	    	find_yo = find.replace('ё', 'е');
	    		}
	    		if (!source.equalsIgnoreCase(find) && source.indexOf(find) <= -1 && source.indexOf(find_ye)<=-1 && source.indexOf(find_yo)<=-1) {
	    			if (l>5) {
	    			// l is still the original length, so find has already lost its last letter
	    			// here but keeps at least five characters.
	    			temp_find = find.substring(0, 5);
	    			find_ye = temp_find.replace('е', 'ё');
	    	    	find_yo = temp_find.replace('ё', 'е');
	    			if (!source.equalsIgnoreCase(temp_find) && source.indexOf(temp_find) <= -1&& source.indexOf(find_ye)<=-1 && source.indexOf(find_yo)<=-1) {
	    				result = false;
	    				}
	    			}
	    			else {
	    				result = false;
	    				}
	    			}
	    		}
	    	
			return result;
			} 

	public String getOrganizType() {
		return organizType;
	}
	public boolean isHaveDigit(){
		return isHaveDigit;
	}
	public boolean isHaveString(){
		return isHaveString;
	}
	public boolean isHaveOrganizations(){
		return isHaveOrganizations;
	}
	public int getNumbOrg(){
		return numbOrg;
	}
	public int getNumbType(){
		return numbType;
	}
	public String getClearDig(){
		return clearDig;
	}
	
	
	 public boolean isHaveCYRILIC() {
		return haveCYRILIC;
	}
	 
	 private void setHaveCYRILIC(boolean haveCYRILIC) {
			this.haveCYRILIC = haveCYRILIC;
	}
	    
	 public boolean isHaveYE() {
   		return haveYE;
   	}

    private void setHaveYE(boolean haveYE) {
   		this.haveYE = haveYE;
   	}

    public boolean isHaveYO() {
   		return haveYO;
   	}

    private void setHaveYO(boolean haveYO) {
   		this.haveYO = haveYO;
   	}
	 
	/**
	 * Tokens are split on single spaces, and the j > i check skips the empty tokens left by
	 * repeated spaces. E.g. "call mom 8 905" gives str [call, mom], clearDig "8905" and dig =
	 * sqlSpecific("8905"). str, dig and the phone-type flag are reset first so repeated calls
	 * don't accumulate.
	 */
	private void checkPhoneTypes(String s, String[] PhoneTypes) {
		


		int n = s.length();
		
		int i = 0;
		String temString, numberHere;

		str.clear();
		isHavePhoneType = false;
		dig = "";
		
	
		Log.d("test", s.replaceAll("\\D", ""));
		// Split by spaces: words without digits go to str, the rest to dig
		for (int j = 0; j < n; j++) {
			if (s.charAt(j) == ' ') {
				if (j > i) {
					temString = s.substring(i, j);
					numberHere = temString.replaceAll("\\D", "");
					Log.d("test", "numberHere=" + numberHere);
					// A lone "+" token followed by a space counts as a digit token; the final
					// token gets no such check.
					if (temString.equalsIgnoreCase("+")) {
						numberHere = "yes";
					}
					if (numberHere.isEmpty()) {
						str.add(temString);
					} else {
						dig = dig.concat(temString);
					}

				}
				i = j + 1;

			}

		}
		Log.d("test", "n="+n+", i="+i);
		// The last token has no trailing space, so it is handled after the loop.
		if (i < n) {
			temString = s.substring(i);
			numberHere = temString.replaceAll("\\D", "");
			Log.d("test", "numberHere=" + numberHere);
			if (numberHere.isEmpty()) {
				str.add(temString);
			} else {
				dig = dig.concat(temString);
			}
		}
		
		clearDig =  dig;
		
		dig = sqlSpecific(dig);
	
		Log.d("test", clearDig);
		
		// Fills phoneType and, on a match, also numbType and isHavePhoneType.
		phoneType = findTypePhone(str,PhoneTypes);

		isHaveDigit = false;
		isHaveString = false;
		if(dig != ""){
			isHaveDigit = true;
		}
		if(str.size()!=0){
			isHaveString =true;
		}


		Log.d("test", "str=" + str + " dig=" + dig);
		// These flags are computed on the whole input, digits included.
		setHaveYE(isHaveYE(s));
		setHaveYO(isHaveYO(s));
		setHaveCYRILIC(isCyrillic(s));
	}

	public ArrayList<String> getStr() {
		return str;
	}

	public String getDig() {
		return dig;

	}

	/**
	 * Non-empty input goes through BDAfunct.formatTelNumber and is wrapped as "%...%" for a LIKE
	 * match; empty input is returned unchanged.
	 */
	public String sqlSpecific(String s) {
		if (s != "") {
            BDAfunct bdAfunct = new BDAfunct();
            s = bdAfunct.formatTelNumber(s);
			s = "%".concat(s).concat("%");
		}
		return s;
	}
	
	/**
	 * Checks only lowercase е and ё, unlike the static isHaveYE and isHaveYO.
	 */
	public boolean isHaveYeYo(String source) {
		boolean result = false;
		if(source.indexOf("е")>-1 || source.indexOf("ё")>-1){
			result=true;
		}

		return result;
	} 
	
	/**
	 * True only when every entry of find is found in source; an empty list gives true.
	 */
	public boolean findArrayString (String source, ArrayList<String> find) {
    	boolean result = true;
		for (String oneFind : find) {
			if (!findString(source, oneFind)) {
				result = false;
				break;
				}
			}
		return result;
	}

	public String findTypePhone(ArrayList<String> recogWords, String[] PhoneTypes) {
        String s=findArrayStringInArray(recogWords, PhoneTypes);
        if(s!=""){
        numbType= matchIndex;
        isHavePhoneType = true;
        }
        return s;
	}
	
	/**
	 * Copies the list into an array so that the same search used for phone types can run.
	 */
	public String findOrganizations(ArrayList<String> recogWords,ArrayList<String> Organizations) {
        String[] arr = new String[Organizations.size()];
        arr = Organizations.toArray(arr);
		String s=findArrayStringInArray(recogWords, arr);
		if(s!=""){
			numbOrg = matchIndex;
			isHaveOrganizations = true;
        }
        return s;
	}
	
	/**
	 * Each recognized word is tried against each entry in order, and the first entry that contains
	 * it wins, so list order decides ties. matchIndex counts the words passed before the match:
	 * words [call, work] with entries [home, work] return "work" and leave matchIndex at 1. With
	 * no match it returns "" and matchIndex equals the word count.
	 */
	public String findArrayStringInArray(ArrayList<String> sourceArrayList, String[] findArray) {
        matchIndex = 0;
		for (String oneFind : sourceArrayList) {
			for (String sourceArrayListOne : findArray) {
				if(findString(sourceArrayListOne, oneFind)){
					return sourceArrayListOne;
                }
            }
			matchIndex = matchIndex + 1;
        }
		return "";
    	
	}
	
	/**
	 * Builds an OR-joined WHERE fragment on display_name from the word as given. A Cyrillic word
	 * also adds its first-letter-upper and all-upper forms, plus the first-upper form with е and ё
	 * swapped. A Latin "bob" yields only display_name like '%bob%'.
	 */
	@SuppressLint("DefaultLocale")
	public String sqlFormatReqwest(String sWord){
		// Escape quotes so the word cannot break out of the SQL literal
		sWord = sWord.replace("'", "''");
		String sqlReqwest="";
		sqlReqwest =sqlReqwest+"display_name like '%"+sWord+"%'";
		
		String Upper, FirstUpper;

        if(isCyrillic(sWord)){
        	Upper=sWord.toUpperCase();
        	FirstUpper = caseFirstUpper(sWord);
        	String YeYoString = "";
		sqlReqwest=	sqlReqwest+" OR display_name like '%"+FirstUpper+"%' OR display_name like '%"+Upper+"%'";
		if(isHaveYE(FirstUpper)){
			YeYoString = FirstUpper.replace('е', 'ё');
			sqlReqwest=	sqlReqwest+" OR display_name like '%"+YeYoString+"%'";
		}
		if(isHaveYO(FirstUpper)){
			YeYoString = FirstUpper.replace('ё', 'е');
			sqlReqwest=	sqlReqwest+" OR display_name like '%"+YeYoString+"%'";
		}
	}
		return sqlReqwest;
	}
	/**
	 * Puts % before every character and one more at the end, so "abc" becomes "%a%b%c%" and
	 * matches those letters in order with anything between them; "" stays "".
	 */
	public String sqlFormat(String s) {
		int i = 0;
		int n = s.length();
		String TempStr = "";
		
		for (int j = 0; j < n; j++) {
			TempStr = TempStr.concat("%");
			TempStr = TempStr + s.charAt(j);
			
		}
		if(i<n){TempStr = TempStr.concat("%");}
		return TempStr;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public boolean isPhoneType() {
		return isHavePhoneType;
	}

	public int getStatusDigitString() {
		return statusDigitString;
	}

	private void setStatusDigitString(int statusDigitString) {
		this.statusDigitString = statusDigitString;
	}

    /**
     * The String overload sets the matched type text, and the boolean overload sets only the flag.
     */
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setPhoneType(boolean isPhoneType) {
        this.isHavePhoneType = isPhoneType;
    }
}
