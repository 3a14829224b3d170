// Stand-in for the maker's network library (mitetec.networklibrary): a callback of one web service call.
package mitetec.networklibrary.interfaces

interface WebServiceResponseListener<T> {
    fun onSuccess(result: T)
    fun onFailure(vararg requestParams: Any)
    fun onNoConnection()
}
