/*
 * Answers whether the connected server supports a feature by checking its version against a fixed
 * minimum in the 9.x line. Each public check takes UserData or a ServerVersion and ends in
 * isServerAtLeast9x, which compares with the ServerVersion >= operator. Thresholds are
 * ServerVersion(9, minor, build), with service updates in steps of 100 builds, so 9.6 SU1 is (9,
 * 6, 100). A dev server that fails the plain comparison gets a second check against a threshold
 * rounded down to whole hundreds of builds.
 */
package com.mibetro.corrigonet.jcservice

import com.mibetro.common.jcservice.ServerVersion
import com.mibetro.customerportal.network.UserData

object ServerVersionHelper {
    private fun create914Version(buildVersion: Int) = create9xVersion(14, buildVersion)
    private fun create915Version(buildVersion: Int) = create9xVersion(15, buildVersion)

    private fun create91Version(buildVersion: Int) = create9xVersion(1, buildVersion)

    private fun create92Version(buildVersion: Int) = create9xVersion(2, buildVersion)

    private fun create93Version(buildVersion: Int) = create9xVersion(3, buildVersion)

    private fun create94Version(buildVersion: Int) = create9xVersion(4, buildVersion)

    private fun create95Version(buildVersion: Int) = create9xVersion(5, buildVersion)

    private fun create96Version(buildVersion: Int) = create9xVersion(6, buildVersion)

    private fun create97Version(buildVersion: Int) = create9xVersion(7, buildVersion)

    /**
     * Every threshold shares major version 9. For example, create914Version(0) gives
     * ServerVersion(9, 14, 0), so 914 and 915 mean minor versions 14 and 15.
     */
    private fun create9xVersion(minorVersion: Int, buildVersion: Int) =
        ServerVersion(SERVER_MAJOR_VERSION_9x, minorVersion, buildVersion)

    private val SERVER_VERSION_91_SU3 = create91Version(400)
    private val SERVER_VERSION_92 = create92Version(0)
    private val SERVER_VERSION_92_SU1 = create92Version(100)
    private val SERVER_VERSION_92_SU2 = create92Version(200)
    @JvmField
    val SERVER_VERSION_93 = create93Version(0)
    @JvmField
    val SERVER_VERSION_94_SU1 = create94Version(100)
    val SERVER_VERSION_95 = create95Version(0)
    val SERVER_VERSION_95_SU1 = create95Version(100)
    val SERVER_VERSION_96 = create96Version(0)
    val SERVER_VERSION_96_SU1 = create96Version(100)
    val SERVER_VERSION_96_SU2 = create96Version(200)
    val SERVER_VERSION_97_SU1 = create97Version(100)
    val SERVER_VERSION_914 = create914Version(0)
    val SERVER_VERSION_915 = create915Version(0)

    /**
     * Like every check whose threshold has a minor version above 2, this throws
     * IllegalArgumentException instead of returning false when a dev server is below the
     * threshold.
     */
    @JvmStatic
    fun isConfirmLocationSupported(userData: UserData): Boolean {
        return isServerAtLeast96SU1(userData)
    }

    @JvmStatic
    fun isCustomLinksSupported(userData: UserData): Boolean {
        return isServerAtLeast92(userData)
    }

    @JvmStatic
    fun isCustomerNotesSupported(userData: UserData): Boolean {
        return isServerAtLeast92SU2(userData)
    }

    @JvmStatic
    fun isDocumentsSupported(userData: UserData): Boolean {
        return isServerAtLeast92(userData)
    }

    @JvmStatic
    fun isFilterByReactiveSupported(userData: UserData): Boolean {
        return isServerAtLeast96SU2(userData)
    }

    @JvmStatic
    fun isIntelCompanyOnLoginSupported(userData: UserData): Boolean {
        return isServerAtLeast95(userData)
    }

    @JvmStatic
    fun isInvoicesSupported(userData: UserData): Boolean {
        return isServerAtLeast92(userData)
    }

    @JvmStatic
    fun isIssueSearchSupported(userData: UserData): Boolean {
        return isServerAtLeast96SU2(userData)
    }

    @JvmStatic
    fun isNeedAttentionWOsCountSupported(userData: UserData): Boolean {
        return isServerAtLeast95SU1(userData)
    }

    /**
     * The threshold is (9, 2, 100). A dev server below it is checked again against the same value
     * and gets false rather than an exception.
     */
    @JvmStatic
    fun isNewApiSupported(userData: UserData): Boolean {
        return isServerAtLeast92SU1(userData)
    }

    /**
     * Unlike the UserData overload, this compares directly with >=, so a dev server gets no
     * rounded second check and never throws.
     */
    @JvmStatic
    fun isNewApiSupported(serverVersion: ServerVersion): Boolean {
        return serverVersion >= SERVER_VERSION_92_SU1
    }

