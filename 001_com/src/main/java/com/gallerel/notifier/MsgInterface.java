package com.gallerel.notifier;

public interface MsgInterface {
	/**
	 * MsgController calls this with the message's what and obj.
	 */
	void doMsg(int what, Object obj);
}
