/*
 * Holds four non-null update strings, which AppBase.encodeUrl carries over unchanged.
 */
package com.belneno.juyuange.data.org

data class UpdateContent(
    val version: String,
    val size: String,
    val sha1: String,
    val update: String
)
