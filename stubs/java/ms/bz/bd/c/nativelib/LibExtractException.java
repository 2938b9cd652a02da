// Stand-in for the native-library loader's LibExtractException: no APK holds the library for a wanted ABI.
package ms.bz.bd.c.nativelib;

import java.util.Arrays;

public class LibExtractException extends RuntimeException {

    public LibExtractException(String libName, String[] wantedAbis, String[] foundAbis) {
        super("Could not find '" + libName + "'. Looked for: " + Arrays.toString(wantedAbis)
                + ", but only found: " + Arrays.toString(foundAbis) + ".");
    }
}
