/*
 * Key function that returns null for every item, so it supplies no key.
 */
package com.example.mgapp.ui.screens

object NoItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
