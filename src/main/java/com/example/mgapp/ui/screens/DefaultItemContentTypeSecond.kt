package com.example.mgapp.ui.screens

// Default content type for lazy list items: none.
internal object DefaultItemContentTypeSecond : (Any?) -> Nothing? {
    /**
     * Ignores the item, so all items get one null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
