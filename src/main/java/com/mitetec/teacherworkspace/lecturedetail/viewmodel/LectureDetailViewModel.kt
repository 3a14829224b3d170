/*
 * Keeps the lecture detail screen's choices in a view model, so they live past changes to its
 * views, and makes its backend calls through a Retrofit service. Most calls return a new LiveData,
 * which gets a single Result once its background thread ends; the Firebase sign-in always posts to
 * the same LiveData. A Course, chapter and session must be selected before the start and schedule
 * requests, and included sections need their own chapter and session. The Firebase details call
 * reports through main-thread callbacks, and the camera update reports to its listener as soon as
 * it has checked its writes.
 */
package com.mitetec.teacherworkspace.lecturedetail.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.mitetec.swsutils.interfaces.ResponseListener
import com.mitetec.teacherworkspace.R
import com.mitetec.teacherworkspace.lecturedetail.model.GoogleSignInAccessTokenDataClass
import com.mitetec.teacherworkspace.lecturedetail.model.LectureRequest
import com.mitetec.teacherworkspace.lecturedetail.model.LectureVendor
import com.mitetec.teacherworkspace.lecturedetail.model.SectionSelection
import com.mitetec.teacherworkspace.twshome.APIService.TWSAPIService
import com.mitetec.teacherworkspace.twshome.model.CourseSummary
import com.mitetec.teacherworkspace.twshome.model.ScheduledSessions
import com.mitetec.teacherworkspace.twshome.model.SectionLectureDetails
import com.next.common.FirebaseObjectDataProcessor
import com.next.common.model.Chapter
import com.next.common.model.Course
import com.next.common.model.SessionDTO
import com.next.globalutils.ApplicationCommon
import mitetec.networklibrary.interfaces.WebServiceResponseListener
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * The lecture detail screen's choices and its calls to the backend. Each call runs on its own thread
 * and posts its Result to the LiveData it returns. The intent's extras arrive in savedState.
 */
