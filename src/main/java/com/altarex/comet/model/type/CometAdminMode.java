/*
 * Combines two flags, approval versus play mode and admin or not, into four constants; isPlayMode
 * is always the negation of isApprovalMode.
 */
package com.altarex.comet.model.type;

public enum CometAdminMode {

	PLAYMODE_NOTADMIN(false, false),
	PLAYMODE_ADMIN(false, true),
	APPROVALMODE_NOTADMIN(true, false),
	APPROVALMODE_ADMIN(true, true);

	public final boolean isApprovalMode;
	public final boolean isPlayMode;
	public final boolean isPlayerAdmin;


	CometAdminMode(boolean isApprovalMode, boolean isPlayerAdmin) {
		this.isApprovalMode = isApprovalMode;
		this.isPlayMode = !isApprovalMode;
		this.isPlayerAdmin = isPlayerAdmin;
	}


	/**
	 * Picks the constant whose flags equal the arguments, e.g. (true, false) gives
	 * APPROVALMODE_NOTADMIN.
	 */
	public static CometAdminMode fromParams(boolean isApprovalMode, boolean isPlayerAdmin) {
		return !isApprovalMode ? (isPlayerAdmin ? PLAYMODE_ADMIN : PLAYMODE_NOTADMIN) : (isPlayerAdmin ? APPROVALMODE_ADMIN : APPROVALMODE_NOTADMIN);
	}

}
