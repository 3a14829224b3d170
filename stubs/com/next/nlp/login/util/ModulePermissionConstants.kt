// Stand-in for the maker's login module (com.next.nlp.login): the module and permission ids it grants.
package com.next.nlp.login.util

object ModulePermissionConstants {
    enum class ModuleEnum(val id: Int) { M_LL(7) }
    enum class PermissionEnum(val id: Int) { LIVE_LECTURE(31) }
}
