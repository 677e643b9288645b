/*
 * A fixed lookup from a lowercase extension, without the dot, to a MIME type. Keys match exactly,
 * so "PDF" or ".pdf" finds nothing.
 */
package app.util

/**
 * MIME types of the files the app saves, by file extension.
 */
object MimeTypes {
    val mimeTypeMap: Map<String, String> = mapOf(
        "apk" to "application/vnd.android.package-archive",
        "pdf" to "application/pdf",
        "zip" to "application/zip",
        "txt" to "text/plain",
        "mp4" to "video/mp4",
        "mp3" to "audio/mpeg",
        "jpg" to "image/jpeg",
        "png" to "image/png"
    )
}
