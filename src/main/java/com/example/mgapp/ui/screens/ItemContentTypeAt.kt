package com.example.mgapp.ui.screens

/** Maps a row index to the content type of the item at that index. */
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * index must lie within items; otherwise List.get throws IndexOutOfBoundsException. The result
     * may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
