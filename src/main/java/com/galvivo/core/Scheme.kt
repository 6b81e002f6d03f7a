package com.galvivo.core

/**
 * A URL a web page asked to open, split into its parts; parameter holds its query.
 */
data class Scheme(
    val scheme: String?,
    val host: String?,
    val path: String?,
    val parameter: Map<String, String>,
    val url: String
)
