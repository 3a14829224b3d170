// Stand-in for the live lecture module's model (com.mitetec.livelecture): the attendance a live class took.
package com.mitetec.livelecture.model

import android.os.Parcel
import android.os.Parcelable

class AttendanceInfo(val sessionId: Long) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeLong(sessionId)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<AttendanceInfo> {
        override fun createFromParcel(source: Parcel) = AttendanceInfo(source.readLong())
        override fun newArray(size: Int) = arrayOfNulls<AttendanceInfo>(size)
    }
}
