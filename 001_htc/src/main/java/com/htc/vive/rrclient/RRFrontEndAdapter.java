/*
 * Holds which front end package and class this client talks to, plus a bound flag, and checks a
 * 42-character license against that package. validateLicense needs setPackageName first. It then
 * checks, in order, the length, a two-hex-digit MD5 checksum, the expiry date and a 32-character
 * key. The key must equal the MD5 of a fixed word plus the package name, or a fixed generic key.
 * generateLicense builds the same layout, so its output passes validateLicense for that package
 * until the day after its date. Logging goes through the owning RRClient.
 */
package com.htc.vive.rrclient;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RRFrontEndAdapter {

    // Intent action for FrontEnd
    public static final String ACTION_CONNECT = "com.htc.vive.vstreaming.action.connect";
    public static final String ACTION_DISCONNECT = "com.htc.vive.vstreaming.action.disconnect";
    public static final String ACTION_STATUS = "com.htc.vive.vstreaming.action.status";

    // Intent action from FrontEnd
    public static final String ACTION_ON_CONNECT = "action.on.connect";
    public static final String ACTION_ON_DISCONNECT = "action.on.disconnect";
    public static final String ACTION_ON_STREAMING = "action.on.streaming";
    public static final String ACTION_ON_STATUS = "action.on.status";

    public static final int EXIT_CODE_INVALID_LICENSE = 933;
    public static final int EXIT_CODE_INCOMPLETE_ACTION = 934;
    public static final int EXIT_CODE_UNKNOWN_SOURCE = 935;

    /**
     * Put in front of the package name before hashing, in both validateLicense and
     * generateLicense. Changing it rejects every license made with the old value.
     */
    private static final String HASH_MAIN_WORD = "com.htc.vive.vstreaming";
    private static final String HASH_GENERIC_WORD = "com.htc.vive.generic.license";
    /**
     * Accepted in validateLicense in place of the package-derived key, so a license carrying it
     * passes for any package name.
     */
    private static final String HASH_GENERIC_KEY = "a5c0063897313f98ec24676a3c072d30";

    private RRClient mClientInstance = null;

    // Control flags
    private String mPackageName = "";
    private String mClassName = "";

    private boolean mIsBound = false;

    /**
     * The client must be non-null, because every spdlog call goes through it.
     */
    RRFrontEndAdapter(RRClient client) {
        mClientInstance = client;
    }

    public void reset() {
        // Reset to empty strings rather than null, so the equals("") checks in getActionName and
        // validateLicense keep working after reset.
        mPackageName = "";
        mClassName = "";
        mIsBound = false;
    }

    /**
     * Get front end action name
     * @param actionSuffix - Action postfix appended to the front end package name
     * @return Action name, or an empty string if no package name is set
     */
    public String getActionName(String actionSuffix) {
        // For example, package "p.q" and suffix "x" give "p.q.x".
        if (!mPackageName.equals("")) {
            return mPackageName + "." + actionSuffix;
        }

        return "";
    }

    /**
     * Get front end package name
     * @return Package name
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Set front end package name.
     * @param packageName
     */
    public void setPackageName(String packageName) {
        // Must not be null, because getActionName and validateLicense call equals on this field.
        mPackageName = packageName;
    }

    /**
     * Get front end class name.
     * @return Class name
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * Set front end class name.
     * @param className
     */
    public void setClassName(String className) {
        mClassName = className;
    }

    public boolean isBound() {
        return mIsBound;
    }

    public void setBound(boolean isBound) {
        mIsBound = isBound;
    }

    public boolean validateLicense(String license) {
        if (mPackageName.equals("")) {
            spdlog("FrontEnd licence fail: Need to specify front end package name before running license validation.", 4, true);
            return false;
        }

        // Layout: characters 0-3 are the year, 4-5 the month, 6-37 the key, 38-39 the day and
        // 40-41 the checksum.
        if (license.length() != 42) {
            spdlog("FrontEnd licence fail: Invalid license length.", 4, true);
            return false;
        }

        // The checksum covers the first 40 characters, which are year, month, key and day.
        String checksumSource = license.substring(0, license.length() - 2);
        String checksumTarget = license.substring(license.length() - 2);

        String checksumHash = MD5Hash(checksumSource);

        // The digest is lowercase hex and the comparison ignores case, so uppercase licenses are
        // accepted.
        if (!checksumHash.substring(checksumHash.length() - 2).equalsIgnoreCase(checksumTarget)) {
            spdlog("FrontEnd licence fail: Invalid check sum.", 3, true);
            return false;
        }

        // Current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = new Date();
        // Formatting as yyyy-MM-dd and splitting on '-' gives year, month and day strings in the
        // default time zone.
        String[] dateValues = dateFormat.format(dateObj).split("-");

        int curYear = Integer.parseInt(dateValues[0]);
        int curMonth = Integer.parseInt(dateValues[1]);
        int curDate = Integer.parseInt(dateValues[2]);

        // A non-digit in these positions makes parseInt throw NumberFormatException, which leaves
        // the method instead of returning false.
        int licenseYear = Integer.parseInt(license.substring(0, 4));
        int licenseMonth = Integer.parseInt(license.substring(4, 6));
        int licenseDate = Integer.parseInt(license.substring(license.length() - 4, license.length() - 2));

        // The expiry day itself still passes. With the same year and month and a license day of
        // 23, today 23 passes and today 24 fails.
        if ((licenseYear < curYear) ||
            (licenseYear == curYear && licenseMonth < curMonth) ||
            (licenseYear == curYear && licenseMonth == curMonth && licenseDate < curDate)) {
            spdlog("FrontEnd licence fail: Expired. Expire date of license is " +
                    licenseYear + "-" + licenseMonth + "-" + licenseDate, 3, true);
            return false;
        }

        // Start to check license
        String checkKey = license.substring(6, license.length() - 4);

        // This is the same value generateLicense puts into the key field for this package.
        String keySource = MD5Hash(HASH_MAIN_WORD + mPackageName);

        if (checkKey.equalsIgnoreCase(keySource) ||
            checkKey.equalsIgnoreCase(HASH_GENERIC_KEY)) {
            spdlog("FrontEnd licence pass.", 1, true);
        } else {
            spdlog("FrontEnd licence fail: Invalid key.", 3, true);
            return false;
        }

        return true;
    }

    /**
     * Get MD5 hash value
     * @param source
     * @return Lowercase hex digest, or null on failure
     */
    String MD5Hash(String source) {
        // Returns 32 lowercase hex characters, two for each of the 16 digest bytes.
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();

            StringBuffer sb = new StringBuffer(bytes.length * 2);
            for (Byte b : bytes) {
                // The shift sign-extends negative bytes, and the 0x0f mask removes that. For
                // example, byte -89 gives -89 >> 4 = -6, masked to 10, which is 'a', and -89 &
                // 0x0f = 7, so the output is "a7".
                sb.append(hexDigits[(b >> 4) & 0x0f]);
                sb.append(hexDigits[b & 0x0f]);
            }

            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Generate license for a front end package name.
     * @param packageName - Target front end package name
     * @param expireDate - Expire date (e.g. 2021-09-23)
     * @return License
     */
    String generateLicense(String packageName, String expireDate) {
        // Only the first three parts are used and their widths are not checked. A year that is not
        // four digits, or a month or day that is not two, gives a length other than 42, which
        // validateLicense rejects.
        String[] split = expireDate.split("-");
        if (split.length < 3) {
            spdlog("Generate license fail: Invalid expire date format. Please use proper date format(e.g. 2021-09-23)", 4, true);
            return null;
        }

        // This 32-character hash becomes the key field that validateLicense compares against.
        String licenseStep1 = MD5Hash(HASH_MAIN_WORD + packageName);

        // This is the same 40-character string that validateLicense hashes to check the last two
        // characters.
        String step2Source = split[0] + split[1] + licenseStep1 + split[2];
        String licenseStep2 = MD5Hash(step2Source);

        String checksum = licenseStep2.substring(licenseStep2.length() - 2);

        return  split[0] +
                split[1] +
                licenseStep1 +
                split[2] +
                checksum;
    }

    /**
     * The log type and show flag are passed to the client unchanged.
     */
    void spdlog(String message, int logType, boolean isShow) {
        mClientInstance.spdlog(message, logType, isShow);
    }
}
