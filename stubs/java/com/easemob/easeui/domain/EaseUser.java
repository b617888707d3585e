/*
 * Stand-in for the Easemob EaseUI chat SDK's contact type (chat service, not served): a contact
 * known by its chat username. Only the members the app calls (RobotUser, EaseHelper).
 */
package com.easemob.easeui.domain;

public class EaseUser {

	private final String username;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
