/*
 * Keeps a Property file in a hive folder under cacheDir.
 */
package com.galvivo.core

class CacheProperty(fileName: String, fixedKey: Boolean = false) :
    Property(fileName, HiveCoreInitializer.initContext.cacheDir.path + "/hive", fixedKey = fixedKey)
