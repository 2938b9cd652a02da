// Stand-in for the native-library loader's LibSupport: the installer contract NativeLibExtractor fulfils.
package ms.bz.bd.c.nativelib;

import android.content.Context;

import java.io.File;

public final class LibSupport {

    private LibSupport() {
    }

    /**
     * Copies the library libName, built for one of abis, from the installed APKs to destFile.
     */
    public interface LibraryInstaller {
        void install(Context context, String[] abis, String libName, File destFile, LogSink logger);
    }
}
