/*
 * Holds an app's link configuration and produces a copy with every link Base64-encoded twice, by
 * calling encodeUrl down through DlLink and CategoryItem; isInValid checks for missing fields.
 */
package com.belneno.juyuange.data.org

import android.util.Base64

data class AppBase(
        val dh_link: String?,
        val dl_links: List<DlLink>?,
        val new_app_link: String?,
        val update_content: UpdateContent?
) {
    fun encodeUrl(): AppBase {
        val dls = mutableListOf<DlLink>()
        dl_links?.forEach {
            dls.add(it.encodeUrl())
        }
        // Null or empty links become empty strings rather than null; other links are encoded twice
        // with flag 0 (Base64.DEFAULT, which wraps output with line breaks); update_content is
        // reused as is.
        return AppBase(
                if (dh_link.isNullOrEmpty()) "" else String(Base64.encode(Base64.encode(dh_link!!.toByteArray(), 0), 0)),
                dls,
                if (new_app_link.isNullOrEmpty()) "" else String(Base64.encode(Base64.encode(new_app_link!!.toByteArray(), 0), 0)),
                update_content
        )
    }

    /**
     * Blank strings count as missing for the two links, but an empty dl_links list still passes.
     */
    fun isInValid(): Boolean {
        if (dh_link.isNullOrBlank()
                || dl_links == null
                || new_app_link.isNullOrBlank()
                || update_content == null
        ) {
            return true
        }

        return false
    }
}
