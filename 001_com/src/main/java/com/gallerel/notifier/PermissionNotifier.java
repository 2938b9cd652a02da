package com.gallerel.notifier;

public interface PermissionNotifier {

  /**
   * Requests and results arrive through GalleRel.requestPermission with the same requestCode.
   */
  void onPermissionsGranted(int requestCode, String... perms);

  void onPermissionsDenied(int requestCode, String... perms);
}
