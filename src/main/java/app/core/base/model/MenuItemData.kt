package app.core.base.model

/**
 * One link of the drawer menu; url is Base64-encoded twice.
 */
data class MenuItemData(
    val id: Int,
    val title: String,
    val url: String
)