class LectureDetailViewModel(application: Application, private val savedState: SavedStateHandle) : AndroidViewModel(application) {
    /**
     * Responses are parsed with Gson, and the base URL is read from resources.
     */
    private val api = Retrofit.Builder()
        .baseUrl(application.getString(R.string.backend_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TWSAPIService::class.java)

    /**
     * The fragment gets this list by reference, and the vendor observer adds vendor names to it.
     */
    private val lectureTypeOptions = mutableListOf<String>()
    private var vendors = listOf<LectureVendor>()
    private var courses = listOf<Course>()
    private var sectionsSelection = listOf<SectionSelection>()
    private var lectureType: String? = null
    private var selectedCourse: Course? = null
    private var selectedChapter: Chapter? = null
    private var selectedSession: SessionDTO? = null
    private var selectedDate: Long? = null
    private var selectedStartTime: Long? = null
    private var selectedEndTime: Long? = null
    private var selectedResolution = "720p"
    private var vendorAccessToken: String? = null
    private var gPlusLoginIdToken: String? = null
    private var gPlusLoginAuthCode: String? = null
    private var lectureInfo: TWSAPIService.LectureInfo? = null
    private var mFirebasePath: String? = null
    /**
     * Read when the activity closes, to decide whether to return RESULT_OK.
     */
    private var refreshSFTOnFinish = false
    /** An observer gets only the sign-in results that arrive after it observes, not an earlier attempt's. */
    private val firebaseSignIn = object : MutableLiveData<Result<String?>>() {
        private var firebaseSignInResults = 0

        override fun setValue(value: Result<String?>) {
            // The count goes up before super.setValue, because super.setValue reaches observers at
            // once, and the check in the wrapper must already see the new count.
            firebaseSignInResults++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in Result<String?>>) {
            // For example, if the count is 2 at observe time, the current value LiveData replays
            // is dropped, and the next result makes the count 3, so it is passed on.
            val seen = firebaseSignInResults
            super.observe(owner) { if (firebaseSignInResults > seen) observer.onChanged(it) }
        }
    }

    /**
     * runCatching turns any exception, including a failed !!, into a failed Result. postValue is
     * needed because the value is set off the main thread.
     */
    private fun <T> request(into: MutableLiveData<Result<T>> = MutableLiveData(), call: () -> T): LiveData<Result<T>> {
        Thread { into.postValue(runCatching(call)) }.start()
        return into
    }

    /**
     * A response other than 2xx becomes an HttpException, so the Result fails; a successful
     * response may still have a null body.
     */
    private fun <T> Call<T>.result(): T? = execute().let { if (it.isSuccessful) it.body() else throw HttpException(it) }

    fun getLectureTypeOptions() = lectureTypeOptions

    fun fetchVendors() = request { api.getVendors().result() }

    fun setVendors(list: List<LectureVendor>) {
        vendors = list
    }

    /**
     * Returns the first match, or null when none matches.
     */
    fun getVendorNameFromLectureType(type: String) = vendors.firstOrNull { it.lectureType == type }?.name

    fun getVendorSignInUrl(name: String) = vendors.firstOrNull { it.name == name }?.signInUrl

    fun setLectureType(type: String) {
        lectureType = type
    }

    fun isGSuiteUser() = ApplicationCommon.getInstance().b2BLoginResult.isGSuiteUser

    fun getCourses() = request { api.getCourses().result() }

    fun setCourses(list: List<Course>) {
        courses = list
    }

    fun getCourse(id: Long) = courses.firstOrNull { it.id == id }

    fun createDummyChapter(): LiveData<Result<Course?>> {
        val course = selectedCourse
        // The course is read before the thread starts; when none is selected, !! fails inside the
        // call, and the Result is a failure.
        return request { api.createChapterSet(course!!).result() }
    }

    fun getChapters(coursePlanId: Long) = request { api.getChapters(coursePlanId).result() }

    fun getSelectedCourse() = selectedCourse

    fun setSelectedCourse(course: Course?) {
        selectedCourse = course
    }

    fun getSelectedChapter() = selectedChapter

    fun setSelectedChapter(chapter: Chapter?) {
        selectedChapter = chapter
    }

    fun getSelectedSession() = selectedSession

    fun setSelectedSession(session: SessionDTO?) {
        selectedSession = session
    }

    fun getSelectedDate() = selectedDate

    fun setSelectedDate(date: Long?) {
        selectedDate = date
    }

    fun getSelectedStartTime() = selectedStartTime

    fun setSelectedStartTime(time: Long?) {
        selectedStartTime = time
    }

    fun getSelectedEndTime() = selectedEndTime

    fun setSelectedEndTime(time: Long?) {
        selectedEndTime = time
    }

    fun getSelectedResolution() = selectedResolution

    fun setSelectedResolution(resolution: String) {
        selectedResolution = resolution
    }

    fun getSectionsSelection() = sectionsSelection

    /** Each load makes a fresh selection, one per section that studies the selected course. */
    fun getCoursePlanOfAllSections(): LiveData<Result<List<CourseSummary>?>> {
        val coursePlanId = selectedCourse?.id
        return request {
            // The old selections are replaced, so sections checked earlier start unchecked again.
            api.getOtherSections(coursePlanId!!).result().also { sectionsSelection = it.orEmpty().map(::SectionSelection) }
        }
    }

    fun checkForActiveSessions(): LiveData<Result<SectionLectureDetails?>> {
        val sectionId = selectedCourse?.sectionId
        return request { api.getActiveSessions(sectionId!!).result() }
    }

    /** Lectures scheduled in the section that overlap this one; starting now is the instant now. */
    fun checkForScheduledSessions(): LiveData<Result<List<ScheduledSessions>>> {
        val sectionId = selectedCourse?.sectionId
        // Starting now with no times gives start = end = now; a start with no end gives a
        // zero-length range at the start time.
        val start = selectedStartTime ?: System.currentTimeMillis()
        val end = selectedEndTime ?: start
        return request { api.getScheduledSessions(sectionId!!, start, end).result().orEmpty() }
    }

    fun endCurrentActiveSessions(sessionIds: ArrayList<Long>) = request { api.endSessions(sessionIds).result() }

    fun getScheduledLectureId() = savedState.get<Long>("scheduledLectureId")

    private fun lectureRequest(): LectureRequest {
        // These !! checks run on the calling thread, before any request, so a missing choice
        // throws to the caller and is not returned as a failed Result.
        val course = selectedCourse!!
        val chapter = selectedChapter!!
        val session = selectedSession!!
        return LectureRequest(
            course.id, chapter.id, session.id, course.sectionId,
            vendors.firstOrNull { it.name == lectureType }?.lectureType, vendorAccessToken, selectedResolution,
            getScheduledLectureId(), selectedStartTime, selectedEndTime,
            sectionsSelection.filter { it.isSelected }.map {
                LectureRequest.OtherSection(
                    it.getCourseSummary().getSectionId(), it.getCourseSummary().getCoursePlanId(),
                    it.getSelectedChapter()!!.id, it.getSelectedSession()!!.id
                )
            }
        )
    }

    fun startLecture(): LiveData<Result<TWSAPIService.LectureInfo?>> {
        val body = lectureRequest()
        // Only starting a lecture keeps the returned info for getLectureInfo.
        return request { api.startLecture(body).result().also { lectureInfo = it } }
    }

    fun scheduleLecture(): LiveData<Result<TWSAPIService.LectureInfo?>> {
        val body = lectureRequest()
        return request { api.scheduleLecture(body).result() }
    }

    fun getLectureInfo() = lectureInfo

    fun getFirebaseSignIn(): LiveData<Result<String?>> = firebaseSignIn

    fun fetchCustomTokenAndSignIn() {
        // Posts to the shared LiveData, so only observers that started before this call see the
        // result.
        request(firebaseSignIn) {
            // A null token body turns into an empty token.
            val task = FirebaseAuth.getInstance().signInWithCustomToken(api.getFirebaseCustomToken().result().orEmpty())
            if (task.isSuccessful) task.result?.uid else throw task.exception!!
        }
    }

    fun fetchFireBaseDetails(listener: WebServiceResponseListener<FirebaseObjectDataProcessor>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val details = api.getFirebaseDetails().result()
                main.post { listener.onSuccess(FirebaseObjectDataProcessor(details)) }
            } catch (e: IOException) {
                main.post { listener.onNoConnection() }
            } catch (e: Exception) {
                main.post { listener.onFailure(e) }
            }
        }.start()
    }

    fun setMFirebasePath(path: String) {
        mFirebasePath = path
    }

    /** Turns the camera of each ended session off in the realtime database. */
    fun updateCameraValueInDB(sessionIds: ArrayList<Long>, listener: ResponseListener) {
        // With no path set, the listener gets the failure, and nothing is written.
        val path = mFirebasePath ?: return listener.onFailure("The Firebase database is not known")
        val sessions = FirebaseDatabase.getInstance(path).getReference("live_sessions")
        // Each session gets its own write. Success is reported with every id only when every task
        // reports success; otherwise the first failing task's message is passed on.
        val failed = sessionIds.map { sessions.child(it.toString()).child("camera").setValue(false) }.firstOrNull { !it.isSuccessful }
        if (failed == null) listener.onResponseRecieved(sessionIds) else listener.onFailure(failed.exception?.message)
    }

    fun isRefreshSFTOnFinish() = refreshSFTOnFinish

    fun setRefreshSFTOnFinish(refresh: Boolean) {
        refreshSFTOnFinish = refresh
    }

    fun setGPlusLoginIdToken(token: String?) {
        gPlusLoginIdToken = token
    }

    fun setGPlusLoginAuthCode(code: String?) {
        gPlusLoginAuthCode = code
    }

    /** Exchanges the server auth code of the Google sign-in for an access token. */
    fun getGoogleAccessToken(): LiveData<Result<GoogleSignInAccessTokenDataClass?>> {
        val app = getApplication<Application>()
        // With no sign-in yet, an empty code is sent.
        val code = gPlusLoginAuthCode.orEmpty()
        return request {
            // The authorization_code grant type exchanges the server auth code, and it is sent
            // with the same client id used for the sign-in.
            api.getGoogleAccessToken(app.getString(R.string.google_token_url), code, app.getString(R.string.google_server_client_id), "authorization_code").result()
        }
    }

    fun setVendorAccessToken(token: String?) {
        vendorAccessToken = token
    }
}
