package com.galvivo.base

import java.lang.reflect.Modifier
import org.json.JSONArray
import org.json.JSONObject

/**
 * Common base of the SDK's public data classes (player and provider info, products, receipts,
 * pushes, banners and the like).
 */
abstract class DataModel {

    /**
     * The object's fields as JSON, keyed by field name, from the most derived class up to this
     * one (a field keeps the first value found). Static, transient and compiler-made fields (names
     * with "$") are left out; nested data models, collections, maps and enums are converted,
     * other values kept as they are.
     */
    open fun toJSON(): JSONObject {
        val json = JSONObject()
        var type: Class<*>? = javaClass
        while (type != null && type != DataModel::class.java) {
            for (field in type.declaredFields) {
                val modifiers = field.modifiers
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic || field.name.contains('$')) continue
                if (json.has(field.name)) continue
                val value = runCatching { field.isAccessible = true; field.get(this) }.getOrNull()
                json.put(field.name, toJsonValue(value))
            }
            type = type.superclass
        }
        return json
    }

    private fun toJsonValue(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is DataModel -> value.toJSON()
        is Enum<*> -> value.name
        is Map<*, *> -> JSONObject().also { json ->
            value.forEach { (k, v) -> json.put((k as? Enum<*>)?.name ?: k.toString(), toJsonValue(v)) }
        }
        is Collection<*> -> JSONArray().also { array -> value.forEach { array.put(toJsonValue(it)) } }
        is Array<*> -> JSONArray().also { array -> value.forEach { array.put(toJsonValue(it)) } }
        else -> value
    }
}
