package com.example.mgapp.ui.screens

/**
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
private fun itemKeyMapper(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> key(items[index]) }
