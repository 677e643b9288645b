/*
 * Pairs a link with its name; encodeUrl returns a copy with only the link Base64-encoded twice.
 */
package com.belneno.juyuange.data.org

import android.util.Base64

data class CategoryItem(
        val item_link: String,
        val item_name: String
) {
    fun encodeUrl():CategoryItem {
        return CategoryItem(
                String(Base64.encode(Base64.encode(item_link!!.toByteArray(), 0), 0)),
                item_name
        )

    }
}
