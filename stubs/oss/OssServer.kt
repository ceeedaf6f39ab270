// A small working replacement, for runs and tests here, of the two servers that the upload needs and
// that can't be had: the app's credentials (STS) server and Aliyun's OSS endpoint. On 127.0.0.1, a
// GET of /sts issues temporary credentials, and a PUT of /<bucket>/<key> that carries an access key
// that it issued stores the body under <folder>/<bucket>/<key>; anything else gets 403 and an <Error>.
package stubs.oss

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class OssServer(private val folder: File, port: Int = 0) {

    private val issued = ConcurrentHashMap.newKeySet<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (exchange.requestMethod == "GET" && path == "/sts") {
            val accessKeyId = "STS.${UUID.randomUUID()}"
            issued.add(accessKeyId)
            val expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS)
            return respond(exchange, 200, """{"StatusCode":200,"AccessKeyId":"$accessKeyId",""" +
                """"AccessKeySecret":"${UUID.randomUUID()}","SecurityToken":"${UUID.randomUUID()}","Expiration":"$expiration"}""")
        }
        val accessKeyId = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OSS ")?.substringBefore(':')
        if (exchange.requestMethod != "PUT" || accessKeyId !in issued || path.count { it == '/' } < 2) {
            return respond(exchange, 403, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<Error><Code>AccessDenied</Code><Message>Refused</Message><RequestId>0</RequestId></Error>")
        }
        val file = File(folder, path.removePrefix("/"))
        file.parentFile.mkdirs()
        file.outputStream().use { exchange.requestBody.copyTo(it) }
        exchange.sendResponseHeaders(200, -1)
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** Starts the replacement: arguments port (8090; 0 for a free one) and folder (target/oss). */
fun main(args: Array<String>) {
    val server = OssServer(File(args.getOrElse(1) { "target/oss" }), args.getOrElse(0) { "8090" }.toInt())
    println("OSS replacement on http://127.0.0.1:${server.port}, credentials at /sts")
}
