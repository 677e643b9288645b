/*
 * Checks AppBase.encodeUrl and isInValid. encodeUrl must Base64-encode every link twice: the home
 * link, the new-app link and each category item's link. Names and the update content pass through
 * unchanged. Null inputs come out as empty strings and an empty list. isInValid is true when any
 * part is null or blank, but an empty link list still counts as present.
 */
package com.belneno.juyuange.data.org

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app data model's link encoding and validity. */
@RunWith(RobolectricTestRunner::class)
class AppBaseTest {

    /**
     * Reverses the double encoding: decodes with flags 0, makes a string of the bytes, and decodes
     * that string again.
     */
    private fun decodeTwice(text: String) = String(Base64.decode(String(Base64.decode(text, 0)), 0))

    private val update = UpdateContent("2.6", "5MB", "abc", "修正错误")
    private val links = listOf(DlLink(listOf(CategoryItem("https://a.example/1", "一"), CategoryItem("https://a.example/2", "二")), "影视"))

    @Test
    fun encodeUrlEncodesEveryLinkTwiceAndKeepsNames() {
        val encoded = AppBase("https://home.example/", links, "https://app.example/j.apk", update).encodeUrl()
        assertEquals("https://home.example/", decodeTwice(encoded.dh_link!!))
        assertEquals("https://app.example/j.apk", decodeTwice(encoded.new_app_link!!))
        // assertSame checks that the very same update object is kept.
        assertSame(update, encoded.update_content)
        val category = encoded.dl_links!!.single()
        assertEquals("影视", category.category_name)
        assertEquals(listOf("一", "二"), category.category_items.map { it.item_name })
        assertEquals(listOf("https://a.example/1", "https://a.example/2"), category.category_items.map { decodeTwice(it.item_link) })

        val empty = AppBase(null, null, "", null).encodeUrl()
        assertEquals("", empty.dh_link)
        assertEquals("", empty.new_app_link)
        // A null link list becomes an empty list, not null.
        assertEquals(emptyList<DlLink>(), empty.dl_links)
    }

    @Test
    fun validityNeedsEveryPartButAllowsNoLinks() {
        // An empty link list is valid, where null is not.
        assertFalse(AppBase("h", emptyList(), "n", update).isInValid())
        assertTrue(AppBase("h", null, "n", update).isInValid())
        // A home link of a single space counts as blank.
        assertTrue(AppBase(" ", links, "n", update).isInValid())
        assertTrue(AppBase("h", links, null, update).isInValid())
        assertTrue(AppBase("h", links, "n", null).isInValid())
    }
}
