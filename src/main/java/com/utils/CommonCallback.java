/*
 * AndroidUtils.refreshUserInfo calls it after the login reply, success or not.
 */
package com.utils;

/** A callback without arguments, run when a step has finished. */
public interface CommonCallback {
	void callback();
}
