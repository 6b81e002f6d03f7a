/*
 * Stand-in for the platform server (provision, active-user and AuthV4 services). One HTTP server
 * on a free loopback port serves the addresses UrlManager names and answers each call in the form
 * its protocol class parses, worked out from the request and from what it keeps: a did is made
 * per device and kept, an app gets its index on first sight, downloads are recorded. The terms,
 * maintenance entries (the first is also the older Auth's notice), mirror hosts and sign-in
 * providers it hands out are kept here and may be changed by a test. Later areas add their calls
 * to routes(); an address ending in "/" serves every address under it.
 */
package stubs.server

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.UrlManager
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

object StubServer {
    private var server: HttpServer? = null

    private val didByDevice = ConcurrentHashMap<String, String>()
    private val knownDids = ConcurrentHashMap.newKeySet<String>()
    private val nextDid = AtomicLong(1000)
    private val appIndex = ConcurrentHashMap<String, Int>()
    private val downloads = ConcurrentHashMap.newKeySet<String>()

    /** Terms entries: type, version, url, review_url, view_mode, group_code, scheme. */
    val terms = JSONArray()

    /** Maintenance entries, handed out as they are. */
    val maintenance = JSONArray()

    /** Host to mirror base address, as UrlManager.getMirrorUrl reads it. */
    val mirror = JSONObject()
    val providers = mutableListOf("GUEST", "GOOGLE")
    var hiveCountry = "KR"
    var company = "C2S"
    var ageGateU13 = false

    /** The headers of the call being served, for routes that read one (the player token in Authorization). */
    internal val requestHeaders = ThreadLocal<Headers>()

    /** The path of the call being served, for a route under an address ending in "/" (its last segment names the item). */
    internal val requestPath = ThreadLocal<String>()

    /** An answer's object under this key is sent as response headers, not in the body. */
    internal const val RESPONSE_HEADERS = "__headers"

    /**
     * Starts the server on a free loopback port and returns its base address, the value
     * ConfigurationImpl.serverUrl must be given.
     */
    @Synchronized
    fun start(): String {
        stop()
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://127.0.0.1:${httpServer.address.port}"
        // The paths are UrlManager's addresses less its base, so both name the same calls.
        val routes = routes().mapKeys { it.key.removePrefix(ConfigurationImpl.serverUrl) }
        httpServer.createContext("/") { exchange ->
            try {
                serve(exchange, routes)
            } finally {
                exchange.close()
            }
        }
        httpServer.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        httpServer.start()
        server = httpServer
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun routes(): Map<String, (JSONObject) -> JSONObject> = mapOf(
        UrlManager.Provision.metadataInitInteraction to ::metadata,
        UrlManager.Provision.getAgreement to { body -> provision(body) { agreementData(body) } },
        UrlManager.Provision.agreementDetermineBasePlayer to { body -> provision(body) { agreementData(body) } },
        UrlManager.Provision.integration to { body ->
            provision(body) { JSONObject().put("did", did(body)).put("maintenance", maintenance).put("mirror", mirror) }
        },
        UrlManager.Provision.getInfo to { body -> provision(body) { JSONObject().put("mirror", mirror) } },
        UrlManager.Provision.getMaintenance to { body -> provision(body) { JSONObject().put("maintenance", maintenance) } },
        UrlManager.Provision.getBlockedCountry to { body -> provision(body) { JSONObject().put("maintenance", maintenance) } },
        UrlManager.Provision.addDownload to { body ->
            provision(body) { JSONObject().put("first", downloads.add("${body.text("appid")}/${did(body)}")) }
        },
        UrlManager.Provision.addSetInfo to { body -> provision(body) { JSONObject() } },
        UrlManager.Provision.noticePopupSettleBill to { body -> provision(body) { JSONObject() } },
        UrlManager.AuthV4.idp to { body ->
            authV4(body).put("data", JSONArray(providers)).put("policy", JSONObject().put("age_gate_u13", ageGateU13))
        },
        UrlManager.ActiveUser.getGetDid() to { body -> activeUser(body).put("did", did(body)) },
        UrlManager.ActiveUser.getGetConfig() to { body -> activeUser(body).put("did", did(body)).put("hive_country", hiveCountry) },
        UrlManager.ActiveUser.getGetAgreement() to ::activeUserAgreement,
        // The notice is the first maintenance entry kept; with none the answer carries no notice.
        UrlManager.ActiveUser.getGetNotice() to { body ->
            activeUser(body).also { a -> maintenance.optJSONObject(0)?.takeIf { a.getInt("errno") == 0 }?.let { a.put("notice", it) } }
        },
    ) + AuthRoutes.routes() + AnalyticsRoutes.routes() + PushRoutes.routes() + DataStoreRoutes.routes() +
        PromotionRoutes.routes() + IapV4Routes.routes() + SocialRoutes.routes() + SocialV4Routes.routes() + AuthV4Routes.routes()

    private fun serve(exchange: HttpExchange, routes: Map<String, (JSONObject) -> JSONObject>) {
        val path = exchange.requestURI.path
        val route = routes[path] ?: routes[path.substringBeforeLast('/') + "/"]
        requestHeaders.set(exchange.requestHeaders)
        requestPath.set(path)
        val body = runCatching { JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }) }.getOrNull()
        val (status, answer) = when {
            route == null -> 404 to JSONObject().put("error", "no such call: ${exchange.requestURI.path}")
            exchange.requestMethod != "POST" || body == null -> 400 to JSONObject().put("error", "a JSON POST is expected")
            else -> 200 to route(body)
        }
        (answer.remove(RESPONSE_HEADERS) as? JSONObject)?.let { h -> h.keys().forEach { exchange.responseHeaders.add(it, h.getString(it)) } }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    // Every call names its app; without an appid the services refuse it.
    private fun provision(body: JSONObject, data: () -> JSONObject): JSONObject =
        if (body.text("appid").isBlank()) JSONObject().put("result_code", 100).put("result_msg", "appid is missing")
        else JSONObject().put("result_code", 0).put("result_msg", "success").put("data", data())

