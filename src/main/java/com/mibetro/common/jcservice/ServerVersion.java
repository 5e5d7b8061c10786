/*
 * Holds a major.minor.build server version parsed from a dotted string, compares versions
 * component by component and recognises developer-server numbers. A missing component is stored as
 * Integer.MIN_VALUE. Parsing never throws: for any input it cannot read, it returns the shared
 * DEFAULT_MIN_VERSION, whose three components all hold that value.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

public class ServerVersion implements Comparable<ServerVersion> {
    // DEFAULT_MIN_VERSION means compatible with the oldest version
    public static final ServerVersion DEFAULT_MIN_VERSION = new ServerVersion();
    private static String TAG = "ServerVersion";
    /**
     * A compile-time constant, so its value is already in place when DEFAULT_MIN_VERSION is built
     * on an earlier line.
     */
    public static final int DEFAULT_VERSION_VALUE = Integer.MIN_VALUE;

    private final int _majorVersion;
    private final int _minorVersion;
    private final int _buildVersion;

    private ServerVersion() {
        this(DEFAULT_VERSION_VALUE, DEFAULT_VERSION_VALUE, DEFAULT_VERSION_VALUE);
    }

    public ServerVersion(int majorVersion, int minorVersion) {
        // The build component is left at DEFAULT_VERSION_VALUE, so toString shows it as Min; for
        // example, version 5.2 prints _buildVersion=Min.
        this(majorVersion, minorVersion, DEFAULT_VERSION_VALUE);
    }

    public ServerVersion(int majorVersion, int minorVersion, int buildVersion) {
        _majorVersion = majorVersion;
        _minorVersion = minorVersion;
        _buildVersion = buildVersion;
    }

    private static String formatVersionComponent(int version) {
        return (version == DEFAULT_VERSION_VALUE) ? "Min" : Integer.toString(version);
    }

    public static ServerVersion fromSerializedString(String serializedVersion) {
        return parseServerVersionSafe(serializedVersion);
    }

    public static ServerVersion parseServerVersionSafe(String version) {
        final String versionSeparator = "\\.";
        try {
            String[] tokens = version.split(versionSeparator);
            if (tokens.length >= 3) { // Major.Minor.Build
                return new ServerVersion(Integer.parseInt(tokens[0]),
                        Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
            } else {
                Log.e(TAG, "Unexpected server version detected!");
            }
        }
        catch (Exception e) {
            // Null input, or a non-numeric token such as the x in 9.x.1, ends up here and falls
            // through to the default.
            Log.e(TAG, "Failed to parse server version: " + e);
        }
        return DEFAULT_MIN_VERSION;
    }

    @Override
    public int compareTo(ServerVersion rhs) {
        final int[] lhsVersions = {_majorVersion, _minorVersion, _buildVersion};
        final int[] rhsVersions = {rhs._majorVersion, rhs._minorVersion, rhs._buildVersion};

        for (int i = 0; i < lhsVersions.length; i++) {
            // Major decides first, then minor, then build; the first nonzero comparison is
            // returned.
            int diff = Tools.compare(lhsVersions[i], rhsVersions[i]);
            if (0 != diff)
                return diff;
        }
        return 0;
    }

    public int getBuildVersion() {
        return _buildVersion;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    public int getMinorVersion() {
        return _minorVersion;
    }

    public String getSerializedString() {
        // Placeholder components are written as -2147483648, which parseServerVersionSafe reads
        // back to the same value, so the string round-trips.
        return _majorVersion + "." + _minorVersion + "." + _buildVersion;
    }

    /**
     * Checks whether server version means that we are connecting to the Mibetro developer server
     */
    public boolean isDevSrv () {
        boolean devSrvWeb = _buildVersion == 0;
        // next check looks for 9.0.n00 servers e.g. "9.0.100","9.0.200"
        boolean devSrvService =  (_majorVersion == 9) && (_minorVersion == 0) && (_buildVersion % 100 == 0);
        return devSrvWeb || devSrvService;
    }

    public String toString() {
        return "ServerVersion{" +
                "_majorVersion=" + formatVersionComponent(_majorVersion) +
                ", _minorVersion=" + formatVersionComponent(_minorVersion) +
                ", _buildVersion=" + formatVersionComponent(_buildVersion) +
                '}';
    }
}
