/*
 * Holds a set of files in memory, keyed by path, either unpacked from a zip stream or read from
 * bundled assets. The public constructor runs parser over the stream and replaces fileMap with its
 * result, which is null for a null stream or a timeout. loacDefault builds one shared instance
 * from three render-model assets, and readme carries the text of any Readme.txt entry or a fixed
 * string.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipFileUtils {
    private static final String TAG = "ZipFileUtils";

    /**
     * Maps entry path to file contents; starts empty so the private constructor leaves a usable
     * map.
     */
    HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();
    /**
     * Stays "None" unless a Readme.txt entry is found or loacDefault sets it.
     */
    String readme = "None";

    private ZipFileUtils() {
    }

    public ZipFileUtils(InputStream fis) {
        fileMap = parser(fis);
    }

    /**
     * Reads each non-directory entry fully into memory under its entry name. The whole parse has
     * one 5000 ms budget counted from its start; once exceeded, gathered entries are dropped and
     * null is returned. An IOException stops reading but returns the entries gathered so far.
     */
    private HashMap<String, byte[]> parser(InputStream fis) {
        Log.d(TAG, "ZipFileUtils::parser() Begin");
        HashMap<String, byte[]> bytesMap = null;
        if (fis != null) {
            bytesMap = new HashMap<String, byte[]>();
            try {
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;
                // fs, cps and rs total the declared size, compressed size and bytes actually read,
                // and feed only the log line. ZipEntry reports -1 for an unknown size, which
                // lowers the first two totals.
                int fs, cps, rs;
                fs = cps = rs = 0;
                long elapsedMs = -1;
                // nanoTime divided by 1,000,000 gives milliseconds from a monotonic clock,
                // unaffected by wall-clock changes.
                long startMs = System.nanoTime() / 1000000;
                Log.d(TAG, "ZipFileUtils::parser() loading");
                while ((ze = zis.getNextEntry()) != null) {
                    if (!ze.isDirectory()) {
                        // Readme.txt is decoded with the platform default charset, and readme is
                        // refreshed after each chunk.
                        if (ze.getName().equals("Readme.txt")) {
                            byte[] temp = new byte[1024];
                            ByteArrayOutputStream readmeBytes = new ByteArrayOutputStream();
                            while ((count = zis.read(temp)) > 0) {
                                readmeBytes.write(temp, 0, count);
                                readme = readmeBytes.toString();
                                long now = System.nanoTime() / 1000000;
                                elapsedMs = now - startMs;
                                if (elapsedMs > 5000) {
                                    Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                                    zis.closeEntry();
                                    return null;
                                }
                            }
                        }
                        String entryName = ze.getName();
                        long sizeEntry = ze.getSize();
                        long compressedSizeEntry = ze.getCompressedSize();

                        // Any name containing "./", which also covers "../", is skipped and not
                        // stored.
                        if (entryName.contains("../") || entryName.contains("./")) {
                            Log.w(TAG, "ZipFileUtils::parser() : File[" + entryName + "] in ZIP file is illegal.");
                            continue;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // -1 marks the end of the current entry, not of the whole archive.
                        while ((count = zis.read(buffer, 0,
                                1024)) != -1) {
                            baos.write(buffer, 0, count);
                            long now = System.nanoTime() / 1000000;
                            elapsedMs = now - startMs;
                            if (elapsedMs > 5000) {
                                Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                                zis.closeEntry();
                                return null;
                            }
                        }
                        byte[] bytes = baos.toByteArray();

                        if (bytes == null) {
                            Log.d(TAG, "Load compFile [" + entryName + "] failure");
                        } else {
                            bytesMap.put(entryName, bytes);
                            cps += (int) compressedSizeEntry;
                            fs += ((int) sizeEntry);
                            rs += bytes.length;
                        }
                        zis.closeEntry();
                    }
                    // The timeout is also checked after every entry, including directories, which
                    // have no read loop.
                    long now = System.nanoTime() / 1000000;
                    elapsedMs = now - startMs;
                    if (elapsedMs > 5000) {
                        Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                        zis.closeEntry();
                        return null;
                    }
                }
                Log.i(TAG, "Compress Data Info : FS = " + fs + " CPS = " + cps + " RS = " + rs);

            } catch (IOException e) {
                Log.d(TAG, "ZipFileUtils::parser() e = " + e);
            }
        }
        Log.d(TAG, "ZipFileUtils::parser() End");
        return bytesMap;
    }

    /**
     * The buffer is filled by reading the asset to its end. An IOException returns
     * null.
     */
    static byte[] read(Context context, String name) {
        Log.i(TAG, "open " + name);

        InputStream stream = null;
        try {
            stream = context.getAssets().open(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = stream.read(chunk)) != -1) {
                baos.write(chunk, 0, count);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including when open or read throws.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the cached instance after the first call, so later context arguments are ignored.
     * Each of the .mtl, .obj and .png assets under rendermodels/vr_controller_tank_0_8/ is stored
     * under "Overlay/" plus its file name, for example Overlay/vr_controller_tank_0_8.obj; a
     * missing asset is left out.
     */
    static ZipFileUtils loacDefault(Context context) {
        if (defaultZip != null) {
            return defaultZip;
        }
        defaultZip = new ZipFileUtils();
        String modelPath;
        String extension;
        String fileName;
        byte[] buffer;
        modelPath = "rendermodels/";
        fileName = "vr_controller_tank_0_8";
        extension = ".mtl";
        buffer = read(context, modelPath + fileName + "/" + fileName + extension);
        if (buffer != null)
            defaultZip.fileMap.put("Overlay/" + fileName + extension, buffer);
        modelPath = "rendermodels/";
        fileName = "vr_controller_tank_0_8";
        extension = ".obj";
        buffer = read(context, modelPath + fileName + "/" + fileName + extension);
        if (buffer != null)
            defaultZip.fileMap.put("Overlay/" + fileName + extension, buffer);

        modelPath = "rendermodels/";
        fileName = "vr_controller_tank_0_8";
        extension = ".png";
        buffer = read(context, modelPath + fileName + "/" + fileName + extension);
        if (buffer != null)
            defaultZip.fileMap.put("Overlay/" + fileName + extension, buffer);

        defaultZip.readme = "I am client testing render model file for Default";
        return defaultZip;
    }

    /**
     * Shared default, built lazily by loacDefault and never cleared in this class.
     */
    static ZipFileUtils defaultZip;
}
