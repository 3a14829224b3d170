package com.mitetec.teacherworkspace.lecturedetail.model

/** Google's token endpoint's answer to a server auth code. */
data class GoogleSignInAccessTokenDataClass(val access_token: String?)
