// Stand-in for the maker's common module (com.next.common): the backend's Firebase details and their processor.
package com.next.common

class FirebaseObject(val database: String?)

class FirebaseObjectDataProcessor(val response: FirebaseObject?)
