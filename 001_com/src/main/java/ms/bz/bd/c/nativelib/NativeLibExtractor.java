/*
 * Copies a native library out of the installed APK files into a destination file. install first
 * calls findLibEntry, which searches the base APK and, on API 21 and later, any split APKs for
 * lib/<abi>/<libName>. It tries the ABIs in the order given and returns the first match together
 * with its still-open ZipFile. If nothing matches, listLibNames gathers the ABI directories that
 * do hold the library so the thrown LibExtractException can report them. Otherwise the entry is
 * streamed into the destination in up to five attempts, and the ZipFile is closed when install
 * ends.
 */
package ms.bz.bd.c.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class NativeLibExtractor implements LibSupport.LibraryInstaller {

    // Searches the base and split APKs for lib/<abi>/<libName>
    private static NativeLibExtractor.LibEntry findLibEntry(Context context, String[] abis, String libName, LogSink logger) {

        ApplicationInfo appInfo = context.getApplicationInfo();
        String apkPaths[];
        // The base APK always comes first, so a match there wins over the split APKs.
        if (Build.VERSION.SDK_INT >= 21 && appInfo.splitSourceDirs != null && appInfo.splitSourceDirs.length != 0) {
            apkPaths = new String[1 + appInfo.splitSourceDirs.length];
            apkPaths[0] = appInfo.sourceDir;
            System.arraycopy(appInfo.splitSourceDirs, 0, apkPaths, 1, appInfo.splitSourceDirs.length);
        } else {
            apkPaths = new String[]{appInfo.sourceDir};
        }
        int apkCount = apkPaths.length;
        for (int j = 0; j < apkCount; j++) {
            File apkFile = new File(apkPaths[j]);
            ZipFile zipFile = null;
            // Opening the APK is attempted up to five times
            for (int k = 0; k < 5; k++) {
                // A successful open leaves the loop at once; an IOException moves to the next of
                // five tries, and after five failures this APK is skipped.
                try {
                    zipFile = new ZipFile(apkFile, ZipFile.OPEN_READ);
                    if (zipFile != null) {
                        break;
                    }
                } catch (IOException e) {
                }
            }
            if (zipFile != null) {
                for (int m = 0; m < 5; m++) {
                    int abiCount = abis.length;
                    for (int abiIndex = 0; abiIndex < abiCount; abiIndex++) {
                        String abi = abis[abiIndex];
                        // Every ABI is tried in this APK before the next APK is opened; with abis
                        // {"arm64-v8a", "armeabi-v7a"} and libName "libfoo.so",
                        // "lib/arm64-v8a/libfoo.so" is checked first.
                        String entryName = "lib" + File.separatorChar + abi + File.separatorChar + libName;
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = entryName;
                        formatArgs[1] = apkPaths[j];
                        logger.getClass();
                        String.format(Locale.US, "Looking for %s in APK %s...", formatArgs);
                        ZipEntry zipEntry = zipFile.getEntry(entryName);
                        if (zipEntry != null) {
                            // The ZipFile is left open here; install reads from it and closes it
                            // in its finally block.
                            return new LibEntry(zipFile, zipEntry);
                        }
                    }
                }
                try {
                    // Reached only when no ABI matched, so this APK is closed before the next one
                    // is tried.
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    // Collects the ABI directory names in the APKs that contain the library
    private static String[] listLibNames(Context context, String libName) {
        // Group 1 captures the single directory between lib/ and the library name, for example
        // arm64-v8a from lib/arm64-v8a/libfoo.so.
        Pattern pattern = Pattern.compile("lib" + File.separatorChar + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName);
        HashSet abiNames = new HashSet();
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] apkPaths;
        if ((Build.VERSION.SDK_INT < 21) || (appInfo.splitSourceDirs == null) || (appInfo.splitSourceDirs.length == 0)) {
            apkPaths = new String[]{appInfo.sourceDir};
        } else {
            apkPaths = new String[1 + appInfo.splitSourceDirs.length];
            apkPaths[0] = appInfo.sourceDir;
            System.arraycopy(appInfo.splitSourceDirs, 0, apkPaths, 1, appInfo.splitSourceDirs.length);
        }
        int apkCount = apkPaths.length;
        ZipFile lastZipFile = null;
        for (int j = 0; j < apkCount; j++) {
            String apkPath = apkPaths[j];
            File apkFile = new File(apkPath);
            ZipFile zipFile;
            try {
                zipFile = new ZipFile(apkFile, ZipFile.OPEN_READ);
            } catch (IOException e) {
                continue;
            }
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                Matcher matcher = pattern.matcher(((ZipEntry) entries.nextElement()).getName());
                if (matcher.matches()) {
                    abiNames.add(matcher.group(1));
                }
            }
            // Each APK's ZipFile stays open until the next one has been scanned; the last one is
            // closed after the loop.
            closeQuietly(lastZipFile);
            lastZipFile = zipFile;
        }
        if (lastZipFile != null) {
            try {
                lastZipFile.close();
            } catch (IOException e) {}
        }
        // The set removes duplicates, so an ABI found in several APKs is listed once, in no
        // defined order.
        return (String[]) abiNames.toArray(new String[abiNames.size()]);
    }

    public final void install(Context context, String[] abis, String libName, File destFile, LogSink logger) {
        LibEntry libEntry = null;
        libEntry = findLibEntry(context, abis, libName, logger);
        if (libEntry == null) {
            String[] foundAbis;
            try {
                foundAbis = listLibNames(context, libName);
            } catch (Exception e) {
                // A failure while listing is reported in place of the ABI list, which carries the
                // exception text into the thrown message.
                foundAbis = new String[]{e.toString()};
            }
            throw new LibExtractException(libName, abis, foundAbis);
        }
        try {
            // Extraction is attempted up to five times; the written size must match the copied bytes
            for (int i = 0; i < 5; i++) {
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    Object[] formatArgs = new Object[1];
                    formatArgs[0] = libName;
                    logger.getClass();
                    String.format(Locale.US, "Found %s! Extracting...", formatArgs);
                    boolean success;
                    // A destination that cannot be created counts as a failed attempt, and the
                    // loop tries again.
                    if (!destFile.exists()) {
                        success = destFile.createNewFile();
                    } else {
                        success = true;
                    }
                    if (!success) {
                        continue;
                    }
                    input = libEntry.zipFile.getInputStream(libEntry.entry);
                    // FileOutputStream truncates any existing file, so contents left by an earlier
                    // attempt are overwritten.
                    output = new FileOutputStream(destFile);
                    long copied = 0L;
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                        copied += read;
                    }
                    output.flush();
                    // Syncing forces the bytes to storage before destFile.length() is compared
                    // with the count copied; a mismatch starts another attempt.
                    output.getFD().sync();
                    long fileLength = destFile.length();
                    boolean checkSum = copied == fileLength;
                    if (!checkSum) {
                        continue;
                    }
                    // Readable and executable by everyone, writable by the owner only.
                    destFile.setReadable(true, false);
                    destFile.setExecutable(true, false);
                    destFile.setWritable(true);
                    return;
                } catch (FileNotFoundException e) {
                } catch (IOException e) {

                } finally {
                    // Streams are closed after every attempt, whether it succeeded or not.
                    closeQuietly(input);
                    closeQuietly(output);
                }
            }
            logger.getClass();
        } finally {
            try {
                // The ZipFile handed over by findLibEntry is closed here whether extraction
                // succeeded, ran out of attempts or threw.
                if (libEntry.zipFile != null) {
                    libEntry.zipFile.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Closes the argument; it does nothing for null and ignores any IOException.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Pairs a matched entry with the open ZipFile it came from; whoever receives it must close
     * zipFile.
     */
    private static final class LibEntry {
        public ZipFile zipFile;

        public ZipEntry entry;

        public LibEntry(ZipFile zipFile, ZipEntry entry) {
            this.zipFile = zipFile;
            this.entry = entry;
        }
    }
}
