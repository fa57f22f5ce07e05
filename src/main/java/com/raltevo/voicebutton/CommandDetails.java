/*
 * Serializable record of one voice command: an integer ID, a name and an on/off flag. The
 * two-argument constructor enables the command; the no-argument one leaves it disabled with a null
 * name.
 */
package com.raltevo.voicebutton;

import java.io.Serializable;

public class CommandDetails implements Serializable{
	   private static final long serialVersionUID = 2L;
	    
	    private String nameID;
	    private int intID;
	    public boolean isEnable;
	    
	    CommandDetails(int intIDinp, String nameIDinp){
	    	intID = intIDinp;
	    	nameID = nameIDinp;
	    	isEnable = true;
	    	
	    }
	    public CommandDetails() {
	    }
	    
	    public String getName() {
	        return nameID;
	    }
	    public void setName(String name) {
	        this.nameID = name;
	    }
	    
	    
	    public int getIntID() {
	        return intID;
	    }
	    public void setIntID(int intID) {
	        this.intID = intID;
	    }

	    /**
	     * Flips the flag and returns the new value.
	     */
	    public boolean toggleChecked() {
		    isEnable = !isEnable;
		    return isEnable;
	 	 }	    
	
}
