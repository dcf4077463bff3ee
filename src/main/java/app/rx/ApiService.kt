/*
 * Declares the Retrofit endpoints of the server API. Every method is a POST to a path relative to
 * the base URL set in ApiServiceHolder, sends the caller's prebuilt RequestBody unchanged as the
 * whole request body, and returns an Observable of RequestParams. The imports rename POST, Body,
 * RequestBody and Observable to o_2, a_2, b0_2 and e_2. Nothing is sent until the Observable is
 * subscribed. With the RxJava2 adapter each subscription issues its own request, and failures
 * reach onError, including a reply that cannot be converted.
 */
package app.rx

import app.bean.RequestParams
import okhttp3.RequestBody as b0_2
import io.reactivex.Observable as e_2
import retrofit2.http.Body as a_2
import retrofit2.http.POST as o_2

/**
 * ApiServiceHolder.service is the instance built from this interface. A new method follows the
 * same pattern. Its return type decides which registered converter factory parses the reply, and
 * those factories are tried in the order ApiServiceHolder adds them.
 */
interface ApiService {

    /**
     * The path, not the method name, fixes the server call: agreeClassTransferIn posts to
     * student/selectClassLastStudentNo. When tracing a request, search by the path string.
     */
    @o_2("student/selectClassLastStudentNo")
    fun agreeClassTransferIn(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * The group/ endpoints are spread through the interface rather than kept together. The prefix
     * in each path, not its position here, says which server module receives the call.
     */
    @o_2("group/createGroup")
    fun createGroup(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/selectStudentComment")
    fun getStudentComments(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectClassExamDetail")
    fun getExamRecordDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/selectGroupMemberDetail")
    fun getGroupMemberInfo(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectBooks")
    fun selectBooks(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectLevelName")
    fun getClassLevel(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * getAlipayAuthStr and bindAlipayAccount are the two Alipay calls, and both sit under
     * teacher/. The fields each one expects are put into the body by its callers, outside this
     * interface.
     */
    @o_2("teacher/getAlipayAuthStr")
    fun getAlipayAuthStr(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/addClassRecord")
    fun addClassCourseRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectStudentExams")
    fun getStudentExamRecords(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/memberRequests")
    fun getInviteMemberList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/teacherSelectOrzFiles")
    fun getFileList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/groupAddMembers")
    fun batchAddMembers(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/selectTeachersByOrz")
    fun selectTeachersByOrz(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * No method here declares headers or query parameters. Anything besides the body, such as auth
     * data, can therefore only be added by the OkHttp client's interceptors.
     */
    @o_2("orzTeacher/checkToken")
    fun checkToken(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/unbindTeacher")
    fun unbindTeacher(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * With no module prefix, this path sits directly after the base URL's trailing api/ segment.
     * Retrofit appends paths that have no leading slash to the base URL.
     */
    @o_2("checkUpdate")
    fun checkUpdate(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectLevelsByClassId")
    fun getClassLevels(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/saveQuestionGrammarAnalysis")
    fun addQuestionAnalysis(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/login")
    fun login(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectClassPhotos")
    fun getClassPhotoList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectTypesByLexiconId")
    fun getGrammarTotalList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectAdditionalRecord")
    fun selectAdditionalRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/selectSubOrzs")
    fun selectSubOrzs(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectStudentAttendances")
    fun getAttendanceRecords(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/updatePwd")
    fun changePassword(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/paperAddQuestion")
    fun paperAddQuestion(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/teacherEarningsInfo")
    fun teacherEarningsInfo(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/addClassPhoto")
    fun saveClassPhotos(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/addPhotoRemark")
    fun updatePhotoRemark(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectQuestionDetail")
    fun selectPaperQuestionDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/updateStudent")
    fun updateStudent(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/additionalRecord")
    fun additionalRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/dissolveClass")
    fun dismissClass(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * Posts to class/classTransferSelectUsableClasss. The triple s is part of the path string, and
     * changing the spelling changes the URL requested.
     */
    @o_2("class/classTransferSelectUsableClasss")
    fun searchTransferInStudents(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/teacherAccount")
    fun getAccountInfo(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/managerSetting")
    fun setGroupManager(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/addSubOrz")
    fun addSubOrz(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/activateVip")
    fun activateVip(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/addStudentComment")
    fun addStudentComment(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/selectOrzFileTypes")
    fun getTypeList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectClassFile")
    fun getFileData(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/activateVipIndex")
    fun activateVipIndex(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/quitGroup")
    fun quitGroup(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/classTransfer")
    fun submitTransfer(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/updateGroup")
    fun modifyGroupInfo(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * loadReport reads the paged list at student/selectPageClassTransfer. The status change for
     * those entries goes through auditTransferLog.
     */
    @o_2("student/selectPageClassTransfer")
    fun loadReport(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/selectVipActivateLogs")
    fun selectVipActivateLogs(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/batchAddClassFile")
    fun addBusinessDataSubmit(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzCourse/selectCourseVideos")
    fun getCourseVideoList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("word/selectPageWords")
    fun getVoiceRecordList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectClassRecords")
    fun getClassRecords(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/selectStudentDetail")
    fun getStudentDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectClassDetail")
    fun getClassDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/delClassPhoto")
    fun deleteClassPhoto(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/changeOwner")
    fun changeGroupLord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/teacherPromotionCode")
    fun teacherPromotionCode(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectCourses")
    fun selectCourses(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * Both update and save go to orzTeacher/: update posts to updateTeacher and save posts to
     * updateOrz. The short method names do not tell the two apart.
     */
    @o_2("orzTeacher/updateTeacher")
    fun update(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectGrammars")
    fun selectGrammars(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectPapers")
    fun queryPaperRecordList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/updateClassFileRemark")
    fun updateClassFileRemark(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/addExamRecord")
    fun addExamRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("word/selectLexicons")
    fun getVocabularyFilterOptions(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * This path itself starts with api/, and the base URL already ends in api/. The resolved path
     * therefore holds the segment twice: .../api/api/app/advertisement/getAdvertisement.
     */
    @o_2("api/app/advertisement/getAdvertisement")
    fun getAdvertisement(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/setClassBgImage")
    fun setClassBgImage(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/addStudent")
    fun addStudent(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/dropOut")
    fun removeStudent(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/updateOrz")
    fun save(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzCourse/selectCourses")
    fun getCourseList(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * proc_BJGL_XYZL_EDIT is the only method here not named in camel case. Its request goes to
     * student/saveStudentDetail.
     */
    @o_2("student/saveStudentDetail")
    fun proc_BJGL_XYZL_EDIT(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/selectTeacherDrawings")
    fun selectTeacherDrawings(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/selectGroupDetail")
    fun getGroupDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectPapersByLevelId")
    fun selectPapersByLevelId(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/createPaper")
    fun createPaper(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/orzAddTeacher")
    fun addOrzTeacher(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectClassExamRecords")
    fun getClassExamRecordList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/selectVipPlacesRecharge")
    fun selectVipPlacesRecharge(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * fetchPage posts to student/viewStudentStudyDate. Similarly, disposeClassHome posts to
     * class/selectTeacherClasss and questions posts to question/selectQuestionsByBookId.
     */
    @o_2("student/viewStudentStudyDate")
    fun fetchPage(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectGrammarById")
    fun getGrammarDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("student/updateClassTransferStatus")
    fun auditTransferLog(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/paperDelQuestion")
    fun paperDelQuestion(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectPageQuestion")
    fun selectPageQuestion(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/classSummary")
    fun getClassSemesterSummary(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * Login codes and forgotten-password codes use separate SMS endpoints: sendLoginSmsCode here
     * and forgotSendSms next. resetPassword itself posts to orzTeacher/forgotPwd.
     */
    @o_2("orzTeacher/loginSmsSend")
    fun sendLoginSmsCode(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/forgotPwdSmsSend")
    fun forgotSendSms(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectClassStudents")
    fun getDetailData(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/createClass")
    fun createClass(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectQuestionDetail")
    fun getQuestionAnalysis(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectStudentWorks")
    fun getWorksRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/submitAlipayAuthCode")
    fun bindAlipayAccount(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/delClassFile")
    fun deleteClassFile(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("teacher/refreshPromotionCode")
    fun refreshPromotionCode(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/forgotPwd")
    fun resetPassword(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/getClassType")
    fun getClassTypeList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/myGroups")
    fun getMyGroupList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/destroyGroup")
    fun destroyGroup(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/generatePaper")
    fun generatePaper(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/updateGroupMemberNick")
    fun modifyGroupNick(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/selectPaperQuestions")
    fun selectPaperQuestions(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("word/selectWordById")
    fun getVoiceRecordDetail(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * There is no multipart or form annotation, so a voice upload is sent as the single
     * RequestBody the caller built, with that body's own content type. The same holds for
     * uploadFile.
     */
    @o_2("word/saveWordVoice")
    fun uploadVoiceRecord(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("class/selectTeacherClasss")
    fun disposeClassHome(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("classRecord/selectClassRecordDetail")
    fun getClassRecordDetail(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("question/selectQuestionsByBookId")
    fun questions(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzPaper/getLevels")
    fun getLevels(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("group/selectGroupMembers")
    fun getGroupMemberList(@a_2 params :b0_2):e_2<RequestParams>

    @o_2("orzTeacher/checkMemberByPhone")
    fun checkMemberByPhone(@a_2 params :b0_2):e_2<RequestParams>

    /**
     * Like every other reply, including those of the two calls below, this one is parsed into
     * RequestParams by the converter chain registered in ApiServiceHolder.
     */
    @o_2("orzPaper/selectPaperDetail")
    fun selectPaperDetail(@a_2 params :b0_2):e_2<RequestParams>

    /** 从群里移除一个成员（群的服务端记录；IM 里的踢人由 SDK 先做） */
    @o_2("group/removeGroupMember")
    fun removeGroupMember(@a_2 params :b0_2):e_2<RequestParams>

    /** 上传文件：fileName 与 Base64 的 content，返回文件的 path（文件服务器上的路径）与 url */
    @o_2("file/upload")
    fun uploadFile(@a_2 params :b0_2):e_2<RequestParams>
}
