/*
 * Lists image assets with their file paths, some in subfolders such as buttons and bodies.
 */
package com.altarex.comet.model.type;

public enum CometImageType {

	SPLASH_BACKGROUND("bkg_splash_v3.jpg"),

	MEDAL("trophy.png"),

	BTN_ZOOM_IN_PHOTO("buttons/btn_zoom_in.png"),
	BTN_ZOOM_OUT_PHOTO("buttons/btn_zoom_out.png"),

	RESTART_BUTTON_OFF("buttons/restart_btn_off_hd.png"),
	RESTART_BUTTON_ON("buttons/restart_btn_on_hd.png"),

	BODY_COMET("bodies/comet.png"),
	BODY_PLANET("bodies/planet.png"),
	BODY_STAR("bodies/sun.png"),

	BODY_PLATFORM_LAUNCH("bodies/platform_launch.png"),
	BODY_PLATFORM_GOAL("bodies/platform_goal.png"),

	;//end img declaration

	/**
	 * HD file name. It is the only variant stored, so getFilename always returns it.
	 */
	private final String filenameHD;

	CometImageType(String filenameHD) {
		this.filenameHD = filenameHD;
	}

	public String getFilename() {
		return filenameHD;
	}

}