    @JvmStatic
    fun isNteAutoOptimizationSupported(userData: UserData): Boolean {
        return isServerAtLeast96SU1(userData)
    }

    @JvmStatic
    fun isSecureDownloadSupported(userData: UserData): Boolean {
        return isServerAtLeast915(userData)
    }

    /**
     * Plain >= with no dev-server handling; it is true from 9.1 build 400 upward.
     */
    @JvmStatic
    fun isServer9x(serverVersion: ServerVersion): Boolean {
        return serverVersion >= SERVER_VERSION_91_SU3
    }

    private fun isServerAtLeast914(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_914)
    }

    private fun isServerAtLeast915(serverVersion: ServerVersion): Boolean {
        return isServerAtLeast9x(serverVersion, SERVER_VERSION_915)
    }

    private fun isServerAtLeast915(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_915)
    }

    private fun isServerAtLeast92(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_92)
    }

    private fun isServerAtLeast92SU1(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_92_SU1)
    }

    private fun isServerAtLeast92SU2(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_92_SU2)
    }

    private fun isServerAtLeast95(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_95)
    }

    private fun isServerAtLeast95SU1(serverVersion: ServerVersion): Boolean {
        return isServerAtLeast9x(serverVersion, SERVER_VERSION_95_SU1)
    }

    private fun isServerAtLeast95SU1(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_95_SU1)
    }

    private fun isServerAtLeast96(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_96)
    }

    private fun isServerAtLeast96SU1(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_96_SU1)
    }

    private fun isServerAtLeast96SU2(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_96_SU2)
    }

    private fun isServerAtLeast97SU1(userData: UserData): Boolean {
        return isServerAtLeast9x(userData, SERVER_VERSION_97_SU1)
    }

    /**
     * Returns the plain comparison unless the server is a dev server that fails it. In that case,
     * a threshold with a minor version above 2 raises IllegalArgumentException. Otherwise, integer
     * division cuts the threshold's build to whole hundreds: (9, 2, 250) becomes (9, 2, 200), so a
     * dev server at (9, 2, 230) passes. Every constant here already has a build that is a multiple
     * of 100, so rounding keeps it unchanged and the second check repeats the first.
     */
    private fun isServerAtLeast9x(
        serverVersion: ServerVersion,
        minRequiredVersion: ServerVersion
    ) : Boolean {
        val comparison = serverVersion >= minRequiredVersion
        if(!comparison && serverVersion.isDevSrv) {
            if (minRequiredVersion.minorVersion > 2) {
                throw IllegalArgumentException("minRequiredVersion '$minRequiredVersion' is not a 9.0, 9.1, or 9.2 server version")
            }
            // Dev servers are compared against the required version rounded down to its service update
            val roundedVersion = ServerVersion(minRequiredVersion.majorVersion, minRequiredVersion.minorVersion, 100 * (minRequiredVersion.buildVersion / 100))
            return serverVersion >= roundedVersion
        }
        return comparison
    }
    
    /**
     * A public entry that reads userData.serverVersion and applies the same dev-server handling,
     * for thresholds that no named check covers.
     */
    @JvmStatic
    fun isServerAtLeast9x(userData: UserData, minRequiredVersion: ServerVersion): Boolean {
        return isServerAtLeast9x(userData.serverVersion, minRequiredVersion)
    }
    
    /**
     * Needs 9.15. The UserData overload below delegates here, so both share the same dev-server
     * handling.
     */
    @JvmStatic
    fun isServerSideLegalAgreementSupported(serverVersion: ServerVersion): Boolean {
        return isServerAtLeast915(serverVersion)
    }

    @JvmStatic
    fun isServerSideLegalAgreementSupported(userData: UserData): Boolean {
        return isServerSideLegalAgreementSupported(userData.serverVersion)
    }

    /**
     * Takes a ServerVersion directly, so no UserData is needed; it applies the 9.5 SU1 threshold
     * with dev-server handling.
     */
    @JvmStatic
    fun isSsoLoginSupported(serverVersion: ServerVersion): Boolean {
        return isServerAtLeast95SU1(serverVersion)
    }

    @JvmStatic
    fun isTasksPagingSupported(userData: UserData): Boolean {
        return isServerAtLeast96(userData)
    }

    @JvmStatic
    fun isWoKeyRequiredInLinks(userData: UserData): Boolean {
        return isServerAtLeast97SU1(userData)
    }

    @JvmStatic
    fun isWoListRunFlagNotifiedFlagSupported(userData: UserData): Boolean {
        return isServerAtLeast96SU1(userData)
    }

    @JvmStatic
    fun isWorkZoneBlackoutDateRangesAvailable(userData: UserData): Boolean {
        return isServerAtLeast914(userData)
    }

    /**
     * A const val is inlined at compile time, so the constants above get 9 even though this is
     * declared last. A plain val here would still read 0 while they are being initialized.
     */
    private const val SERVER_MAJOR_VERSION_9x = 9
}
