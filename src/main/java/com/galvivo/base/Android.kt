package com.galvivo.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.Platform
import com.galvivo.core.Product
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Facts about the device and the app, as the SDK reports them to its servers, and a few helpers
 * for the Android side.
 *
 * Hardware ids (android id, advertising id, device model, phone number) follow the privacy list
 * of the terms agreement ([getHwIds]): an id the list has set to false is reported as empty.
 */
object Android {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val hwIds = ConcurrentHashMap<String, Boolean>()

    @Volatile
    private var savedAdvertisingId: String? = null

    @Volatile
    var isLimitAdTracking: Boolean = false
        private set

    private fun context(): Context = HiveCoreInitializer.initContext

    private fun allowed(hwId: String): Boolean = hwIds[hwId] != false

    /**
     * Which hardware ids may be collected, by name ("androidId", "advertisingId", "deviceModel",
     * "mdn", ...). The caller fills it from the agreement's privacy list.
     */
    fun getHwIds(): MutableMap<String, Boolean> = hwIds

    @get:JvmName("appVersionValue")
    val appVersion: String
        get() = getAppVersion()

    fun getAppVersion(): String = Product.getBuildVersion() ?: ""

    val packageName: String?
        get() = Product.getAppIdentifier()

    @get:JvmName("countryValue")
    val country: String
        get() = getCountry()

    fun getCountry(): String = Platform.getCountry() ?: ""

    @get:JvmName("languageValue")
    val language: String
        get() = getLanguage()

    /** The device language code in lower case, such as "ko". */
    fun getLanguage(): String = Platform.getLanguage() ?: ""

    /** The device locale as a language tag, such as "ko-KR". */
    val languageCode: String
        get() = Locale.getDefault().toLanguageTag()

    @get:JvmName("deviceModelValue")
    val deviceModel: String
        get() = getDeviceModel()

    fun getDeviceModel(): String = if (allowed("deviceModel")) Build.MODEL ?: "" else ""

    @get:JvmName("OSVersionValue")
    val OSVersion: String
        get() = getOSVersion()

    val osVersion: String
        get() = getOSVersion()

    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @get:JvmName("OSVersionCodeValue")
    val OSVersionCode: Int
        get() = getOSVersionCode()

    val osVersionCode: Int
        get() = getOSVersionCode()

    fun getOSVersionCode(): Int = Build.VERSION.SDK_INT

    fun getCPUType(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    @get:JvmName("androidIdValue")
    val androidId: String
        get() = getAndroidId()

    fun getAndroidId(): String = if (allowed("androidId")) internalGetAndroidId() ?: "" else ""

    /**
     * The ANDROID_ID whatever the privacy list says, for the SDK's own checks; null when unreadable.
     */
    @SuppressLint("HardwareIds")
    fun internalGetAndroidId(): String? = runCatching {
        Settings.Secure.getString(context().contentResolver, Settings.Secure.ANDROID_ID)
    }.getOrNull()

    @get:JvmName("advertisingIdValue")
    val advertisingId: String?
        get() = getAdvertisingId()

    /**
     * The advertising id last given to [updateAdvertisingId]; null before that or when withheld.
     */
    fun getAdvertisingId(): String? = if (allowed("advertisingId")) savedAdvertisingId else null

    fun updateAdvertisingId(advertisingId: String?, isLimitAdTracking: Boolean) {
        savedAdvertisingId = advertisingId
        this.isLimitAdTracking = isLimitAdTracking
    }

    @get:JvmName("mobileDeviceNumberValue")
    val mobileDeviceNumber: String
        get() = getMobileDeviceNumber()

    /**
     * The phone number of the SIM; empty without one, without the permission or when withheld.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getMobileDeviceNumber(): String {
        if (!allowed("mdn")) return ""
        return runCatching {
            (context().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.line1Number
        }.getOrNull() ?: ""
    }

    @Suppress("DEPRECATION")
    fun getRealDisplaySize(activity: Activity): Point =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = activity.windowManager.currentWindowMetrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            Point().also { activity.windowManager.defaultDisplay.getRealSize(it) }
        }

    private val gpgEmulator: Boolean by lazy {
        runCatching { context().packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") }
            .getOrDefault(false)
    }

    /** True on Google Play Games for PC. */
    @get:JvmName("isGPGEmulatorValue")
    val isGPGEmulator: Boolean
        get() = gpgEmulator

    fun isGPGEmulator(): Boolean = gpgEmulator

    @Volatile
    private var emulatorName: String? = null

    /**
     * The name of the emulator the app runs on (see [EmulatorDetector]), or "" on a real device.
     * Detected once, as soon as there is an activity to probe with; "" until then.
     */
    fun isEmulator(): String {
        emulatorName?.let { return it }
        if (!HiveActivity.isActivityInitialized) return ""
        val name = runCatching { EmulatorDetector(HiveActivity.getRecentActivity()).checkEmulator()?.emulatorName }
            .onFailure { Logger.w("[Android] emulator check failed: $it") }
            .getOrNull() ?: ""
        emulatorName = name
        return name
    }

    private val rooted: Boolean by lazy {
        (Build.TAGS ?: "").contains("test-keys") || listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
        ).any { runCatching { File(it).exists() }.getOrDefault(false) }
    }

    /** True when the device shows signs of root access (an su binary or a test-keys build). */
    fun isRooting(): Boolean = rooted

    fun isGooglePlayServicesAvailable(context: Context, show: Boolean): Boolean =
        (HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as? GoogleBase)
            ?.isGooglePlayServicesAvailable(context, show) ?: false

    fun copyToClipboard(context: Context, label: String, text: String) {
        runCatching {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        }.onFailure { Logger.w("[Android] copyToClipboard failed: $it") }
    }

    /**
     * Runs block now when called on the main thread, else posts it there.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * Ends the game: finishes the current activity and every activity below it in its task.
     */
    fun finish() {
        if (!HiveActivity.isActivityInitialized) return
        val activity = HiveActivity.getRecentActivity()
        runOnMainThread { activity.finishAffinity() }
    }

    /**
     * A map as a JSONObject and a list or array as a JSONArray, nested values included; any other
     * value as it is.
     */
    fun mapToJSON(value: Any?): Any? = when (value) {
        is Map<*, *> -> JSONObject().also { json -> value.forEach { (k, v) -> json.put(k.toString(), mapToJSON(v) ?: JSONObject.NULL) } }
        is Collection<*> -> JSONArray().also { array -> value.forEach { array.put(mapToJSON(it) ?: JSONObject.NULL) } }
        is Array<*> -> mapToJSON(value.toList())
        else -> value
    }

    /**
     * The object in Java serialized form, as a hex string.
     */
    fun serialize(value: Serializable): String {
        val bytes = ByteArrayOutputStream().use { out ->
            ObjectOutputStream(out).use { it.writeObject(value) }
            out.toByteArray()
        }
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Reverses [serialize]; throws when hexString is not such a form.
     */
    fun deserialize(hexString: String): Any? {
        require(hexString.length % 2 == 0) { "odd hex length" }
        val bytes = ByteArray(hexString.length / 2) { hexString.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }
}
