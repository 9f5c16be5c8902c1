package com.example.mgapp.ui.screens

internal class ItemKeyAtSecond(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when the index falls outside the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
