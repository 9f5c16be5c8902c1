package com.example.mgapp.ui.screens

internal class ItemContentTypeAtSecond(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException for a bad index; the type may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
