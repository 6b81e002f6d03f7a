package com.galvivo

import android.content.pm.PackageManager

import com.galvivo.logger.LoggerImpl
import com.galvivo.permission.PermissionImpl

import java.util.ArrayList

object Permission {
    // region Interfaces
    /**
     * 권한 설정 페이지 데이터를 전달받을 interface를 정의함.
     */
    interface PermissionViewDataListener {
        /**
         * data may be null. result carries the outcome.
         */
        fun onPermissionViewData(result: ResultAPI, data: PermissionViewData?)
    }
    // endregion

    // region Functions
    /**
     * 권한 설정 페이지 데이터를 획득 요청.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun requestPermissionViewData(listener: PermissionViewDataListener) {
        // The listener appears through its toString.
        LoggerImpl.apiCalledLog(TAG, "listener = %s".format(listener))
        PermissionImpl.requestPermissionViewData(listener)
        // The return log has no payload. Results reach the caller only through the listener.
        LoggerImpl.apiReturnLog(TAG, "")
    }
    // endregion

    // region Other
    val TAG = Permission::class.java.simpleName

    /**
     * 권한 정보를 담고 있는 객체
     *
     * @property title 권한의 제목
     * @property contents 권한 설명
     * @property nativePermissionName Android의 권한 이름(Permissions.STORAGE)
     * @property permissionCategory 권한의 종류 카테고리
     */
    class PermissionViewUnitData(
        var title: String,
        var contents: String,
        var nativePermissionName: String,
        var permissionCategory: PermissionCategory
    )

    /**
     * 권한 설정 페이지의 데이터를 나타냄
     *
     * @property contents    권한 설정 페이지의 주요 정보를 나타냄
     * @property permissions 권한목록
     * @property commons     공통 권한목록
     */
    class PermissionViewData(
        var contents: String,
        var permissions: ArrayList<PermissionViewUnitData>,
        var commons: ArrayList<PermissionViewUnitData>
    ) {
        /**
         * Layout: header, contents, then four lines per entry (title, contents, native name,
         * category name). Permissions are listed before commons, with no marker between the two
         * lists.
         */
        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("\n==== PermissionViewData ====\n")
            sb.append("\n")
            sb.append(contents)
            sb.append("\n")
            for (data in permissions) {
                sb.append("\n")
                sb.append(data.title)
                sb.append("\n")
                sb.append(data.contents)
                sb.append("\n")
                sb.append(data.nativePermissionName)
                sb.append("\n")
                sb.append(data.permissionCategory)
                sb.append("\n")
            }
            for (data in commons) {
                sb.append("\n")
                sb.append(data.title)
                sb.append("\n")
                sb.append(data.contents)
                sb.append("\n")
                sb.append(data.nativePermissionName)
                sb.append("\n")
                sb.append(data.permissionCategory)
                sb.append("\n")
            }
            return sb.toString()
        }
    }

    /**
     * 권한의 카테고리를 나타내는 Enum class
     *
     * @property id 권한의 id
     */
    enum class PermissionCategory(val id: Int) {
        /**
         * id is separate from ordinal. For example, Other has ordinal 9 but id 99999, while the
         * others run 1–9.
         */
        Camera(1), Contacts(2), Location(3), Microphone(4), Phone(5), Photo(6), Push(7), Storage(8), Common(9), Other(
            99999
        )
    }
    // end region
}
