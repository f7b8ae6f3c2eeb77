package app.menus

import StubServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URL

/** What the menus tests share: the stub server with the reporters and the mail sender pointed at it. */
object MenusTestSupport {
    const val PORT = StubServer.DEFAULT_PORT

    /** The settings that point the GA and JW reporters and the SMTP sender at the stub server. */
    fun startStubServer() {
        StubServer.start(PORT)
        mapOf(
            "analytics.ga.scheme" to "http",
            "analytics.ga.endpoint" to "127.0.0.1:$PORT/ga/batch?",
            "analytics.jw.scheme" to "http",
            "mail.smtp.host" to "127.0.0.1",
            "mail.smtp.port" to "${PORT + 1}",
            "mail.smtp.socketFactory.port" to "${PORT + 1}",
            "mail.smtp.socketFactory.class" to "javax.net.SocketFactory",
            "mail.smtp.ssl.enable" to "false"
        ).forEach { (k, v) -> System.setProperty(k, v) }
    }

    fun hits(): String = URL("http://127.0.0.1:$PORT/menus/hits").readText()
    fun mails(): String = URL("http://127.0.0.1:$PORT/menus/mails").readText()

    fun json(vararg pairs: Pair<String, Any>): JsonObject = JsonObject().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is String -> addProperty(k, v)
                is Boolean -> addProperty(k, v)
                is Number -> addProperty(k, v)
                is JsonObject -> add(k, v)
                is List<*> -> add(k, JsonArray().apply { v.forEach { item -> if (item is JsonObject) add(item) else add(item.toString()) } })
            }
        }
    }
}