    private fun authV4(body: JSONObject): JSONObject =
        if (body.text("appid").isBlank()) JSONObject().put("result_code", 100).put("result_msg", "appid is missing")
        else JSONObject().put("result_code", 0).put("result_msg", "success")

    private fun activeUser(body: JSONObject): JSONObject =
        if (body.text("appid").isBlank()) JSONObject().put("errno", 100).put("error", "appid is missing")
        else JSONObject().put("errno", 0).put("error", "")

    /**
     * The did the request names when this server made it; otherwise the device's own (by android
     * or advertising id), made on first sight.
     */
    private fun did(body: JSONObject): String {
        body.text("did").takeIf { it in knownDids }?.let { return it }
        val device = body.text("android_id").ifBlank { body.text("advertising_id") }
        val make = { nextDid.incrementAndGet().toString().also { knownDids.add(it) } }
        return if (device.isBlank()) make() else didByDevice.computeIfAbsent(device) { make() }
    }

    private fun appIndexOf(appId: String): Int = appIndex.computeIfAbsent(appId) { appIndex.size + 1 }

    private fun country(body: JSONObject): String =
        body.text("device_country").ifBlank { body.text("country") }.ifBlank { hiveCountry }.uppercase()

    private fun metadata(body: JSONObject): JSONObject = provision(body) {
        val appId = body.text("appid")
        JSONObject()
            .put("maintenance", maintenance)
            .put("hive_country", country(body))
            .put("timezone", JSONObject().put("offset", body.opt("timezone_offset") ?: JSONObject.NULL))
            .put("white_list", JSONArray().put(JSONObject().put("protocol", "http").put("domain", "127.0.0.1")))
            .put("min_google_play_services", 0)
            .put("google_legacy_support", "N")
            .put("company", company)
            .put("company_name", company)
            .put("company_index", 1)
            .put("appindex", appIndexOf(appId))
            .put("game_id", appId)
            .put("is_offline_mode", "N")
            .put("is_ccu_deactivate", "N")
            .put("data_store", "1")
            .put("data_store_key", DataStoreRoutes.storeKey)
    }

    /**
     * The terms, each shown unless the request's agreement (the list of entries the device agreed to) holds its type.
     */
    private fun agreementData(body: JSONObject): JSONObject {
        val agreed = (body.opt("agreement") as? JSONArray ?: runCatching { JSONArray(body.text("agreement")) }.getOrNull())
            ?.let { entries -> (0 until entries.length()).mapNotNull { entries.optJSONObject(it)?.optString("type") } }.orEmpty()
        val list = JSONArray()
        for (i in 0 until terms.length()) {
            val term = JSONObject(terms.getJSONObject(i).toString())
            term.put("show", term.optString("type") !in agreed)
            list.put(term)
        }
        return JSONObject().put("hive_country", country(body)).put("agreement", list).put("maintenance", maintenance)
    }

    private fun activeUserAgreement(body: JSONObject): JSONObject {
        val answer = activeUser(body)
        if (answer.getInt("errno") != 0) return answer
        val appId = body.text("appid")
        terms.optJSONObject(0)?.let { term ->
            val agreed = body.optInt("agreement_version", -1)
            answer.put("agreement", JSONObject()
                .put("show", if (agreed < term.optInt("version", 0)) 1 else 0)
                .put("version", term.optInt("version", 0))
                .put("url", term.optString("url"))
                .put("review_url", term.optString("review_url"))
                .put("scheme", term.optString("scheme"))
                .put("is_show_terms", true))
        }
        return answer.put("appindex", appIndexOf(appId))
            .put("hive_country", country(body))
            .put("company", company)
            .put("company_name", company)
            .put("company_index", 1)
            .put("game_id", appId)
    }
}
