/*
 * Decodes standard input as one SongInfo JSON document and prints it.
 */
package com.zalronix.redomi.example

import com.zalronix.redomi.model.SongInfo
import kotlinx.serialization.json.Json

/**
 * Example: reads JSON from standard input and prints the SongInfo it decodes to.
 */
fun main() {
    // Reading ends when readLine returns null at end of input.
    val json = generateSequence(::readLine).joinToString("\n")
    println(Json.decodeFromString<SongInfo>(json))
}
