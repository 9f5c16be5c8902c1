/*
 * Maps a list index to the key computed for the item at that index.
 */
package com.example.mgapp.ui.screens

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Any?) -> Any?{
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
