package com.veldevik.hive

/**
 * The bridge's part for the older social API. HbrwHive holds one; the game's scripts make no social calls
 * through the bridge yet, so it has no members.
 */
class HbrwHiveSocial
