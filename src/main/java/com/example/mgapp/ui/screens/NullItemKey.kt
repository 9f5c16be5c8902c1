package com.example.mgapp.ui.screens

/** Per-item function that returns null for every item. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Every item maps to null, so no item gets its own key.
     */
    override fun invoke(item: Any?): Any? = null
}
