package com.galvivo.auth

import com.galvivo.AuthV4
import com.galvivo.Permission
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * Permission onPermissionViewData callback에서 ResultAPI의 Code 부분을 외부에 제공되는 Code로 나타낸다.
 * */
internal class AuthImplPermissionViewDataListener(private val apiName: String, private val listener: Permission.PermissionViewDataListener):Permission.PermissionViewDataListener{
    override fun onPermissionViewData(result: ResultAPI, data: Permission.PermissionViewData?) {
        var innerResult = result
        // The legacy and V4 forms of each code map to one public code, rebuilt with first value 0.
        // Other codes pass through untouched.
        when(innerResult.code){
            //외부에서 skip에 대한 코드는 AuthSkipPermissionView 코드로 관리되기 떄문에  AuthV4SkipPermissionView 대한 매핑 작업 시행
            ResultAPI.Code.AuthSkipPermissionView,ResultAPI.Code.AuthV4SkipPermissionView -> innerResult = ResultAPI(0,ResultAPI.Code.AuthSkipPermissionView)
            //외부에서 request 대한 코드는 AuthInProgressRequestPermissionViewData 코드로 관리되기 떄문에 AuthV4InProgress 대한 매핑 작업 시행
            ResultAPI.Code.AuthInProgressRequestPermissionViewData,ResultAPI.Code.AuthV4InProgress -> innerResult = ResultAPI(0,
                ResultAPI.Code.AuthInProgressRequestPermissionViewData)
            else -> {}
        }
        // The log and the listener both get the mapped result. A null data logs as empty text.
        LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, "$innerResult${data?.toString()?:""}")
        listener.onPermissionViewData(innerResult,data)
    }
}
