/*
 * Generic callback: a string result on success, an ErrorInfo on failure.
 */
package com.gallerel.notifier;

import com.gallerel.entity.ErrorInfo;

public interface Notifier {
	void onSuccess(String result);

	void onFailed(ErrorInfo errorInfo);
}
