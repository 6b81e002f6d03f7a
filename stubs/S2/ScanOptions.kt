// Stand-in for the scrambled package of zxing-android-embedded 4.3.0's ScanOptions: the served class itself.
package S2

typealias ScanOptions = com.journeyapps.barcodescanner.ScanOptions
