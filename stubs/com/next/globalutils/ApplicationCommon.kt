// Stand-in for the maker's global utilities (com.next.globalutils): the signed-in teacher, as its login left it.
// Sign-in is not rebuilt: the teacher starts with no permissions and no G Suite account.
package com.next.globalutils

class ApplicationCommon private constructor() {
    var b2BLoginResult = B2BLoginResult()

    class B2BLoginResult {
        val permissions = mutableSetOf<Pair<Int, Int>>()
        var isGSuiteUser = false

        fun isPermissionPresent(moduleId: Int, permissionId: Int) = permissions.contains(moduleId to permissionId)
    }

    companion object {
        private val instance = ApplicationCommon()
        fun getInstance() = instance
    }
}
