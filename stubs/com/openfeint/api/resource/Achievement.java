/*
 * Stand-in for the online achievements service, which can't be had here: it keeps the ids
 * unlocked in this process and answers through the callback whether the unlock is new.
 */
package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

public class Achievement {
	
	public static final Set<String> unlocked = new HashSet<String>();
	
	private final String resourceID;
	
	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}
	
	public void unlock(UnlockCB cb) {
		cb.onSuccess(unlocked.add(resourceID));
	}
	
	public interface UnlockCB {
		void onSuccess(boolean newUnlock);
	}
}
