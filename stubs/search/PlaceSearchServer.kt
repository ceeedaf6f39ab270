// A small working replacement, for runs and tests here, of AMap's place-search server, which can't be
// had. It answers the search SDK's POST of /v3/place/text over https on 127.0.0.1:443 (the hosts file
// beside it maps the SDK's hosts there, server.p12 holds its certificate) from the places in
// places.tsv, filtered by keywords and city code and paged by offset and page.
package stubs.search

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class PlaceSearchServer(port: Int = 443, folder: File = File("stubs/search")) {

    private val places = File(folder, "places.tsv").readLines().filter { !it.startsWith("#") }.map { it.split('\t') }

    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val password = "stubpass".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(folder, "server.p12").inputStream().use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keyStore, password) }.keyManagers
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        server.createContext("/v3/place/text") { exchange ->
            val form = exchange.requestBody.reader().readText().split('&').associate {
                val (key, value) = (it.split('=', limit = 2) + "").take(2)
                key to URLDecoder.decode(value, "UTF-8")
            }
            val found = places.filter { it[0].contains(form["keywords"].orEmpty()) && it[3] == form["city"] }
            val size = form["offset"]?.toIntOrNull() ?: 20
            val page = form["page"]?.toIntOrNull() ?: 1
            val pois = found.drop((page - 1) * size).take(size).joinToString(",") {
                """{"name":"${it[0]}","address":"${it[1]}","adname":"${it[2]}","citycode":"${it[3]}","location":"${it[4]}"}"""
            }
            val body = """{"status":"1","info":"OK","infocode":"10000","count":"${found.size}","pois":[$pois]}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}

fun main() {
    PlaceSearchServer()
    println("Place-search replacement on https://127.0.0.1:443")
}
