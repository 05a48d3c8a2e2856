package me.brimetec.nophone

/**
 * An installed launcher app, saved as JSON under one of the three custom app slots.
 */
data class CustomAppData(val appName: String, val packageName: String)
