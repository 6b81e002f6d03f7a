/*
 * Detects whether the app runs on an Android emulator by checking build properties, input device
 * and sensor names, marker files, installed packages, and Wi-Fi and network state against
 * per-emulator signatures. Each check method builds one Emulator and adds a hit for every matching
 * signal, appending the reason to its cause. The rate is the hit count times a fixed weight.
 * checkEmulator runs every check, sorts the ten named candidates by rate and returns the top one
 * if it scored; otherwise it falls back to the better of the unknown-signature and network checks,
 * or null. getDeviceListing only builds a text dump of the same sources plus storage paths,
 * features, environment and system properties.
 */
package com.galvivo.base

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.FeatureInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import androidx.core.content.ContextCompat
import com.galvivo.core.Logger
import java.io.File
import java.lang.reflect.Method
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * Scores known emulator signatures and reports the most likely emulator.
 */
class EmulatorDetector(private val _activity: Activity) {

    /**
     * Candidate labels passed into Emulator; each becomes both the emulatorName and the first line
     * of cause for its check.
     */
    companion object {
        private const val TAG = "EmulatorDetector"
        val genymotion = "Genymotion"
        val blueStacks = "BlueStacks"
        val andy = "Andy"
        val nox = "Nox"
        val mEmu = "MEmu"
        val koPlayer = "KoPlayer"
        val LDPlayer = "LDPlayer"
        val muMu = "MuMu"
        val Default = "DefaultAndroid"
        val gpg = "GPGEmulator"
        val unknown = "Unknown"
        /**
         * Label for the network-shape check, which checkEmulator keeps with unknown in the
         * fallback group rather than among the named candidates.
         */
        val network = "IrregularNetwork"
    }

    /**
     * Set once in init; stays null if both the named lookup and the anonymous fallback throw.
     */
    private var _logger: java.util.logging.Logger? = null

    init {
        try {
            // A null resource bundle name asks for a logger without localization.
            _logger = java.util.logging.Logger.getLogger(TAG, null)
        } catch (e: Exception) {
            try { _logger = java.util.logging.Logger.getAnonymousLogger() }
            catch (e: Exception) {}
        }
    }

    /**
     * Score holder for one candidate. Weight 5 with 3 hits gives 15, while a single GPG hit at
     * weight 50 already gives 50.
     */
    inner class Emulator(private val iWeight: Int, name: String) : Comparable<Any> {
        private var iRate = 0
        var cause: String = ""
        var emulatorName: String = name

        init {
            // cause starts with the candidate name, and increaseRate appends one line per hit, so
            // it reads as the name followed by every matched reason.
            cause += name
        }

        // Higher rate sorts first
        override fun compareTo(other: Any): Int {
            // The ordering is reversed so that sort() places the highest rate at index 0;
            // comparing with anything other than an Emulator reports equality.
            return if (other is Emulator) {
                when(getRate() < other.getRate()) {
                    true -> 1
                    else -> -1
                }
            } else 0
        }

        /**
         * Computed on every read, so hits added later, such as the posted renderer check in
         * checkBlueStacks, show up the next time the rate is read.
         */
        fun getRate() : Int { return iRate * iWeight }
        /**
         * Every call counts as one hit whatever the cause text is, so repeated causes each add a
         * hit.
         */
        fun increaseRate(cause: String) {
            iRate++
            this.cause += "\n" + cause
        }
    }

    /**
     * Returns true only when the path exists. Any Throwable from the existence check, such as a
     * security exception, is passed to Logger.w and the path is treated as absent.
     */
    private fun FileExist(filepath: String) : Boolean {
        try {
            if (File(filepath).exists()) {
                return true
            }
        }
        catch (e: Throwable) {
            Logger.w("[$TAG] FileExist()\n" + "e: " + e.message)
        }
        return false
    }

    /**
     * Reads a hidden platform property by reflection on android.os.SystemProperties.get(String).
     * Passing the class as the receiver is harmless because reflection ignores it for a static
     * method. Lookup failures propagate to the caller as reflection exceptions.
     */
    private fun getSystemProperty(name: String): String {
        val c = Class.forName("android.os.SystemProperties")
        val get: Method = c.getMethod("get", String::class.java)
        return get.invoke(c, name) as String
    }

