/*
 * Checks SongInfo JSON decoding for full input, absent optional fields and absent type.
 */
package com.zalronix.redomi.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SongInfoTest {
    private fun decode(json: String) = Json.decodeFromString(SongInfo.serializer(), json)

    @Test
    fun decodesAllFourFields() {
        val info = decode(
            """{"type":"song","title":"T","artistName":"A","thumbnailUrl":"https://example.com/t.jpg"}"""
        )
        assertEquals(SongInfo("song", "T", "A", "https://example.com/t.jpg"), info)
    }

    @Test
    fun missingOptionalFieldsBecomeEmpty() {
        // Only type is given, so the other three fields are expected to fall back to empty
        // strings.
        assertEquals(SongInfo("song", "", "", ""), decode("""{"type":"song"}"""))
    }

    /**
     * missingFields is experimental serialization API, hence the opt-in.
     */
    @OptIn(ExperimentalSerializationApi::class)
    @Test
    fun missingTypeFails() {
        val error = assertThrows(MissingFieldException::class.java) { decode("""{"title":"T"}""") }
        // artistName and thumbnailUrl are also absent, so a one-element list confirms that type is
        // the only required field.
        assertEquals(listOf("type"), error.missingFields)
    }
}
