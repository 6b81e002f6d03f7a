/*
 * Resolves resources by name at runtime and reads files, raw resources and XML streams, returning
 * null instead of throwing when a lookup or read fails. Most lookups go through getIdentifier
 * against the app's package name, so the caller's Context decides which package is searched.
 * getResourceContext switches the shared HiveContext to the configured game language before
 * handing it out, which is how the no-Context getString picks its language. readXmlToJSON drives a
 * SAX parse through the private SAXJsonParser, which builds a JSONObject on a stack of open
 * elements and hands back the finished root.
 */
package com.galvivo.ui

import android.content.Context
import com.galvivo.core.Configuration
import com.galvivo.core.FileStorage
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import java.io.File
import java.io.InputStream
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler

object Resource {

    /**
     * getIdentifier returns 0 when the name is unknown, so callers of the plain id lookups here
     * must check for 0 before using the id.
     */
    fun getAnimId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "anim", context.packageName)
    }

    /**
     * No id check happens here, so an unknown name reaches getColor with id 0.
     */
    fun getColor(context: Context, name: String) = getColorId(context, name).let { context.resources.getColor(it) }

    fun getColorId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "color", context.packageName)
    }

    fun getString(name: String) = getString(getResourceContext(), name)

    /**
     * An unknown name gives null instead of an exception from Resources.getString.
     */
    fun getString(context: Context, name: String): String? {
        val id = getStringId(context, name)
        return if (id <= 0) null else context.resources.getString(id)
    }

    /**
     * obj is spread into the format arguments, so getString(ctx, "greeting", "Ana") fills the
     * first placeholder of that string.
     */
    fun getString(context: Context, name: String, vararg obj: Any?): String? {
        val id = getStringId(context, name)
        return if (id <= 0) null else context.resources.getString(id, *obj)
    }

    fun getStringId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "string", context.packageName)
    }

    fun getDrawableId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }

    fun getDimenId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "dimen", context.packageName)
    }

    fun getDimensionPixelSize(context: Context, name: String): Int {
        return getDimenId(context, name).let { context.resources.getDimensionPixelSize(it) }
    }

    /**
     * The theme picks the parent style and a non-blank childStyle is appended after a dot; with
     * HiveDark, "Dialog" gives "HiveColorDark.Dialog", while null or blank gives "HiveColorDark".
     */
    fun getHiveStyleId(context: Context, childStyle: String? = null): Int {
        val childName = if (childStyle.isNullOrBlank()) "" else ".$childStyle"
        val styleName = when (Configuration.hiveTheme) {
            HiveTheme.HiveLight -> "HiveColorLight"
            HiveTheme.HiveDark -> "HiveColorDark"
        } + childName
        return context.resources.getIdentifier(styleName, "style", context.packageName)
    }

    fun getLayoutId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "layout", context.packageName)
    }

    fun getResourceContext(): Context {
        // The locale is updated before the context is returned so strings resolved through it use
        // the current game language.
        HiveContext.updateLocale(Configuration.gameLanguage)
        return HiveContext.resourceContext
    }

    /**
     * Reads the generated R.styleable class of the context's package by reflection; if no field
     * has the name, the null is cast to IntArray inside runCatching and the result becomes null.
     */
    fun getResourceDeclareStyleableIntArray(context: Context, name: String): IntArray? {
        val declareStyleableClass = "${context.packageName}.R\$styleable"
        return runCatching {
            Class.forName(declareStyleableClass)
                .fields
                .firstOrNull { field -> field.name == name }
                ?.get(null) as IntArray
        }.getOrNull()
    }

    /**
     * Collects the index constants of a styleable, whose names contain the styleable name but are
     * not equal to it; for "Hive" a field "Hive_title" would be stored under that full name.
     */
    fun getResourceDeclareStyleableIntIndexArray(context: Context, name: String): HashMap<String, Int> {
        val returnValue = HashMap<String, Int>()
        val declareStyleableClass = "${context.packageName}.R\$styleable"
        runCatching {
            Class.forName(declareStyleableClass)
                .fields
                .filter { it.name != name && it.name.contains(name) }
                .forEach { field ->
                    returnValue[field.name] = field.get(null) as Int
                }
        }
        return returnValue
    }

    fun getStyleId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "style", context.packageName)
    }

    fun getViewId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "id", context.packageName)
    }

    fun isExistFile(context: Context, fileName: String) = File(context.filesDir, fileName).let {
        FileStorage.isExistFile(it)
    }

    fun openRawResource(context: Context, name: String) = openRawResource(context, name, "raw")
    /**
     * The two-argument overload resolves here with "raw"; defType lets the same name lookup target
     * another resource type, and an unresolved name gives null.
     */
    fun openRawResource(context: Context, name: String, defType: String = "raw"): InputStream? {
        val id = context.resources.getIdentifier(name, defType, context.packageName)
        return if (id <= 0) null else context.resources.openRawResource(id)
    }

    fun readFile(sourceFile: File): ByteArray? =
        if (false == sourceFile.exists()) null
        else FileStorage.read(sourceFile)

    /**
     * Reads the whole stream as text and closes it through use; any read error is logged and gives
     * null.
     */
    fun readFile(input: InputStream?): String? {
        if (null == input) return null
        return try {
            input.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Logger.w("[Resource] readFile \ne: ${e.message}")
            null
        }
    }

    /**
     * Namespace awareness makes the parser fill localName, which the handler uses as JSON keys.
     * Any failure, including a fatal parse error rethrown by the handler, returns null.
     */
    fun readXmlToJSON(input: InputStream): JSONObject? {
        return try {
            val spf = SAXParserFactory.newInstance()
            spf.isNamespaceAware = true
            val parser = spf.newSAXParser()
            val handler = SAXJsonParser()
            parser.parse(input, handler)
            handler.json
        } catch (e: Exception) {
            null
        }
    }

    fun writeFile(targetFile: File, contents: String) = FileStorage.write(targetFile, contents.toByteArray())
    fun writeFile(targetFile: File, jsonObject: JSONObject) = writeFile(targetFile, jsonObject.toString())

    private class SAXJsonParser : DefaultHandler() {

        companion object {
            /**
             * Key under which an element's text content is gathered while it is open.
             */
            internal val TEXTKEY = "_text"
        }

        // Holds the finished document only after endDocument has run.
        internal var json = JSONObject()
        internal var stack = ArrayList<JSONObject>()

        // The @ prefix keeps attribute keys apart from child element keys of the same name.
        fun attributeName(name: String) = "@$name"

        // SAX can deliver one text node in several chunks, so each call appends to the text
        // already stored instead of replacing it.
        override fun characters(ch: CharArray?, start: Int, length: Int) {
            val jsonobject = stack[0]
            try {
                val stringCharacters = if (jsonobject.has(TEXTKEY)) jsonobject.getString(TEXTKEY) else ""
                jsonobject.put(TEXTKEY, stringCharacters + (ch?.let { String(it, start, length) }))
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.characters() \ne: ${e.message}")
            }
        }

        override fun endDocument() {
            json = stack.removeAt(0)
        }

        // The closed element is popped and collapsed: text-only elements become a plain string,
        // and blank text beside attributes or children is dropped.
        override fun endElement(uri: String?, localName: String?, qName: String?) {
            val pop = stack.removeAt(0)
            var value: Any = pop
            try {
                if (pop.has(TEXTKEY)) {
                    // Trimming removes every character up to and including the space, so
                    // indentation between child elements becomes empty.
                    val stringCharacters: String = pop.getString(TEXTKEY).trim { it <= ' ' }
                    // length() of 1 means the text key is the only entry, so the element is
                    // replaced by its string.
                    if (pop.length() == 1) value = stringCharacters
                    else if (stringCharacters.isEmpty()) pop.remove(TEXTKEY)
                }
                val parent = stack[0]
                // A first occurrence is stored as a single value; a second turns it into an array
                // holding both, and later ones are appended to that array.
                if (!parent.has(localName)) {
                    parent.put(localName, value)
                } else {
                    val obj = parent.get(localName)
                    if (obj is JSONArray) obj.put(value)
                    else {
                        parent.put(localName, JSONArray())
                        parent.getJSONArray(localName).put(obj)
                        parent.getJSONArray(localName).put(value)
                    }
                }
            } catch (e: JSONException) {
                Logger.w("[Resource] SAXJsonParser.endElement() \ne: ${e.message}")
            }
        }

        // Recoverable errors are only printed, so parsing continues.
        override fun error(e: SAXParseException) {
            System.err.println("error  e=${e.message}")
        }

        // Rethrowing stops the parse, which makes readXmlToJSON return null.
        override fun fatalError(e: SAXParseException) {
            System.err.println("fatalError  e=${e.message}")
            throw e
        }

        // External entities are never fetched; they resolve to empty content.
        override fun resolveEntity(publicId: String?, systemId: String?): InputSource {
            return InputSource(StringReader(""))
        }

        // The root placeholder at index 0 becomes the parent of the top-level element and is what
        // endDocument pops into json.
        override fun startDocument() {
            stack = ArrayList()
            stack.add(0, JSONObject())
        }

        // Attributes are stored by local name with the @ prefix before the element is pushed, so
        // text and children are added to the same object.
        override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
            val jsonObject = JSONObject()
            if (null != attributes) {
                (0 until attributes.length).forEach { i ->
                    val name: String = attributes.getLocalName(i)
                    val key = attributeName(name)
                    val value = attributes.getValue(i)
                    try {
                        jsonObject.put(key, value)
                    } catch (e: JSONException) {
                        Logger.w("[Resource] SAXJsonParser.startElement() \ne: ${e.message}")
                    }
                }
            }
            stack.add(0, jsonObject)
        }

        override fun warning(e: SAXParseException) {
            println("warning  e=${e.message}")
        }
    }
}
