package com.umeng.message;

/**
 * Stand-in for the Umeng push client's registration callback: told the registration id once
 * push is enabled.
 */
public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);

}
