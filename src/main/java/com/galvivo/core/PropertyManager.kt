package com.galvivo.core

/**
 * Hands out one [Property] per file name (in the app's files directory), so every user of a file
 * shares the same entries.
 */
object PropertyManager {
    private val instances = HashMap<String, Property>()

    @JvmStatic
    @Synchronized
    fun getInstance(fileName: String): Property = instances.getOrPut(fileName) { Property(fileName) }
}
