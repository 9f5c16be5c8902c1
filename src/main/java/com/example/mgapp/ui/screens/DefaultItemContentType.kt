package com.example.mgapp.ui.screens

// Default content type for lazy list items: none.
internal object DefaultItemContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item shares the same null type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
