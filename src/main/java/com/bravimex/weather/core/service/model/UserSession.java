/*
 * Keeps one process-wide, mutable record of login state and session values, which RequestExecutor
 * and WeatherApi read when building and sending requests. Its fields are plain, unsynchronized
 * members.
 */
package com.bravimex.weather.core.service.model;

public class UserSession {
	private static final String TAG = UserSession.class.getName();

	private boolean loggedIn;
	private String sessionId;
	private String token;
	private String uuid;
	private String userName;

	private UserSession(){}

	/**
	 * The JVM runs this nested class's initializer only on first access, so the single instance is
	 * built once, on the first getInstance call, without explicit locking.
	 */
	private static class SessionHolder{
		private static UserSession instance = new UserSession();
	}

	public static UserSession getInstance(){
		return SessionHolder.instance;
	}


	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
