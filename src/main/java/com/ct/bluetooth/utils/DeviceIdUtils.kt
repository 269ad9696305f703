/*
 * Produces a device identifier that stays the same across calls, plus two package-manager helpers.
 * getDeviceId returns the value cached in SharedPreferences. Failing that, it tries getIMEI, which
 * gives a value only below Android 10, and then createUUID. Whatever it finds is written back to
 * the cache. createUUID keeps its id in a file named system_file under Downloads/system_config. On
 * Android 10 and above it reaches that file through the MediaStore Downloads collection; below
 * that it uses plain file I/O. If the file already exists, its first line is used in place of a
 * new random value.
 */
package com.ct.bluetooth.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.UUID

class DeviceIdUtils {
    companion object {

        /**
         * Preferences file and key that getDeviceId reads and writes; no other method here touches
         * them.
         */
        private var SP_NAME = "device_info"
        private var SP_KEY_DEVICE_ID = "device_id"

        /**
         * Both storage branches locate the id file as Downloads/system_config/system_file; on
         * Android 10 and above TEMP_FILE_NAME is also the TITLE that the MediaStore lookup
         * matches.
         */
        private var TEMP_DIR = "system_config"
        private var TEMP_FILE_NAME = "system_file"

        private var TEMP_FILE_NAME_MIME_TYPE = "application/octet-stream"
        private val TAG: String = DeviceIdUtils::class.java.simpleName

        /**
         * An empty stored string counts as missing (TextUtils.isEmpty), so it is recomputed. The
         * computed value is saved with apply(), which writes asynchronously, and later calls
         * return it from the cache.
         */
        fun getDeviceId(context: Context): String? {
            val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            var deviceId = sp.getString(SP_KEY_DEVICE_ID, null)

            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId
            }

            // 先尝试用IMEI去做标识
            deviceId = getIMEI(context)

            // getIMEI returns null on Android 10 and above, so there the id always comes from
            // createUUID.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = createUUID(context)
            }
            sp.edit().putString(SP_KEY_DEVICE_ID, deviceId).apply()
            return deviceId
        }

        /**
         * Starts from a random UUID with its four dashes removed, so 36 characters become 32. The
         * value is kept only when no stored file is found or reading the file fails; otherwise the
         * file's content wins.
         */
        private fun createUUID(context: Context): String {
            var guid: String = UUID.randomUUID().toString().replace("-", "") //先new一个出来
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  // Android 10 及以上使用MediaStore
                // Android 10+ path: the file is looked up and created through the shared Downloads
                // collection instead of by file path.
                val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                val resolver = context.contentResolver

                //查询是否存在此设备ID的文件
                val projection = arrayOf(MediaStore.Images.ImageColumns._ID)
                val selection = MediaStore.Images.ImageColumns.TITLE + "=?"
                val selectionArgs = arrayOf(TEMP_FILE_NAME)
                var cursor: Cursor? = null
                // Matches entries whose title equals TEMP_FILE_NAME; when several match, only the
                // first row's _ID is used to build the content URI.
                cursor = resolver.query(collection, projection, selection, selectionArgs, null)
                if (null != cursor && cursor.moveToFirst()) {  // 文件存在，则直接读取
                    val item =
                        ContentUris.withAppendedId(collection, cursor.getLong(0))
                    // The cursor is closed as soon as the row id is read, before the file content
                    // is opened.
                    cursor.close()
                    var inputStream: InputStream? = null
                    var reader: BufferedReader? = null
                    try {
                        inputStream = resolver.openInputStream(item)
                        inputStream?.let {
                            reader = BufferedReader(InputStreamReader(it))
                            // The file is written without a line terminator, so readLine returns
                            // the whole stored id. If an IOException occurs, guid keeps the fresh
                            // random value, which is not written back to the file.
                            guid = reader!!.readLine()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            reader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                } else {  // 文件不存在，则创建文件并写入
                    cursor?.close()
                    val values = ContentValues()
                    // TITLE and DISPLAY_NAME both get TEMP_FILE_NAME; the TITLE is what the lookup
                    // above matches on later calls.
                    values.put(MediaStore.MediaColumns.TITLE, TEMP_FILE_NAME)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, TEMP_FILE_NAME_MIME_TYPE)
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, TEMP_FILE_NAME)
                    values.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DOWNLOADS + File.separator + TEMP_DIR
                    )
                    // If insert returns null, nothing is written, and the random guid is returned
                    // without being stored in a file.
                    val uri = resolver.insert(collection, values)
                    uri?.let {
                        var outputStream: OutputStream? = null
                        try {
                            outputStream = resolver.openOutputStream(it)
                            // Stores the raw bytes of the 32-character id with no newline,
                            // matching how the read branch uses readLine.
                            outputStream?.write(guid.toByteArray())
                        } catch (e: IOException) {
                            e.printStackTrace()
                        } finally {
                            try {
                                outputStream?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } else {  // Android 10以下使用传统文件方式
                //创建文件夹
                val downloadFile =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // Pre-Android 10 path: a plain directory under the public Downloads folder. A
                // failed mkdirs is only logged; file creation below then fails too and ends in the
                // catch.
                val dirFile = File(downloadFile, TEMP_DIR)

                if (!dirFile.exists()) {
                    val mkdirs = dirFile.mkdirs()
                    if (!mkdirs) {
                        Log.e(TAG, "文件夹创建失败: ${dirFile.path}")
                    }
                }
                val file = File(dirFile, TEMP_FILE_NAME)
                if (file.exists()) {
                    //如果文件存在,读取内容
                    var fileReader: FileReader? = null
                    var bufferedReader: BufferedReader? = null
                    try {
                        fileReader = FileReader(file)
                        bufferedReader = BufferedReader(fileReader)
                        // Only the first line of the file is taken as the id.
                        guid = bufferedReader.readLine()
                        bufferedReader.close()
                        fileReader.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            bufferedReader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        try {
                            fileReader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    // Returns early with the stored value, skipping the write branch.
                    return guid
                } else {
                    //如果文件不存在，创建新的文件
                    var fileWriter: FileWriter? = null
                    try {
                        // createNewFile returns false if the file already exists; that case is
                        // logged, and the random guid is returned without being saved.
                        val created = file.createNewFile()
                        if (created) {
                            // The false argument opens the writer in overwrite mode rather than
                            // append mode.
                            fileWriter = FileWriter(file, false)
                            fileWriter.write(guid)
                        } else {
                            Log.e(TAG, "文件创建失败：${file.path}")
                        }
                    } catch (e: IOException) {
                        Log.e(TAG, "文件创建失败：${file.path}")
                        e.printStackTrace()
                    } finally {
                        try {
                            fileWriter?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Reached on every path except the legacy read branch, with either the value read back
            // or the fresh random one.
            return guid
        }

        /**
         * Returns null on Android 10 and above without touching TelephonyManager. Below that it
         * returns TelephonyManager.deviceId, and any exception from the lookup also yields null.
         */
        private fun getIMEI(context: Context): String? {
            var deviceId: String? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return null
            }
            try {
                val telephonyManager: TelephonyManager? =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                deviceId = telephonyManager?.deviceId
            } catch (e: Exception) {
                return null
            }
            return deviceId
        }

        /**
         * 得到版本号
         *
         * @return 版本号
         */
        fun getVersion(context: Context): String {
            // Looks up this app's own package; when the lookup throws NameNotFoundException, the
            // method returns "1" instead of a version name.
            var myPackageInfo: PackageInfo? = null
            val pm = context.packageManager
            try {
                myPackageInfo = pm.getPackageInfo(context.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return if (myPackageInfo != null)
                myPackageInfo.versionName.toString()
            else {
                "1"
            }
        }

        /**
         * True whenever getPackageInfo returns a result; NameNotFoundException and any other
         * Throwable both yield false.
         */
        fun isPackageInstalled(mContext: Context, packageName: String): Boolean {
            return try {
                val info = mContext.packageManager.getPackageInfo(packageName, 0)
                if (info != null) {
                    true
                } else {
                    false
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                false
            } catch (e: Throwable) {
                false
            }
        }

    }
}
