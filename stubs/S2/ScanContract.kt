// Stand-in for the scrambled package of zxing-android-embedded 4.3.0's ScanContract: the served class itself.
package S2

typealias ScanContract = com.journeyapps.barcodescanner.ScanContract
