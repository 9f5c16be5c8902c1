package com.example.mgapp.ui.screens

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must be valid for items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
