package com.galvivo.core

import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

/**
 * Function forms of the JSONObject extensions in CommonIdentifier.kt.
 */
fun put(json: JSONObject, key: HiveKeys): JSONObject = json.put(key)

fun put(json: JSONObject, key: HiveKeys, value: Any?): JSONObject = json.put(key, value)

fun putCI(json: JSONObject): JSONObject = json.putCI()

/**
 * Whether a and b hold the same entries, compared in depth: nested objects and arrays by content
 * (arrays in order), numbers by value whatever their type (1 and 1.0 match), everything else by
 * equals. A null b matches nothing.
 */
fun similar(a: JSONObject, b: JSONObject?): Boolean {
    if (b == null || a.length() != b.length()) return false
    return a.keys().asSequence().all { key -> b.has(key) && similarValue(a.opt(key), b.opt(key)) }
}

private fun similarValue(a: Any?, b: Any?): Boolean = when {
    a is JSONObject -> b is JSONObject && similar(a, b)
    a is JSONArray -> b is JSONArray && a.length() == b.length() &&
        (0 until a.length()).all { similarValue(a.opt(it), b.opt(it)) }
    a is Number && b is Number -> runCatching {
        BigDecimal(a.toString()).compareTo(BigDecimal(b.toString())) == 0
    }.getOrDefault(a == b)
    else -> a == b
}
