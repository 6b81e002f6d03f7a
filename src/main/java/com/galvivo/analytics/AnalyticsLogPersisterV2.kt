/*
 * Keeps analytics log records in an in-memory deque and spills them to files in a directory under
 * the app's files dir. Callers take batches through getLogTransaction, which moves up to maxLog
 * records into a HiveLogTransaction. rollback pushes those records back to the front, and commit
 * drops the transaction from the map. saveLogFile writes the whole deque as one JSON array file,
 * optionally AES-encrypted, and clears the deque on success. loadLogFile reads saved files back in
 * sorted name order and deletes each one it loads. Most methods synchronize on the persister, so
 * deque, counter and file operations do not interleave.
 */
package com.galvivo.analytics

import android.content.Context
import android.text.format.Time
import android.util.Log
import com.galvivo.core.Crypto
import com.galvivo.core.Crypto.HashType
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.ui.Resource
import java.io.File
import java.util.Arrays
import java.util.Deque
import java.util.HashMap
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsLogPersisterV2(_logPath: String) {
    /**
     * Maximum number of saved files that loadLogFile reads in one call.
     */
    private val LOG_MAX_COUNT = 1000

    var logPath: String
    /**
     * Oldest records sit at the front, and popLogs takes from there.
     */
    var logDeque: Deque<JSONObject>
    @Volatile
    private var tickCounter: Int
    /**
     * Open transactions by id. An entry is removed only by removeTransaction, which commit and
     * rollback call.
     */
    internal var transactions: HashMap<String, Any>

    init {
        logDeque = LinkedList()

        logPath = _logPath

        val context: Context = HiveCoreInitializer.getInitContext()
        // Created up front so later file writes have a parent directory.
        val file = File(context.filesDir, logPath)
        if (!file.exists())
            file.mkdirs()

        tickCounter = 0
        transactions = HashMap()
    }

    @Synchronized
    fun pushBackLogs(jsonLogData: JSONObject): Boolean {
        logDeque.addLast(jsonLogData)
        return true
    }

    @Synchronized
    fun pushFrontLogs(jsonLogData: JSONObject): Boolean {
        logDeque.addFirst(jsonLogData)
        return true
    }

    @Synchronized
    fun popLogs(): JSONObject? {
        var log: JSONObject? = null
        try {
            // pop throws on an empty deque. That is caught here and null is returned.
            log = logDeque.pop()
        } catch (e: Exception) {
        }
        return log
    }

    @Synchronized
    fun removeTransaction(transactionId: String) {
        transactions.remove(transactionId)
    }

    // Current time in millis followed by a counter that wraps after 99.
    @Synchronized
    fun generateLogFileName(): String {
        val time = Time()
        time.setToNow()
        val theSeconds: Long = time.toMillis(false)
        tickCounter++
        if (tickCounter > 99) {
            tickCounter = 0
        }
        // The counter is zero-padded to two digits. Example: millis 1000 with counter 7 gives
        // "100007", and with counter 12 gives "100012".
        return theSeconds.toString() + tickCounter.toString().padStart(2, '0')
    }

    @Synchronized
    fun getLogCount(): Int {
        return logDeque.size
    }

    @Synchronized
    fun getLogTransaction(maxLog: Int): HiveLogTransaction {
        val transactionId: String = generateLogFileName()
        val hiveLog = HiveLogTransaction(this, transactionId)

        // Registered before any logs are taken, and kept in the map until commit.
        transactions.put(transactionId, hiveLog)

        val deque = LinkedList<JSONObject>()

        // Takes min(maxLog, count). With 5 queued, maxLog 3 moves 3 records and maxLog 10 moves
        // all 5.
        val i: Int = if (maxLog >= getLogCount()) getLogCount() else maxLog

        for (j in 0 until i) {
            val log = popLogs()
            if (log != null) {
                deque.add(log)
            }
        }

        hiveLog.setLogDeque(deque)

        return hiveLog
    }

    @Synchronized
    fun saveLogFile(isCrypt: Boolean): Boolean {
        val fileName: String = generateLogFileName()
        val context: Context = HiveCoreInitializer.getInitContext()
        val hiveFileName = logPath + fileName
        var ret = false

        try {
            // All queued records become one JSON array, oldest first.
            val jsonArray: JSONArray = JSONArray(logDeque)
            for (i in 0 until jsonArray.length()) {
                val jsonObject: JSONObject = jsonArray.get(i) as JSONObject
            }
            var tempString: String = jsonArray.toString()

            if (isCrypt) {
                // The key is derived from the file name.
                tempString = Crypto.encryptAES(
                    HashType.MD5,
                    Crypto.createHash(HashType.MD5, fileName.toByteArray()),
                    tempString
                )
            }

            val fileObject = File(context.filesDir, hiveFileName)
            Resource.writeFile(fileObject, tempString)
            ret = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The deque is emptied only after a successful write, so a failed save keeps the records
        // in memory.
        if (ret) {
            logDeque.clear()
        }

        return ret
    }

    @Synchronized
    fun deleteLogFile(filePath: String): Boolean {
        var ret = false
        val context: Context = HiveCoreInitializer.getInitContext()
        // Returns false without touching disk when the file is absent.
        if (Resource.isExistFile(context, filePath) == false) {
            return ret
        }

        val fileObject = File(context.filesDir, filePath)
        ret = fileObject.delete()

        return ret
    }

    fun getSavedLogFileList(maxCount: Int): Array<String?> {
        val context: Context = HiveCoreInitializer.getInitContext()
        val pathFileObject = File(context.filesDir, logPath)
        if (pathFileObject.exists() == false) {
            return arrayOfNulls<String?>(0)
        }

        // File.list returns null when the path is not a readable directory, which yields an empty
        // array here.
        var list: Array<String?> = pathFileObject.list() ?: return arrayOfNulls<String?>(0)

        // Names are sorted as strings, then cut to the first maxCount.
        Arrays.sort(list)

        if (list.size > maxCount) {
            list = Arrays.copyOf(list, maxCount)
        }

        return list
    }

    @Synchronized
    fun loadLogFile(isCrypt: Boolean) {
        Log.w("ANALYTICSLOG", " loadLogFile Called ")
        val files: Array<String?> = getSavedLogFileList(LOG_MAX_COUNT)

        for (fileName in files) {
            fileName as String
            val hiveFileName = (logPath + fileName).toString()
            val context: Context = HiveCoreInitializer.getInitContext()
            if (Resource.isExistFile(context, hiveFileName) == false) {
                return
            }

            try {
                val data = Resource.readFile(File(context.filesDir, hiveFileName)) ?: return
                var result: String? = String(data)

                if (isCrypt) {
                    // Uses the same file-name-derived key that saveLogFile used.
                    result = Crypto.decryptAES(
                        HashType.MD5,
                        Crypto.createHash(HashType.MD5, fileName.toByteArray()),
                        result
                    )
                }
                val readArray = JSONArray(result)
                val size = readArray.length()
                for (i in 0 until size) {
                    val jobj: JSONObject = readArray.get(i) as JSONObject
                    // Loaded records go after any records already in memory.
                    logDeque.add(jobj)
                }


                // Deleted only after all records were added, so a read, decrypt or parse failure
                // leaves the file on disk.
                deleteLogFile(hiveFileName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Holds one batch taken from the persister under its key. The batch is a separate deque, so
     * the persister no longer holds those records unless rollback returns them.
     */
    inner class HiveLogTransaction constructor(mLogPersister: AnalyticsLogPersisterV2, key: String) {
        private var mLogPersister: AnalyticsLogPersisterV2
        internal var key: String
        var logs: Deque<JSONObject>

        fun setLogDeque(argDeque: Deque<JSONObject>) {
            logs = argDeque
        }

        fun commit() {
            // Removes only the map entry, because the records already left the persister's deque.
            mLogPersister.removeTransaction(key)
        }

        // Puts the taken logs back at the front of the persister's queue.
        fun rollback() {
            for (json in logs.descendingIterator()) {
                mLogPersister.pushFrontLogs(json)
            }
            mLogPersister.removeTransaction(key)
        }

        init {
            logs = LinkedList()
            this.mLogPersister = mLogPersister
            this.key = key
        }
    }
}
