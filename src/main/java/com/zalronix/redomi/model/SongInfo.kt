/*
 * Serializable record of a song's required type and optional display fields.
 */
package com.zalronix.redomi.model

import kotlinx.serialization.Serializable

/**
 * Only type is required; missing fields decode as empty strings.
 */
@Serializable
data class SongInfo(
    val type: String,
    val title: String = "",
    val artistName: String = "",
    val thumbnailUrl: String = ""
)
