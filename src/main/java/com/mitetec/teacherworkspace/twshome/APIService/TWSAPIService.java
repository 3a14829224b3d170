/*
 * Declares, as a Retrofit interface, the backend calls for live lectures: lecture vendors,
 * courses, a course plan's chapters and other sections, creating a plan, a section's live and
 * scheduled sessions, starting, scheduling and ending sessions, and Firebase and Google access
 * details. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it. Relative paths resolve against the base URL of the Retrofit instance that creates
 * the service. Session calls sit under v2 and the others under v1. LectureInfo is the answer shape
 * that the start and schedule calls share.
 */
package com.mitetec.teacherworkspace.twshome.APIService;

import com.mitetec.teacherworkspace.lecturedetail.model.GoogleSignInAccessTokenDataClass;
import com.mitetec.teacherworkspace.lecturedetail.model.LectureRequest;
import com.mitetec.teacherworkspace.lecturedetail.model.LectureVendor;
import com.mitetec.teacherworkspace.twshome.model.CourseSummary;
import com.mitetec.teacherworkspace.twshome.model.ScheduledSessions;
import com.mitetec.teacherworkspace.twshome.model.SectionLectureDetails;
import com.next.common.FirebaseObject;
import com.next.common.model.Chapter;
import com.next.common.model.Course;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The teacher workspace backend, as this screen calls it. */
public interface TWSAPIService {
    @GET("v1/live_lecture/vendors")
    Call<List<LectureVendor>> getVendors();

    @GET("v1/courses")
    Call<List<Course>> getCourses();

    /**
     * Retrofit puts coursePlanId in place of {id}, and getOtherSections does the same with its
     * argument.
     */
    @GET("v1/course_plans/{id}/chapters")
    Call<List<Chapter>> getChapters(@Path("id") long coursePlanId);

    /** Creates the chapter set of a course that has no course plan yet, and answers with its new id. */
    @POST("v1/course_plans")
    Call<Course> createChapterSet(@Body Course course);

    @GET("v1/course_plans/{id}/other_sections")
    Call<List<CourseSummary>> getOtherSections(@Path("id") long coursePlanId);

    @GET("v2/live_session/active")
    Call<SectionLectureDetails> getActiveSessions(@Query("sectionId") long sectionId);

    /**
     * Ends several sessions in one request; the id list travels in the body, serialized by the
     * instance's converter.
     */
    @PUT("v2/live_session/end")
    Call<String> endSessions(@Body List<Long> sessionIds);

    @GET("v2/live_session/scheduled")
    Call<List<ScheduledSessions>> getScheduledSessions(@Query("sectionId") long sectionId, @Query("startTime") long startTime, @Query("endTime") long endTime);

    /**
     * Start and schedule send the same LectureRequest body and differ only in path; both answer
     * with LectureInfo.
     */
    @POST("v2/live_session")
    Call<LectureInfo> startLecture(@Body LectureRequest request);

    @POST("v2/live_session/schedule")
    Call<LectureInfo> scheduleLecture(@Body LectureRequest request);

    @GET("v1/firebase/custom_token")
    Call<String> getFirebaseCustomToken();

    @GET("v1/firebase/details")
    Call<FirebaseObject> getFirebaseDetails();

    @FormUrlEncoded
    @POST
    Call<GoogleSignInAccessTokenDataClass> getGoogleAccessToken(@Url String tokenUrl, @Field("code") String code, @Field("client_id") String clientId, @Field("grant_type") String grantType);

    /** A started or scheduled lecture; gmeetUrl is the meeting link of a vendor's lecture. */
    class LectureInfo {
        /**
         * The ids are boxed Long, so an answer that lacks one leaves it null rather than zero.
         */
        private Long sessionId;
        private Long wowzaSessionId;
        private String gmeetUrl;

        public Long getSessionId() {
            return sessionId;
        }

        public Long getWowzaSessionId() {
            return wowzaSessionId;
        }

        public String getGmeetUrl() {
            return gmeetUrl;
        }
    }
}
