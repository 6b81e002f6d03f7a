package com.galvivo.core.configuration

/**
 * Generation of the SDK interface the game uses.
 */
enum class HiveInterfaceType {
    C2S,
    V1,
    V4
}
