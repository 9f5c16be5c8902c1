/*
 * Maps a list index to the content type of the item at that index.
 */
package com.example.mgapp.ui.screens

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    /**
     * The index must be a Number within the list bounds, or the cast or lookup throws.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
