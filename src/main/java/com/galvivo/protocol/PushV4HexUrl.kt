/*
 * Keeps a hex-digit string for each of the real, sandbox, test and dev environments, all mutable
 * and decoded elsewhere.
 */
package com.galvivo.protocol

object PushV4HexUrl {
    var real = "68747470733a2f2f6e6f74696669636174696f6e2e7170796f752e636e"

    var sandbox = "68747470733a2f2f73616e64626f782d6e6f74696669636174696f6e2e7170796f752e636e"

    var test = "68747470733a2f2f746573742d6e6f74696669636174696f6e2e7170796f752e636e"

    var dev = "68747470733a2f2f6465762d6e6f74696669636174696f6e2e7170796f752e636e"
}
