/*
 * Collects version strings for SDK modules and third-party libraries into one name-to-version map,
 * then turns that map into either log text or JSON fields. The private appReferLibsVersionInfo
 * getter builds a new map each time it is read. It adds fixed core versions first, then versions
 * reported by each registered module named in HiveModuleName's companion, then library versions
 * read from META-INF resources. Entries whose module is not registered or whose resource cannot be
 * read are left out. Each public method reads the getter once, sorts the entries by key and splits
 * them on the "hive-" prefix.
 */
package com.galvivo.configuration

import com.galvivo.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.HiveModuleName
import com.galvivo.module.ModuleCheckName
import org.json.JSONObject

/**
 * 获取sdk库版本于模块信息
 */
object ModuleChecker {

    /**
     * 获取当前沙盒应用的androidx library libs信息
     */
    private val androidSupportLibsVersionInfo: HashMap<String, String>
        get() {
            // Each lookup below adds an entry only when its resource can be read, so the result
            // can be empty. It is rebuilt on every read of this property.
            LoggerImpl.d("ModuleChecker, getAndroidSupportLibsVersionInfo")
            val version = HashMap<String, String>()

            getMetaInfoFileVersion("META-INF/androidx.appcompat_appcompat.version")?.let {
                version[ModuleCheckName.androidx_Appcompat] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.cardview_cardview.version")?.let {
                version[ModuleCheckName.androidx_Cardview] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.browser_browser.version")?.let {
                version[ModuleCheckName.androidx_Browser] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.core_core.version")?.let {
                version[ModuleCheckName.androidx_Core] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.emoji2_emoji2.version")?.let {
                version[ModuleCheckName.androidx_Emoji2] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.startup_startup-runtime.version")?.let {
                version[ModuleCheckName.androidx_Startup] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.recyclerview_recyclerview.version")?.let {
                version[ModuleCheckName.androidx_Recyclerview] = it
            }
            getMetaInfoFileVersion("META-INF/kotlinx_coroutines_core.version")?.let {
                version[ModuleCheckName.kotlinx_Coroutines_Core] = it
            }
            getMetaInfoFileVersion("META-INF/kotlinx_coroutines_android.version")?.let {
                version[ModuleCheckName.kotlinx_Coroutines_Android] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-runtime-ktx.version")?.let {
                version[ModuleCheckName.androidx_Lifecycle_Runtime] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-viewmodel-ktx.version")?.let {
                version[ModuleCheckName.androidx_Lifecycle_Viewmodel] = it
            }
            getMetaInfoFileVersion("META-INF/androidx.lifecycle_lifecycle-livedata-ktx.version")?.let {
                version[ModuleCheckName.androidx_Lifecycle_Livedata] = it
            }

            return version
        }

    /**
     * 获取App全部依赖库组件版本信息
     */
    private val appReferLibsVersionInfo: HashMap<String, String>
        get() {
            // The order of the putAll calls matters: core versions go in first, module versions
            // second and library versions last. A later source overwrites an earlier one for the
            // same key.
            LoggerImpl.d("ModuleChecker, getAppReferLibsVersionInfo")
            val version = HashMap<String, String>()

            //设置基础模块组件版本
            version.putAll(getCoreLevelLibsVersionInfo())

            //设置当前工程引用的module版本及其依赖
            val list = HiveModuleName.Companion::class.java.declaredFields
            // Reads every field declared on the companion class by reflection and casts its value
            // to a String namespace. A field that fails the get or the cast is logged and skipped,
            // and the loop continues.
            for (f in list) {
                // Without this, reading a private field throws IllegalAccessException, which would
                // be logged and the field skipped.
                f.isAccessible = true
                runCatching {
                    val namespace = f.get(HiveModuleName.Companion) as String
                    // A namespace with no registered module gives null and adds nothing.
                    val module = HiveModuleManager.getHiveModule(namespace)
                    module?.let {
                        version.putAll(it.getVersionInfo())
                    }
                }.onFailure { error ->
                    LoggerImpl.w("ModuleChecker, getAppReferLibsVersionInfo failure: $error")
                }
            }

            //设置android基础库版本
            version.putAll(androidSupportLibsVersionInfo)

            return version;
        }

    /**
     * 获取Hive核心模块版本信息
     */
    private fun getCoreLevelLibsVersionInfo(): Map<String, String> {
        // These are fixed strings, not read at runtime. All three core entries carry the same
        // version.
        return mapOf(
            ModuleCheckName.hive_Core to "24.3.0",
            ModuleCheckName.hive_Protocol to "24.3.0",
            ModuleCheckName.hive_Ui to "24.3.0",
        )
    }

    /**
     * 从META-INF文件中读取组件版本信息
     */
    private fun getMetaInfoFileVersion(fileName: String): String? {
        val result = runCatching {
            // When the resource is absent this gives null, and the next call on it throws.
            // runCatching then turns that into a null result, as it does for any read failure.
            val version = Configuration.context.classLoader.getResourceAsStream(fileName)
            // trim strips surrounding whitespace such as a trailing newline, so the stored value
            // is the bare version text.
            version.bufferedReader().use { it.readText().trim() }
        }.getOrNull()
        return result
    }

    /**
     * 根据当前项目工程中的依赖项，获取其第三方库，拼装线上上报日志
     */
    fun getLogHiveModuleVersionInfo(): String {
        LoggerImpl.d("ModuleChecker, getLogHiveModuleVersionInfo")

        val hiveVersion = HashMap<String, String>()
        hiveVersion.putAll(appReferLibsVersionInfo)

        var hiveModuleInfo = "=== using HiveSDK module ===\n"
        var androidxInfo = "=== using External Libs ===\n"

        // Sorting by natural String order makes the output stable, since HashMap iteration order
        // is unspecified. For example, "ab" sorts before "b", and uppercase letters sort before
        // lowercase ones.
        for ((k, v) in hiveVersion.toSortedMap { a, b -> a.compareTo(b) }) {
            // Only keys that begin with the exact lowercase "hive-" go to the module section.
            // Every other key goes to the external section.
            if (k.startsWith("hive-")) {
                hiveModuleInfo += "$k : $v\n"
            } else {
                androidxInfo += "$k : $v\n"
            }
        }

        // Both headers are always present, so an empty map yields just the two header lines.
        return hiveModuleInfo + androidxInfo
    }

    /**
     * 根据当前项目工程中的依赖库集合，更新到上报的jsonData数据中
     */
    fun includeJsonDataHiveModuleVersionInfo(jsonData: JSONObject) {
        LoggerImpl.d("ModuleChecker, includeJsonDataHiveModuleVersionInfo")

        val hiveVersions = HashMap<String, String>()
        hiveVersions.putAll(appReferLibsVersionInfo)

        // Only "hive-" keys are written, so library versions never reach jsonData. Existing keys
        // with the same name are overwritten.
        for ((k, v) in hiveVersions.toSortedMap { a, b -> a.compareTo(b) }) {
            // Any exception from put is discarded without logging, so one failing key does not
            // stop the rest.
            runCatching {
                if (k.startsWith("hive-")) {
                    jsonData.put(k, v)
                }
            }
        }
    }
}
