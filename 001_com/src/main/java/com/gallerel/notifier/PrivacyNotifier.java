/*
 * Gets the user's choice; Extend.showPrivacy sends false when config loading fails.
 */
package com.gallerel.notifier;

public interface PrivacyNotifier {
  void onAgree(boolean agree);
}
