/*
 * Checks the map view type's search call on its shared method channel. A helper sends the keyword
 * with city code "010", page size 2 and a page number, then waits for the answer and returns its
 * value. One test runs against a PlaceSearchServer, which is stopped at the end, and the other
 * runs without it.
 */
package com.live.yiting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.search.PlaceSearchServer

@RunWith(RobolectricTestRunner::class)
class AMapSearchTest {

    private fun search(dart: Dart, keyWord: String, pageNum: Int): Any? {
        val arguments = mapOf("keyWord" to keyWord, "code" to "010", "pageSize" to 2, "pageNum" to pageNum)
        // The !! fails the test when no handler is set on the channel, because send returns null
        // then.
        val reply = dart.send("com.live.yiting.view/amap_view/method", "search", arguments)!!
        // waitFor runs the main looper between checks, so an answer posted to it can still arrive;
        // a false after thirty seconds fails the test.
        assertTrue(dart.waitFor(30) { reply.answered })
        return reply.value
    }

    @Test
    fun searchAnswersAPageOfTheMatchingPlaces() {
        val server = PlaceSearchServer()
        try {
            val dart = Dart()
            val first = search(dart, "停车", 1) as List<*>
            assertEquals(mapOf("adName" to "东城区", "title" to "王府井停车场", "snippet" to "东城区王府井大街88号",
                "latitude" to 39.914531, "longitude" to 116.411012), first[0])
            assertEquals(listOf("王府井停车场", "西单停车楼"), first.map { (it as Map<*, *>)["title"] })
            // With a page size of 2, page 2 holds the third and fourth matches.
            val second = search(dart, "停车", 2) as List<*>
            assertEquals(listOf("国贸地下停车场", "三里屯露天停车场"), second.map { (it as Map<*, *>)["title"] })
            // A keyword with no match answers an empty list, not an error.
            assertEquals(emptyList<Any>(), search(dart, "加油站", 1))
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            server.stop()
        }
    }

    @Test
    fun searchWithoutTheServerAnswersItsErrorCode() {
        // A keyword of its own: the SDK keeps the answers that it had.
        val reply = search(Dart(), "广场", 1) as Map<*, *>
        // Without the server the answer is a map holding a code, which is checked only to be
        // something other than 1000.
        assertTrue(reply["code"] != 1000)
    }
}