    /**
     * getPackageInfo throws when the package is not found, and runCatching turns any throw into
     * false, so true means the package manager returned info for that name.
     */
    private fun isAppInstalled(packageName: String) : Boolean {
        return runCatching {
            val mgr: PackageManager = _activity.packageManager
            // API 33 and up use the PackageInfoFlags overload; older releases take the plain int
            // flags form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mgr.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                mgr.getPackageInfo(packageName, 0)
            }
        }.isSuccess
    }

    protected fun checkAndyEmulator() : Emulator {
        // Weight 5 with up to seven hits (six build fields and one init script), so at most 35.
        val rs = Emulator(5, andy)

        var prop = Build.PRODUCT
        if (prop.contains("Andy")) {
            rs.increaseRate("Build.PRODUCT = $prop")
        }

        prop = Build.MANUFACTURER
        if (prop.contains("Andy")) {
            rs.increaseRate("Build.MANUFACTURER = $prop")
        }

        prop = Build.BRAND
        if (prop.contains("Andy")) {
            rs.increaseRate("Build.BRAND = $prop")
        }

        // DEVICE and MODEL must equal the name exactly, while the other fields only need to
        // contain it; every match is case-sensitive.
        prop = Build.DEVICE
        if (prop == "Andy") {
            rs.increaseRate("Build.DEVICE = $prop")
        }

        prop = Build.MODEL
        if (prop == "Andy") {
            rs.increaseRate("Build.MODEL = $prop")
        }

        prop = Build.FINGERPRINT
        if (prop.contains("Andy")) {
            rs.increaseRate("Build.FINGERPRINT = $prop")
        }

        if (FileExist("/init.andy.rc")) {
            rs.increaseRate("/init.andy.rc is Exist")
        }

        return rs
    }

    protected fun checkBlueStacks() : Emulator {
        // Weight 10, so one BlueStacks hit equals two hits in any weight-5 check.
        val rs = Emulator(10, blueStacks)

        val mainHandler = Handler(Looper.getMainLooper())
        // The renderer query runs on the main looper. Its hit lands on rs only when that message
        // runs, which is after this method and checkEmulator return if they were called on the
        // main thread. A null renderer string is skipped by the ?.let.
        mainHandler.post {
            try {
                val ret = GLES20.glGetString(GLES20.GL_RENDERER)
                ret?.let {
                    if (it.contains("Bluestacks")) {
                        rs.increaseRate("GLES20.GL_RENDERER = $it")
                    }
                }
            }
            catch (e: Throwable) {
                // Failures inside the posted runnable are caught there, so they never propagate to
                // the main looper.
                Logger.w("[$TAG] checkBlueStacks()\n" + "e: " + e.message)
            }
        }

        // check bluestacks installed path
        try {
            // Looks for a windows/BstSharedFolder directory under the external storage root; any
            // exception while building or checking the path skips this signal.
            val path = Environment.getExternalStorageDirectory().toString() +
                    File.separatorChar + "windows" + File.separatorChar + "BstSharedFolder"
            if (File(path).exists()) {
                rs.increaseRate("Environment.getExternalStorageDirectory() has \"windows/BstShredFolder\"")
            }
        } catch (e: Exception) {
            Logger.w("[$TAG] checkBlueStacks()\n" + "e: " + e.message)
        }

        // InputDevice
        for (deviceID in InputDevice.getDeviceIds()) {
            // getDevice can return null for an id that has gone since getDeviceIds was read, so
            // each id is guarded; every matching device adds its own hit.
            InputDevice.getDevice(deviceID)?.let {
                if (it.name.contains("BlueStacks")) {
                    rs.increaseRate("InputDevice contain ${it.name}")
                }
            }
        }

        // Counts once, and only when either gg.now package is installed together with the launcher
        // package.
        if ((isAppInstalled("gg.now.accounts") || isAppInstalled("gg.now.billing.service2")) &&
            isAppInstalled("com.uncube.launcher3")) {
            rs.increaseRate("App Install Package ('gg.now.accounts' or 'gg.now.billing.service2') and 'com.uncube.launcher3'")
        }

        // Reads Wi-Fi only with ACCESS_WIFI_STATE granted, and only below API 31. The SSID is
        // lowercased with the root locale before matching.
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) ==
            PackageManager.PERMISSION_GRANTED) {
            val wifiManager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val connectionInfo = wifiManager.connectionInfo
                if (connectionInfo.ssid.lowercase(Locale.ROOT).contains("bluestacks")) {
                    rs.increaseRate("wifi SSID is ${blueStacks}")
                }
            }
        }

        return rs
    }

    protected fun checkDefaultAndroidEmulator() : Emulator {
        // Stock SDK emulator signatures at weight 5. Some conditions add two hits at once.
        val rs = Emulator(5, Default)

        var prop = Build.PRODUCT
        if (prop.contains("sdk")) {
            rs.increaseRate("Build.PRODUCT = $prop")
        }

        prop = Build.BRAND
        // BRAND and DEVICE must both start with generic; when they do, two hits are added, one per
        // field.
        if (prop.startsWith("generic")) {
            val prop2 = Build.DEVICE
            if (prop2.startsWith("generic")) {
                rs.increaseRate("Build.BRAND = $prop")
                rs.increaseRate("Build.DEVICE = $prop2")
            }
        }

        prop = Build.MODEL
        // Exact matches against known SDK model names, or any model containing Emulator, add one
        // hit.
        if (prop == "sdk" ||
            prop == "google_sdk" ||
            prop == "Android SDK built for x86_64" ||
            prop == "Android SDK built for x86" ||
            prop.contains("Emulator")
        ) {
            rs.increaseRate("Build.MODEL = $prop")
        }

        // sdk_gphone64_x86_64
        if (Build.MODEL == "sdk_gphone64_x86_64" &&
            Build.PRODUCT == "sdk_gphone64_x86_64") {
            // Both fields must equal sdk_gphone64_x86_64. With the PRODUCT-contains-sdk check
            // above, such an image totals three hits, a rate of 15.
            rs.increaseRate("Build.MODEL = ${Build.MODEL}")
            rs.increaseRate("Build.PRODUCT = ${Build.PRODUCT}")
        }

        // emu64x
        prop = Build.DEVICE
        if (prop == "emu64x") {
            rs.increaseRate("Build.DEVICE = $prop")
        }

        prop = Build.BOARD
        if (prop == "goldfish_x86_64") {
            rs.increaseRate("Build.BOARD = $prop")
        }

        return rs
    }

    /**
     * All twelve checks run before any ranking, including the package, sensor and Wi-Fi lookups,
     * so the cost is the sum of all of them.
     */
    fun checkEmulator() : Emulator? {
        val genymotion = checkGenymotion()
        val bluestacks = checkBlueStacks()
        val andy = checkAndyEmulator()
        val nox = checkNoxEmulator()
        val mem = checkMemuEmulator()
        val koplayer = checkKoPlayerEmulator()
        val ldPlayer = checkLDPlayerEmulator()
        val mumu = checkMuMuEmulator()
        val normalDetect = checkDefaultAndroidEmulator()
        val gpgEmulator = checkGPGEmulator()
        val ir = checkIrreguarNetwork()
        val unknown = checkUnknownEmulator()
        // lv1 holds the ten named candidates; unknown and network are kept apart so they are
        // chosen only when no named candidate scored.
        val lv1 = mutableListOf<Emulator>(genymotion, bluestacks, andy, nox, mem,
            koplayer, ldPlayer, mumu, normalDetect, gpgEmulator)
        lv1.sort()
        val lv2 = mutableListOf<Emulator>(unknown, ir)
        lv2.sort()

        // A named candidate wins whenever its rate is positive, even if a fallback scored higher.
        // For example, Nox at 5 beats unknown at 6. Null means nothing matched anywhere.
        return when (lv1[0].getRate() > 0) {
            true -> lv1[0]
            else -> when (lv2[0].getRate() > 0) {
                true -> lv2[0]
                else -> null
            }
        }
    }

    protected fun checkGPGEmulator() : Emulator {
        // Weight 50, so one GPG hit equals five BlueStacks hits or ten hits in a weight-5 check.
        val rs = Emulator(50, gpg)

        // A true result from Android.isGPGEmulator adds one hit; the cause text names the
        // HPE_EXPERIENCE feature.
        if (Android.isGPGEmulator()) {
            rs.increaseRate("Has System Feature com.google.android.play.feature.HPE_EXPERIENCE")
        }

        val prop = Build.MODEL
        // Case-sensitive substring match on HPE in the model name.
        if (prop.contains("HPE")) {
            rs.increaseRate("Build.MODEL = $prop")
        }

        return rs
    }

    protected fun checkGenymotion() : Emulator {
        // Genymotion signals at weight 5: build fields, input devices, sensors and two init
        // scripts.
        val rs = Emulator(5, genymotion)

        var prop = Build.PRODUCT
        // PRODUCT and DEVICE must equal vbox86p exactly and HARDWARE vbox86, while FINGERPRINT
        // only needs to contain vbox86p.
        if (prop == "vbox86p") {
            rs.increaseRate("Build.PRODUCT = $prop")
        }

        prop = Build.MANUFACTURER
        if (prop.contains("Genymotion") ||
            prop.contains("Genymobile")
        ) {
            rs.increaseRate("Build.MANUFACTURER = $prop")
        }

        prop = Build.DEVICE
        if (prop == "vbox86p") {
            rs.increaseRate("Build.DEVICE = $prop")
        }

        prop = Build.HARDWARE
        if (prop == "vbox86") {
            rs.increaseRate("Build.HARDWARE = $prop")
        }

         prop = Build.FINGERPRINT
        if (prop.contains("vbox86p")) {
            rs.increaseRate("Build.FINGERPRINT = $prop")
        }

        // InputDevice
        for (deviceID in InputDevice.getDeviceIds()) {
            InputDevice.getDevice(deviceID)?.let {
                if (it.name.contains("Genymotion")) {
                    rs.increaseRate("InputDevice contain ${it.name}")
                }
            }
        }

        // sensor manager
        val sm = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Each sensor whose name contains Genymotion adds a separate hit, so several such sensors
        // can outscore the build checks.
        for (sensor in sm.getSensorList(Sensor.TYPE_ALL)) {
            sensor?.let {
                if (it.name.contains("Genymotion")) {
                    rs.increaseRate("Sensor contain ${it.name}")
                }
            }
        }

        // The two init scripts are checked independently, so an image with both gets two hits.
        if (FileExist("/init.vbox86.rc")) {
            rs.increaseRate("/init.vbox86.rc is Exist")
        }
        // /init.vbox86p.rc
        if (FileExist("/init.vbox86p.rc")) {
            rs.increaseRate("/init.vbox86p.rc is Exist")
        }

        return rs
    }

    protected fun checkIrreguarNetwork() : Emulator {
        // Weight 3 with at most one hit, so this rate is either 0 or 3.
        val rs = Emulator(3, network)

        var bEthernetAdapter = false
        var bConnectWifi = false

        // NetworkInterface.getNetworkInterfaces()
        try {
            // Any interface whose name starts with eth sets the flag; wlan names match the second
            // branch but change nothing. A null enumeration or a socket error throws and is caught
            // below, leaving the flag false.
            for (intf in Collections.list<NetworkInterface>(NetworkInterface.getNetworkInterfaces())) {
                if (intf.name.startsWith("eth")) {
                    // ethernet adapter for networking
                    bEthernetAdapter = true
                }
                else if (intf.name.startsWith("wlan")) {
                    // WLAN adapter for networking
                }
            }
        }
        catch (e: Exception) {
            Logger.w("[$TAG] checkIrreguarNetwork()\n" + "e: " + e.message)
        }

        // ConnectivityManager
        if (ContextCompat.checkSelfPermission(_activity, Manifest.permission.ACCESS_NETWORK_STATE) ==
            PackageManager.PERMISSION_GRANTED) {
            // The active connection is read only when ACCESS_NETWORK_STATE is granted; otherwise
            // bConnectWifi stays false and the check cannot hit.
            val cm = ContextCompat.getSystemService(_activity, ConnectivityManager::class.java)
            cm?.let {
                // From API 23 only the active network is inspected, and its Wi-Fi transport is
                // what feeds bConnectWifi.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    it.activeNetwork?.run {
                        val caps = it.getNetworkCapabilities(this)
                        caps?.let {
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            bConnectWifi = bConnectWifi or caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        }
                    }
                }
                else {
                    // Before API 23 every network info entry is scanned; a Wi-Fi entry counts if
                    // it is connected or connecting.
                    var bWifi = false
                    var bEthernet = false
                    for (netInfo in it.allNetworkInfo) {
                        when (netInfo.type) {
                            ConnectivityManager.TYPE_WIFI -> {
                                if (netInfo.isConnectedOrConnecting) {
                                    bWifi = true
                                }
                            }

                            ConnectivityManager.TYPE_ETHERNET -> {
                                if (netInfo.isConnectedOrConnecting) {
                                    bEthernet = true
                                }
                            }
                        }
                    }
                    // Only the Wi-Fi result is carried out of the pre-API-23 scan into the final
                    // decision.
                    bConnectWifi = bConnectWifi or bWifi
                }
            }
        }
        // One hit when an eth interface exists while Wi-Fi carries the connection. For example,
        // eth0 listed with the active network on Wi-Fi gives a rate of 3.
        if (bEthernetAdapter && bConnectWifi) {
            rs.increaseRate("Connect WIFI on Ethernet Adapter")
        }

        return rs
    }

    protected fun checkKoPlayerEmulator() : Emulator {
        // KoPlayer signals at weight 5: bootloader, hardware, input devices, sensors, marker files
        // and a launcher package.
        val rs = Emulator(5, koPlayer)

        // Build.BOOTLOADER
        val prop = Build.BOOTLOADER
        // The two literals join into one substring; a bootloader containing it adds a hit.
        if (prop.contains("H" + "dragon")) {
            rs.increaseRate("Build.BOOTLOADER = $prop")
        }

        // Build.HARDWARE
        val prop2 = Build.HARDWARE
        if (prop2.contains("androidVM_x86")) {
            rs.increaseRate("Build.HARDWARE = $prop2")
        }

        // InputDevice
        for (deviceID in InputDevice.getDeviceIds()) {
            InputDevice.getDevice(deviceID)?.let {
                // Names are uppercased before matching, so TTVM matches in any case; uppercase()
                // uses the root locale.
                if (it.name.uppercase().contains("TTVM")) {
                    rs.increaseRate("InputDevice contain ${it.name}")
                }
            }
        }

        // sensor
        val sm = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        for (sensor in sm.getSensorList(Sensor.TYPE_ALL)) {
            sensor?.let {
                if (it.name.contains("TiantianVM")) {
                    rs.increaseRate("Sensor contain ${it.name}")
                }
            }
        }

        // file exist
        val files = arrayOf<String>(
            "/ueventd.ttVM_x86.rc",
            "/init.ttVM_x86.rc",
            "fstab.ttVM_x86",
            "/ueventd.androidVM_x86.rc",
            "/init.androidVM_x86.rc"
        )
        // Every existing file adds its own hit rather than stopping at the first, so three present
        // files add 15.
        for (file in files) {
            if (FileExist(file)) {
                rs.increaseRate("$file is Exist")
                // no break;
            }
        }

        // package
        if (isAppInstalled("com.koplay.launcher")) {
            // The launcher package adds one more hit on top of any file hits.
            rs.increaseRate("App Install Package 'com.koplay.launcher'")
        }

        return rs
    }

    /**
     * LDPlayer
     */
    protected fun checkLDPlayerEmulator() : Emulator {
        // LDPlayer scores only from the fingerprint and the device field.
        val rs = Emulator(5, LDPlayer)

        // fingerprint
        val prop = Build.FINGERPRINT
        // An android_x86_64 fingerprint counts only when DEVICE is exactly aosp, and then adds two
        // hits.
        if (prop.contains("android_x86_64")) {
            val prop2 = Build.DEVICE
            if (prop2 == "aosp") {
                rs.increaseRate("Build.FINGERPRINT = $prop")
                rs.increaseRate("Build.DEVICE = $prop2")
            }
        }

        // Independent of the block above, so a fingerprint holding both substrings with DEVICE
        // aosp reaches three hits, a rate of 15.
        if (prop.contains("aosp_marlin")) {
            rs.increaseRate("Build.FINGERPRINT = $prop")
        }

        return rs
    }

    protected fun checkMemuEmulator() : Emulator {
        // MEmu signals at weight 5: bootloader, input device names and launcher packages.
        val rs = Emulator(5, mEmu)

        // Build.BOOTLOADER
        val prop = Build.BOOTLOADER
        if (prop.contains("uboot")) {
            rs.increaseRate("Build.BOOTLOADER = $prop")
        }

        // InputDevice
        for (deviceID in InputDevice.getDeviceIds()) {
            InputDevice.getDevice(deviceID)?.let {
                // Uppercasing makes the MEMU match case-insensitive.
                if (it.name.uppercase().contains("MEMU")) {
                    rs.increaseRate("InputDevice contain ${it.name}")
                }
            }
        }

        // Install Package
        if (isAppInstalled("com.microvirt.launcher") || isAppInstalled("com.microvirt.launcher2")) {
            // Either launcher adds one hit; the second lookup is skipped once the first package is
            // found.
            rs.increaseRate("App Install Package 'com.microvirt.launcher'")
        }

        return rs
    }

    protected fun checkMuMuEmulator() : Emulator {
        // Relies only on packages, so the MuMu rate is either 0 or 5.
        val rs = Emulator(5, muMu)

        // Package
        if (isAppInstalled("com.mumu.launcher") || isAppInstalled("com.mumu.store")) {
            rs.increaseRate("App Install Package 'com.mumu.launcher' or 'com.mumu.store'")
        }

        return rs
    }

    protected fun checkNoxEmulator() : Emulator {
        // Nox signals at weight 5: input devices, an init script, the SSID compared with the
        // Android ID, and a launcher package.
        val rs = Emulator(5, nox)

        // InputDevice
        for (deviceID in InputDevice.getDeviceIds()) {
            InputDevice.getDevice(deviceID)?.let {
                if (it.name.uppercase().contains("NOX")) {
                    rs.increaseRate("InputDevice contain ${it.name}")
                }
            }
        }

        // file
        if (FileExist("/init.nox.rc")) {
            rs.increaseRate("/init.nox.rc is Exist")
        }

        // check ANDROID_ID contain Wifi ssid
        val AndroidID = Android.internalGetAndroidId()
        // Skipped when Android.internalGetAndroidId yields null. Otherwise the value is searched
        // for as a substring of the current SSID, under the same permission and API 31 limits as
        // the BlueStacks SSID check.
        AndroidID?.let {
            if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) ==
                PackageManager.PERMISSION_GRANTED) {
                val wmanager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wmanager.isWifiEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    val wifiInfo = wmanager.connectionInfo
                    val ssid = wifiInfo.getSSID()
                    if (ssid.contains(it)) {
                        rs.increaseRate("wifi SSID contain ANDROID_ID")
                    }
                }
            }
        }

        if (isAppInstalled("com.vphone.launcher")) {
            // The cause text for this hit is just the package name.
            rs.increaseRate("com.vphone.launcher")
        }

        return rs
    }

    protected fun checkUnknownEmulator() : Emulator {
        // Weight 1 keeps broad signals, such as test-keys or generic in the fingerprint, low.
        // checkEmulator consults this result only when no named candidate scored.
        val rs = Emulator(1, unknown)

        // Build.PRODUCT
        val prop = Build.PRODUCT
        // A product containing ttVM_Hdragon or Droid4X adds a hit.
        if (prop.contains("ttVM_" +
                    "Hdragon") ||
            prop.contains(
                "Droid4X"
            )) {
            rs.increaseRate("Build.PRODUCT = $prop")
        }

        // Build.MANUFACTURER
        val prop2 = Build.MANUFACTURER
        // Substring match, so any manufacturer text containing unknown counts.
        if (prop2.contains("unknown") || prop2.contains("TiantianVM")) {
            rs.increaseRate("Build.MANUFACTURER = $prop2")
        }

        // Build.BRAND
        val prop3 = Build.BRAND
        // Exact match only; a brand such as generic_arm64 does not count here.
        if (prop3 == "generic" || prop3 == "generic_x86") {
            rs.increaseRate("Build.BRAND = $prop3")
        }

        // Build.DEVICE
        val prop4 = Build.DEVICE
        if (prop4 == "Droid4X" || prop4 == "ttVM_Hdragon") {
            rs.increaseRate("Build.DEVICE = $prop4")
        }

        // Build.MODEL
        val prop5 = Build.MODEL
        if (prop5 == "Droid4X" || prop5 == "TiantianVM") {
            rs.increaseRate("Build.MODEL = $prop5")
        }

        // Build.HARDWARE
        val prop6 = Build.HARDWARE
        // HARDWARE must equal goldfish exactly, but only needs to contain ttVM_x86.
        if (prop6 == "goldfish" || prop6.contains("ttVM_x86")) {
            rs.increaseRate("Build.HARDWARE = $prop6")
        }

        // Build.FINGERPRINT
        val prop7 = Build.FINGERPRINT
        // One hit for the fingerprint however many of the three substrings it holds.
        if (prop7.contains("ttVM_" + "Hdragon") ||
            prop7.contains("generic") ||
            prop7.contains(
                "test-keys"
            )) {
            rs.increaseRate("Build.FINGERPRINT = $prop7")
        }

        try {
            val builder = System.getProperty("os.version")
            builder?.let {
                if (it.contains("")) {
                }
            }
        }
        catch (e: Exception) {
            Logger.w("[$TAG] checkUnknownEmulator()\n" + "e: " + e.message)
        }

        val files = arrayOf<String>(
            "/ueventd.android_x86_64.rc",
            "/init.android_x86_64.rc"
        )
        // Both x86_64 init files can each add a hit.
        for (file in files) {
            if (FileExist(file)) {
                rs.increaseRate("$file is Exist")
                // no break;
            }
        }

        // x86 architecture reported together with a Samsung device
        try {
            // A hit when os.arch reports x86 or i686 on a device that presents itself as Samsung
            // by an SM- model prefix, brand or manufacturer. A null os.arch throws on contains and
            // is caught below.
            val architecture = System.getProperty("os.arch")
            if (architecture.contains("x86") || architecture.contains("i686")) {
                if (Build.MODEL.startsWith("SM-") || Build.BRAND.lowercase(Locale.ROOT)
                        .contains("samsung") || Build.MANUFACTURER.lowercase(Locale.ROOT).contains("samsung")) {
                    rs.increaseRate("Architecture and manufacturer do not match")
                }
            }
        }
        catch (e: Exception) {
            Logger.w("[$TAG] checkUnknownEmulator() check os \n" + "e: " + e.message)
        }

        return rs
    }

    /**
     * Listing for device information
     * @return Device information
     */
    fun getDeviceListing() : String {
        // Diagnostic text only; nothing collected here feeds the scoring in checkEmulator.
        var listing = ""

        listing += "\n BuildInfo\n"
        listing += "\n  Build.PRODUCT: ${Build.PRODUCT}"
        listing += "\n  Build.MANUFACTURER: ${Build.MANUFACTURER}"
        listing += "\n  Build.BRAND: ${Build.BRAND}"
        listing += "\n  Build.DEVICE: ${Build.DEVICE}"
        listing += "\n  Build.MODEL: ${Build.MODEL}"
        listing += "\n  Build.HARDWARE: ${Build.HARDWARE}"
        listing += "\n  Build.FINGERPRINT: ${Build.FINGERPRINT}"

        // InputDevice
        listing += "\n InputDevice Lists\n"
        for (deviceID in InputDevice.getDeviceIds()) {
            InputDevice.getDevice(deviceID)?.let {
                listing += "\n  InputDevice name [${it.name}]\n"
            }
        }

        // sensor manager
        val sm = _activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        listing += "\n SensorDevice Lists\n"
        for (sensor in sm.getSensorList(Sensor.TYPE_ALL)) {
            listing += "\n  SensorDevice name [${sensor.name}]"
        }

        listing += "\n Network WIFI Info\n"
        // android.Manifest.permission.ACCESS_WIFI_STATE permission
        if (_activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            // SSID and BSSID are added only when Wi-Fi is in the enabled state and the API level
            // is below 31; otherwise only the permission line appears.
            listing += "\n  ACCESS_WIFI_STATE : PERMISSION_GRANTED"
            val wifiManager = _activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val connectionInfo = wifiManager.connectionInfo
                listing += "\n  SSID : ${connectionInfo.ssid}"
                listing += "\n  BSSID : ${connectionInfo.bssid}"
            }

        } else {
            listing += "\n  ACCESS_WIFI_STATE : PERMISSION_DENIED"
        }

        // RootFile Lists
        listing += "\n RootFile Lists\n"
        try {
            // getRootDirectory is the system partition root. The filesystem root is listed as well
            // when its path differs. A null listing throws, and the catch ends this section early.
            val root = Environment.getRootDirectory()
            for (file in root.list()) {
                listing += "  ${root.path}/$file\n"
            }

            if (root.path != "/") {
                val realRoot = File("/")
                for (file in realRoot.list()) {
                    listing += "  ${realRoot.path}$file\n"
                }
            }
        }
        catch (e: Throwable) {
            Logger.w("[$TAG] FileExist()\n" + "e: " + e.message)
        }

        listing += "\n Context Path Lists\n"
        listing += "\n  Context.getFilesDir() : ${_activity.getFilesDir()}"
        // getDataDir is reported only above API 24.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            listing += "\n  Context.getDataDir() : ${_activity.getDataDir()}"
        }
        listing += "\n  Context.getCacheDir() : ${_activity.getCacheDir()}"
        // Each external media directory gets its own line.
        _activity.getExternalMediaDirs().run {
            for (dir in this) {
                listing += "\n  Context.getExternalMediaDirs() : $dir"
            }
        }

        listing += "\n  Context.getExternalCacheDir()  : ${_activity.getExternalCacheDir()}"
        listing += "\n  Context.getExternalFilesDir(null) : ${_activity.getExternalFilesDir(null)}"
        listing += "\n  Context.getExternalFilesDir(DIRECTORY_PICTURES) : ${_activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)}"
        listing += "\n  Context.getExternalFilesDir(DIRECTORY_DCIM) : ${_activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)}"

        listing += "\n Environment Path Lists\n"
        // android.Manifest.permission.READ_EXTERNAL_STORAGE permission
        val havePermission = _activity.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        // One permission result drives both the status line and the gate on the Environment path
        // section below.
        if (havePermission) {
            listing += "\n  READ_EXTERNAL_STORAGE : PERMISSION_GRANTED"
        } else {
            listing += "\n  READ_EXTERNAL_STORAGE : PERMISSION_DEINED"
        }
        if (havePermission) {
            listing += "\n Environment.getDownloadCacheDirectory() : ${Environment.getDownloadCacheDirectory()}"
            listing += "\n Environment.getExternalStorageState() : ${Environment.getExternalStorageState()}"
            var filedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            listing += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) : $filedir"
            listing += "\n Environment.getExternalStorageState(DIRECTORY_PICTURES) : ${Environment.getExternalStorageState(filedir)}"
            // Pictures entries are listed one level deep; a null result from listFiles is skipped
            // by the ?.run.
            if (filedir.exists()) {
                filedir.listFiles()?.run {
                    for (file in this) {
                        listing += "\n  ${file.name}"
                    }
                }
            }
            filedir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            listing += "\n Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : $filedir"
            listing += "\n Environment.getExternalStorageState(DIRECTORY_DCIM) : ${Environment.getExternalStorageState(filedir)}"
            // DCIM is listed two levels deep: each subdirectory's children follow it with the same
            // indent.
            if (filedir.exists()) {
                filedir.listFiles()?.run {
                    for (file in this) {
                        listing += "\n  ${file.name}"
                        if (file.isDirectory) {
                            file.listFiles()?.run {
                                for (t in this) {
                                    listing += "\n  ${t.name}"
                                }
                            }
                        }
                    }
                }
            }
        }

        // PackageManager feature
        listing += "\n PackageManager.getSystemAvailableFeatures()"
        val pm = _activity.packageManager
        for (info in pm.systemAvailableFeatures) {
            // An entry with a null name, or a named feature that hasSystemFeature rejects, is
            // printed as the required/reported OpenGL ES version pair. FLAG_REQUIRED marks a named
            // feature as Requested.
            if (info.name != null && pm.hasSystemFeature(info.name!!)) {
                if ((info.flags and FeatureInfo.FLAG_REQUIRED) != 0) {
                    listing += "\n  Requested ${info.name}"
                }
                else {
                    listing += "\n  Not Requested ${info.name}"
                }
            } else {
                listing += "\n  OpenGL ES : ${info.reqGlEsVersion}/${info.glEsVersion}"
            }
        }

        // OpenGL ES version: major in the upper 16 bits, minor in the lower 16 bits
        val am = _activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // For 0x00030002 the high mask and shift give 3 and the low mask gives 2, so the text is
        // 3.2.
        val openGlVersion = am.deviceConfigurationInfo.reqGlEsVersion
        val openGlVersionText = StringBuilder().apply {
            // The infix and and shr share precedence and apply left to right, so the mask is
            // applied before the shift.
            append((0xffff0000.toInt() and openGlVersion shr 16).toString() + ".")
            append((0x0000ffff and openGlVersion).toString())
        }.toString()
        listing += "\n  OpenGL ES Version: $openGlVersionText"

        // env variables
        listing += "\n System.getenv()"
        // Every environment variable and system property is appended, so the report includes
        // whatever values the process holds.
        System.getenv().forEach {
            listing += "\n  ${it.key} = ${it.value}"
        }
        // system properties
        listing += "\n System.getProperties()"
        System.getProperties().stringPropertyNames().forEach {
            listing += "\n  $it = ${System.getProperties().getProperty(it)}"
        }

        return listing
    }
}
