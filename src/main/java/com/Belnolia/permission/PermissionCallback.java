package com.Belnolia.permission;

public interface PermissionCallback {
	/** True when every asked permission is granted. */
	void PermissionResult(boolean isSucceed);
}
