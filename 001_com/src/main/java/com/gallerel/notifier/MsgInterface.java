package com.gallerel.notifier;

public interface MsgInterface {
	/**
	 * No caller is shown; keep the (int, Object) order when implementing.
	 */
	void doMsg(int maxAttempts, Object object);
}
