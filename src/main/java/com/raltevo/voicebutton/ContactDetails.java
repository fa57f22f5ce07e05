/*
 * Serializable record of one contact phone number with its name, number type, picture, last date,
 * default-number flag and a numeric chance; the comparators sort these by chance and then by the
 * timeInvert string.
 */
package com.raltevo.voicebutton;

import java.io.Serializable;

public class ContactDetails implements Serializable{
	   /**
	    * Serialized objects written with a different serialVersionUID fail to deserialize with
	    * InvalidClassException.
	    */
	   private static final long serialVersionUID = 2L;
	    /**
	     * The comparators compare it as a string, lexicographically and descending; no arithmetic
	     * is done on it here.
	     */
	    private String timeInvert; 
	    private String name;
	    private String telNumber;
	    /**
	     * Starts at 0 and changes only through setChance and plusChance; higher values sort first.
	     */
	    private int chance = 0;
	    private String pict;
	    private String lastDate;
	    private boolean defaulNumber;

		private String typeNumber;  
	    
	    /**
	     * Leaves every string null, so a comparator reaching timeInvert throws
	     * NullPointerException until it is set.
	     */
	    public ContactDetails(){
	    	
	    }
	    /**
	     * A null defaulNumberIn throws NullPointerException when unboxed into the primitive field;
	     * chance stays 0.
	     */
	    public ContactDetails(String nameIn, String telNumberIn, String lastDateIn, String pictIn, String timeInvertIn, String typeNumberIn, Boolean defaulNumberIn) {
	    	name = nameIn;
	    	telNumber = telNumberIn;
	    	lastDate = lastDateIn;
	    	pict = pictIn;
	    	timeInvert = timeInvertIn;
	    	typeNumber = typeNumberIn;
	    	defaulNumber = defaulNumberIn;
	    }
	        
 	    public int getChance() {
	        return chance;
	    }
	    
		public void setChance(int chance) {
			this.chance = chance;
		}
		
	    /**
	     * Adds delta to the current chance; a negative delta lowers it, such as 3 plus -1 giving 2.
	     */
	    public void plusChance(int delta) {
	        this.chance = chance + delta;
	    }
	    
	    public String getName() {
	        return name;
	    }
	    public void setName(String name) {
	        this.name = name;
	    }
	    public String getTelNumber() {
	        return telNumber;
	    }
	    public void setTelNumber(String telNumber) {
	        this.telNumber = telNumber;
	    }
	    public String getPict() {
	        return pict;
	    }
	    public void setPict(String pict) {
	        this.pict = pict;
	    }
	    public String getLastDate() {
	        return lastDate;
	    }
	    public void setLastDate(String lastDate) {
	        this.lastDate = lastDate;
	    }
	    public String getTimeInvert() {
	        return timeInvert;
	    }
	    public void setTimeInvert(String timeInvert) {
	        this.timeInvert = timeInvert;
	    }
	    public boolean isDefaulNumber() {
	        return defaulNumber;
	    }
	    
	    
	    public void setDefaulNumber(boolean defaulNumber) {
	        this.defaulNumber = defaulNumber;
	    }
		public String getTypeNumber() {
			return typeNumber;
		}
		public void setTypeNumber(String typeNumber) {
			this.typeNumber = typeNumber;
		}

	    

}
