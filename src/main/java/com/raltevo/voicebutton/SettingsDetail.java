/*
 * Holds the app's settings as plain fields with a getter and setter for each. These are on/off
 * flags, an auto-dial delay, three per-output volume levels and a version name. Boolean fields are
 * boxed and start as null, so a getter returns null until its setter has run. Callers that use one
 * in a condition, as ServiceVBTTS does, need it set first, or unboxing throws
 * NullPointerException. The two int fields start at 0.
 */
package com.raltevo.voicebutton;

public class SettingsDetail {
	private Boolean ServiceRun;
	private Boolean Handsfree;
	private Boolean Autostart;
	private Boolean AutoDial;
	/**
	 * Kept as an int, whether it is set from text or from a number.
	 */
	private int AutoDialDellay;
	private Boolean CloseByCall;
	/**
	 * When this or avtoMode is true, ServiceVBTTS.onDestroy keeps the speech engine instead of
	 * shutting it down.
	 */
	private Boolean useSayCall;
	private Boolean useForceEnglish;
	private Boolean avtoMode;
	private Boolean useAvtoOnDriveMode;
	private Boolean avtoCallIfOne;
	private Boolean useIconTray;
	private String versionName;
	/**
	 * The three volume fields are read by ServiceVBTTS.getVolume as levels on the 0–10 scale that
	 * speakOut divides by 10.
	 */
	private int volumeBluetooth;
	private int volumeHeadset;
	private int volumeSpeaker;
	/**
	 * True selects the stored per-output levels. False makes getVolume follow the ring stream's
	 * current volume.
	 */
	private Boolean forceSettingsVolume;
	private Boolean useNoSCOBlue;
	private Boolean isFirsRun;

	
	public Boolean getServiceRun() {
		return ServiceRun;
	}

	public void setServiceRun(
			
			Boolean serviceRun) {
		ServiceRun = serviceRun;
	}

	public Boolean getHandsfree() {
		return Handsfree;
	}

	public void setHandsfree(Boolean handsfree) {
		Handsfree = handsfree;
	}

	public Boolean getAutostart() {
		return Autostart;
	}

	public void setAutostart(Boolean autostart) {
		Autostart = autostart;
	}

	public Boolean getAutoDial() {
		return AutoDial;
	}

	public void setAutoDial(Boolean autoDial) {
		AutoDial = autoDial;
	}

	public int getAutoDialDellay() {
		return AutoDialDellay;
	}

	/**
	 * Parses decimal text. Empty or non-numeric text throws NumberFormatException and leaves the
	 * old value in place.
	 */
	public void setAutoDialDellay(String autoDialDellay) {
		AutoDialDellay = Integer.parseInt(autoDialDellay);
	}
	public void setAutoDialDellay(int autoDialDellay) {
		AutoDialDellay = autoDialDellay;
	}

	public Boolean getCloseByCall() {
		return CloseByCall;
	}

	public void setCloseByCall(Boolean closeByCall) {
		CloseByCall = closeByCall;
	}

	public Boolean getUseSayCall() {
		return useSayCall;
	}

	public void setUseSayCall(Boolean useSayCall) {
		this.useSayCall = useSayCall;
	}

	public Boolean getUseForceEnglish() {
		return useForceEnglish;
	}

	public void setUseForceEnglish(Boolean useForceEnglish) {
		this.useForceEnglish = useForceEnglish;
	}

	public Boolean getAvtoMode() {
		return avtoMode;
	}

	public void setAvtoMode(Boolean avtoMode) {
		this.avtoMode = avtoMode;
	}

	public Boolean getUseAvtoOnDriveMode() {
		return useAvtoOnDriveMode;
	}

	public void setUseAvtoOnDriveMode(Boolean useAvtoOnDriveMode) {
		this.useAvtoOnDriveMode = useAvtoOnDriveMode;
	}

	public Boolean getAvtoCallIfOne() {
		return avtoCallIfOne;
	}

	public void setAvtoCallIfOne(Boolean avtoCallIfOne) {
		this.avtoCallIfOne = avtoCallIfOne;
	}

	public Boolean getUseIconTray() {
		return useIconTray;
	}

	public void setUseIconTray(Boolean useIconTray) {
		this.useIconTray = useIconTray;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVolumeBluetooth() {
		return volumeBluetooth;
	}

	public void setVolumeBluetooth(int volumeBluetooth) {
		this.volumeBluetooth = volumeBluetooth;
	}

	public int getVolumeHeadset() {
		return volumeHeadset;
	}

	public void setVolumeHeadset(int volumeHeadset) {
		this.volumeHeadset = volumeHeadset;
	}

	public int getVolumeSpeaker() {
		return volumeSpeaker;
	}

	public void setVolumeSpeaker(int volumeSpeaker) {
		this.volumeSpeaker = volumeSpeaker;
	}

	public Boolean getForceSettingsVolume() {
		return forceSettingsVolume;
	}

	public void setForceSettingsVolume(Boolean forceSettingsVolume) {
		this.forceSettingsVolume = forceSettingsVolume;
	}

	public Boolean getUseNoSCOBlue() {
		return useNoSCOBlue;
	}

	public void setUseNoSCOBlue(Boolean useNoSCOBlue) {
		this.useNoSCOBlue = useNoSCOBlue;
	}

	public Boolean getIsFirsRun() {
		return isFirsRun;
	}

	public void setIsFirsRun(Boolean isFirsRun) {
		this.isFirsRun = isFirsRun;
	}

}
