/* Stand-in for the device-id service native library libmsaoaidsec.so: an empty library so System.loadLibrary succeeds. */
