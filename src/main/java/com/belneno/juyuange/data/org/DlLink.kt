/*
 * Groups category items under a name; encodeUrl copies the group with each item's link
 * double-encoded through CategoryItem.encodeUrl.
 */
package com.belneno.juyuange.data.org

data class DlLink(
        val category_items: List<CategoryItem>,
        val category_name: String
) {
    fun encodeUrl():DlLink {
        val list = mutableListOf<CategoryItem>()
        category_items.forEach {
            list.add(it.encodeUrl())
        }
        return DlLink(list,category_name)
    }
}
