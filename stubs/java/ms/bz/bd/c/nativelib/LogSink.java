// Stand-in for the native-library loader's LogSink, the log target handed to an installer.
package ms.bz.bd.c.nativelib;

public interface LogSink {
}
