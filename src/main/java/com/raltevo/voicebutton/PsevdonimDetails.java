/*
 * Holds one original name with its sinonim and an enabled flag, Serializable with a fixed
 * serialVersionUID.
 */
package com.raltevo.voicebutton;

import java.io.Serializable;

public class PsevdonimDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nameOrig;
	private String sinonim;
	public boolean isEnabled;
	/**
	 * Entries built with this constructor start enabled; the no-arg one leaves both strings null
	 * and isEnabled false.
	 */
	PsevdonimDetails(String nameOriginp, String sinoniminp) {
		super();
		setNameOrig(nameOriginp);
		setSinonim(sinoniminp);
		isEnabled=true;
	}
	public PsevdonimDetails(){
		
	}
	public String getNameOrig() {
		return nameOrig;
	}
	public void setNameOrig(String nameOrig) {
		this.nameOrig = nameOrig;
	}
	public String getSinonim() {
		return sinonim;
	}
	public void setSinonim(String sinonim) {
		this.sinonim = sinonim;
	}
}
