package com.example.mgapp.ui.screens

/**
 * Key function that returns null for every item it receives.
 */
private val noKeyItemKey: (Any?) -> Any? = { null }
