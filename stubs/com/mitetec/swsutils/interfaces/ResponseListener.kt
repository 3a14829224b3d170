// Stand-in for the maker's sws utilities (com.mitetec.swsutils): a callback of one result.
package com.mitetec.swsutils.interfaces

interface ResponseListener {
    fun onResponseRecieved(response: Any?)
    fun onFailure(errorMessage: String?)
}
