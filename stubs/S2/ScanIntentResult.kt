// Stand-in for the scrambled package of zxing-android-embedded 4.3.0's ScanIntentResult: the served class itself.
package S2

typealias ScanIntentResult = com.journeyapps.barcodescanner.ScanIntentResult
