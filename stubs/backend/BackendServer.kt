// Stand-in for the teacher workspace backend, which cannot be had: a small HTTP server on this machine that
// answers TWSAPIService, Google's token endpoint and the vendors' sign-in from backend-data.json beside it,
// and keeps the lectures that the app starts, schedules and ends in memory.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class BackendServer(port: Int = 8765, dataFile: File = File("stubs/backend/backend-data.json")) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val courses = data["courses"].asJsonArray.map { it.asJsonObject }
    private val vendors = data["vendors"].asJsonArray.map { it.asJsonObject }
    private val coursePlans = courses + data["otherSections"].asJsonArray.map { it.asJsonObject }
    private val tokens = mutableMapOf<String, String>()
    private var nextLectureId = 1L
    private var nextStreamId = 9001L
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
    }

    /** Every started or scheduled lecture, as the app sent it, with its id, status and meeting link. */
    val lectures = mutableListOf<JsonObject>()

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, answer) = synchronized(this) {
            try {
                route(exchange)
            } catch (e: Exception) {
                400 to message(e.toString())
            }
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonElement> {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.reader().readText()
        val id = path.split('/').firstNotNullOfOrNull { it.toLongOrNull() }
        val host = "http://${exchange.requestHeaders.getFirst("Host")}/"
        return when (exchange.requestMethod + " " + path.replace(Regex("/\\d+"), "/{id}")) {
            "GET v1/live_lecture/vendors" -> 200 to JsonArray().apply {
                vendors.forEach { vendor ->
                    add(JsonObject().apply {
                        add("name", vendor["name"])
                        add("lectureType", vendor["lectureType"])
                        vendor["signInPath"]?.let { addProperty("signInUrl", host + it.asString) }
                    })
                }
            }
            "GET v1/courses" -> 200 to JsonArray().apply { courses.forEach { add(it.withoutChapters()) } }
            "GET v1/course_plans/{id}/chapters" -> 200 to (coursePlan(id!!)?.get("chapters") ?: JsonArray())
            "POST v1/course_plans" -> createChapterSet(json(body))
            "GET v1/course_plans/{id}/other_sections" -> otherSections(id!!)
            "GET v2/live_session/active" -> 200 to activeSessions(query.getValue("sectionId").toLong())
            "PUT v2/live_session/end" -> endSessions(JsonParser.parseString(body).asJsonArray.map { it.asLong })
            "GET v2/live_session/scheduled" -> 200 to scheduledSessions(
                query.getValue("sectionId").toLong(), query.getValue("startTime").toLong(), query.getValue("endTime").toLong()
            )
            "POST v2/live_session" -> keepLecture(json(body), "RUNNING")
            "POST v2/live_session/schedule" -> keepLecture(json(body), "SCHEDULED")
            "GET v1/firebase/custom_token" -> 200 to JsonPrimitive("custom-token-" + UUID.randomUUID())
            "GET v1/firebase/details" -> 200 to JsonObject().apply { add("database", data["firebaseDatabase"]) }
            "POST oauth2/token" -> googleToken(body.split('&').associate {
                it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            })
            else -> vendors.firstOrNull { exchange.requestMethod == "POST" && it["signInPath"]?.asString == path }
                ?.let { vendorLogin(it) } ?: (404 to message("No such endpoint: ${exchange.requestMethod} /$path"))
        }
    }

    private fun json(body: String) = JsonParser.parseString(body).asJsonObject

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    private fun JsonObject.long(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asLong

    private fun JsonObject.string(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.withoutChapters() = deepCopy().apply { remove("chapters") }

    /** A course plan of id 0 has no chapters yet. */
    private fun coursePlan(id: Long) = coursePlans.firstOrNull { id != 0L && it.long("id") == id }

    private fun createChapterSet(course: JsonObject): Pair<Int, JsonElement> {
        val planless = courses.firstOrNull {
            it.long("id") == 0L && it.long("sectionId") == course.long("sectionId") && it.string("name") == course.string("name")
        } ?: return 404 to message("No course without a chapter set matches")
        planless.addProperty("id", coursePlans.maxOf { it.long("id")!! } + 1)
        return 200 to planless.withoutChapters()
    }

    /** The course plans of the other sections of the same class that study the same course. */
    private fun otherSections(coursePlanId: Long): Pair<Int, JsonElement> {
        val course = coursePlan(coursePlanId) ?: return 404 to message("Unknown course plan $coursePlanId")
        return 200 to JsonArray().apply {
            coursePlans.filter {
                it.string("name") == course.string("name") && it.string("className") == course.string("className") &&
                    it.long("sectionId") != course.long("sectionId")
            }.forEach {
                add(JsonObject().apply {
                    add("sectionName", it["classDisplayName"])
                    add("sectionId", it["sectionId"])
                    add("coursePlanId", it["id"])
                    add("chapters", it["chapters"])
                })
            }
        }
    }

    private fun JsonObject.sectionIds() =
        listOf(long("sectionId")) + get("otherSections").asJsonArray.map { it.asJsonObject.long("sectionId") }

    private fun activeSessions(sectionId: Long) = JsonObject().apply {
        add("sessionResponses", JsonArray().apply {
            lectures.filter { it.string("status") == "RUNNING" && sectionId in it.sectionIds() }.forEach { lecture ->
                val course = coursePlan(lecture.long("coursePlanId")!!)!!
                val chapter = course["chapters"].asJsonArray.map { it.asJsonObject }.first { it.long("id") == lecture.long("chapterId") }
                val session = chapter["lectureSessionList"].asJsonArray.map { it.asJsonObject }.first { it.long("id") == lecture.long("sessionId") }
                add(JsonObject().apply {
                    add("id", lecture["id"])
                    add("learningPlanMappings", JsonArray().apply {
                        add(JsonObject().apply {
                            add("teacherName", data["teacherName"])
                            add("className", course["classDisplayName"])
                            add("subjectName", course["name"])
                            add("chapterName", chapter["name"])
                            add("sessionName", session["dropDownDisplayName"])
                        })
                    })
                })
            }
        })
    }

    private fun endSessions(ids: List<Long>): Pair<Int, JsonElement> {
        val running = lectures.filter { it.long("id") in ids && it.string("status") == "RUNNING" }
        if (running.isEmpty()) return 404 to message("No running lecture with the ids $ids")
        running.forEach { it.addProperty("status", "ENDED") }
        return 200 to JsonPrimitive("Ended ${running.size} lecture(s)")
    }

    private fun scheduledSessions(sectionId: Long, startTime: Long, endTime: Long) = JsonArray().apply {
        lectures.filter {
            it.string("status") == "SCHEDULED" && sectionId in it.sectionIds() &&
                it.long("startTime")!! <= endTime && startTime < it.long("endTime")!!
        }.forEach {
            val course = coursePlan(it.long("coursePlanId")!!)!!
            add(JsonObject().apply {
                add("className", course["classDisplayName"])
                add("subjectName", course["name"])
                add("staffName", data["teacherName"])
                add("scheduleLectureTime", it["startTime"])
            })
        }
    }

    /**
     * A vendor's lecture needs an access token of that vendor, its own or the one of the scheduled lecture
     * it starts (a Meet lecture without one is made with the school's G Suite account), and gets a meeting
     * link made for it.
     */
    private fun keepLecture(lecture: JsonObject, status: String): Pair<Int, JsonElement> {
        coursePlan(lecture.long("coursePlanId") ?: 0) ?: return 400 to message("Unknown course plan")
        val scheduled = lectures.firstOrNull { it.long("id") == lecture.long("scheduledLectureId") }
        val type = lecture.string("lectureType")
        val token = lecture.string("vendorAccessToken") ?: scheduled?.string("vendorAccessToken")
        val vendor = vendors.firstOrNull { it.string("lectureType") == type }
        val signedIn = if (token == null) type == "GMEET" else tokens[token] == type
        if (type != null && (vendor == null || !signedIn))
            return 401 to message("Sign in with ${vendor?.string("name") ?: type} first")
        if (status == "SCHEDULED" && (lecture.long("startTime") == null || lecture.long("endTime") == null))
            return 400 to message("A scheduled lecture needs its start and end time")
        val id = scheduled?.long("id") ?: nextLectureId++
        lectures.remove(scheduled)
        lectures.add(lecture.apply {
            addProperty("id", id)
            addProperty("status", status)
            addProperty("vendorAccessToken", token)
            if (long("startTime") == null) addProperty("startTime", System.currentTimeMillis())
            vendor?.let { addProperty("meetingUrl", it.string("meetingUrl")!!.replace("{id}", id.toString())) }
        })
        return 200 to JsonObject().apply {
            addProperty("sessionId", id)
            addProperty("wowzaSessionId", nextStreamId++)
            add("gmeetUrl", lecture["meetingUrl"])
        }
    }

    /** Answers as Google's token endpoint: a code is good for an account of the teacher's. */
    private fun googleToken(form: Map<String, String>): Pair<Int, JsonElement> {
        // Unlike Google's token endpoint, which also requires grant_type, client_id and
        // client_secret and accepts each authorization code only once, this checks nothing but the
        // code: it must be auth-code: followed by an account listed in googleAccounts, may be used
        // any number of times, and any other code gives invalid_grant.
        val account = form["code"].orEmpty().removePrefix("auth-code:")
        if (form["code"]?.startsWith("auth-code:") != true || data["googleAccounts"].asJsonArray.none { it.asString == account })
            return 400 to JsonObject().apply { addProperty("error", "invalid_grant") }
        val token = "ya29." + UUID.randomUUID()
        tokens[token] = "GMEET"
        return 200 to JsonObject().apply {
            addProperty("access_token", token)
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 3599)
        }
    }

    private fun vendorLogin(vendor: JsonObject): Pair<Int, JsonElement> {
        val token = vendor.string("lectureType")!!.lowercase() + "-" + UUID.randomUUID()
        tokens[token] = vendor.string("lectureType")!!
        return 200 to JsonObject().apply { addProperty("accessToken", token) }
    }
}
