/*
 * The Java side of a JNI bridge: every method is a native instance method with no Java body, so
 * all behaviour lives in the native library, and calls fail until that library is loaded. Results
 * come back as the return value, through arrays the caller allocates and the native side fills, or
 * through the public static fields. Strings and primitives are passed by value, so arrays and
 * static fields are the only way to get more than one value back. JNI binds by package, class and
 * method name, so renaming or moving any of these breaks the link.
 */
package com.elviro.annetconsultation.jni;

/**
 * Bridge to the native library "dicom" (loaded by WelcomeActivity): DICOM decoding and the
 * hospital data link. The native side reports transfer progress in the static fields.
 */
public class DcmtkJni {

    /**
     * Static, so one value is shared by all instances; it reads 0 until the native side stores
     * something.
     */
    public static int nProgress;
    public static int nSrcProgress;
    public static float fSrcTotalSize;
    public static int nLoadAnesFileProgress;
    public static float fMinRatio;

    /**
     * Receives only the candidate password, with no address or token, and returns an int level.
     */
    public native int CheckPasswordSafetyLevel(String newPassword);
    /**
     * Takes nothing and returns nothing, so the caller gets no status from this clean-up.
     */
    public native void CleanUDiskData();
    /**
     * Receives no connection handle, only a token and a time, so whatever CreateLongConn opened
     * must be tracked on the native side between the two calls.
     */
    public native int CloseLongConn(String token, String time);
    /**
     * Returns an int status; the server address, the port and the caller's identity are passed in
     * on each call.
     */
    public native int CreateLongConn(String svrIp, int svrPort, String token, String time, String orgCode, String userId, String uniqueId);
    /**
     * Returns the token as a String; errCode is caller-allocated, and its needed length is set by
     * the native code.
     */
    public native String CreateDataToken(String token, String time, String businessType, String bizNo, String validTime, String apiName, int[] errCode);
    /**
     * Each search condition is a separate positional String, and Java checks only types, so
     * swapping two of them still compiles but sends the wrong field.
     */
    public native String DirectSearchPatientList(int serviceId, String acc, String timeStamp, String role, String token2, String patientSource, String patientName1, String ipCode1, String treatCode1, String regCode1, String identityId1, String mobile1, String targetTime1, int[] errorCode);
    public native String DirectSearchPatientMultiCond(int serviceId, String signature, String time, String doctorId, String dataAccount2, String name, String admission_number, String patient_number, String serial_number, String id_number, String phone_number, int[] result);
    /**
     * Writes a file to outFilePath and reports only an int status.
     */
    public native int DownLoadAnesWardRcdFile(int iPort, String signature, String serverIP, String operationId, String outFilePath);
    public native int DownLoadPatientMedicalFile(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, String id, String savePath);
    public native int DownLoadSmallFile(int serviceId, String sToken, String strTime, String bizNo, String pathname, int businessType, String apiName);
    public native int DownloadPatientPdfMedicalFile(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String userInfo, String pdfType, String strRecordId, String fileFilePath);
    /**
     * The room password is passed as a String despite the prefix on its name.
     */
    public native int EnterRemoteRoom(String sSrcId, String nPassword, String roomId, String userId);
    public native String GetAnesthesiaCareDept(int serviceId, String flag, String timeStamp, String orgCode, String dataAccount2, int[] resultCodes);
    /**
     * The same call as GetAnesthesiaCareDept with an extra userId before dataAccount2.
     */
    public native String GetAnesthesiaCareDeptA(int serviceId, String flag, String timeStamp, String orgCode, String userId, String dataAccount2, int[] resultCodes);
    public native String GetAnesthesiaCareInfo(int port, String token, String timestamp, String orgCode, String operationId, int[] errorStatus);
    public native String GetAnesthesiaCarePatientList(int serviceId, String flag, String timeStamp, String orgCode, String dataAccount2, String departCode, int[] resultCodes);
    public native String GetDeptInfo(int serviceId, String strToken, String strTimestamp, String dataAccount, String strOrgCode, int[] iErrorCode);
    /**
     * The B form adds userId ahead of dataAccount and is otherwise the same as GetDeptInfo.
     */
    public native String GetDeptInfoB(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount, String strOrgCode, int[] iErrorCode);
    public native String GetDoctorNDCUrl(int serviceId, String token, String strTime, String dataAccount, String bizNo, int[] errCode);
    /**
     * Works only on sizes and float arrays, with no image id or server passed, and returns a
     * boolean.
     */
    public native boolean GetDoodlePosition(int viewWidth, int viewHeight, float[] destValues, float[] srcValues, boolean toImage, float[] doodleValues);
    public native String GetDrugStore(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native String GetEmrContent(int serviceId, String strToken, String strTime, String dataAccount, String strBusinessNo, String term, int[] errCode);
    public native String GetEmrList(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, int[] errCode);
    /**
     * Returns an int status, with beatInfo as its output array; GetSingleImageHeartBeat takes the
     * same arguments plus an instance number.
     */
    public native int GetHeartBeat(String user, String password, String studyId, String seriesUid, String serverParam, int[] beatInfo, double heartBeatParam);
    public native String GetLabContent(int serviceId, String strToken, String strTime, String dataAccount, String strBusinessNo, String id, String conditionType, int[] errCode);
    public native String GetLabGraph(int serviceId, String strToken, String strTime, String dataAccount, String strBusinessNo, String itemId, int[] errCode);
    public native String GetLabList(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, int[] errCode);
    public native String GetMedicalRecord(int serviceId, String strToken, String strTime, String businessType, String strBusinessNo, String procName, String patientNo, int[] errCode);
    /**
     * The same as GetMedicalRecord, with userToken and dataAccount added.
     */
    public native String GetMedicalRecordB(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String businessType, String strBusinessNo, String procName, String patientNo, int[] errCode);
    /**
     * Of its 23 arguments, only the three float arrays can carry values back alongside the
     * boolean.
     */
    public native boolean GetOperateNdpi(int operateMode, int imageWidth, int imageHeight, int viewWidth, int viewHeight, float zoomMax, float zoomMin, float brightness, float contrast, float gamma, float left, float top, float right, float bottom, int mode, int flags, float zoom, float rotation, float offsetX, float offsetY, float[] dragParams, float[] moveParams, float[] operateParams);
    /**
     * Takes 35 positional arguments, most of them floats, so their order must match the native
     * side exactly; a swapped pair compiles without warning.
     */
    public native boolean GetOperateParam(int operateMode, int imageType, int imageCount, int loadedCount, int imageWidth, int imageHeight, int viewWidth, int viewHeight, float minMargin, float textSize, float strokeWidth, float minScale, float screenRatio, int imageNo, float zoomRate, float offsetX, float offsetY, float winWidth, float winCenter, int lastImageNo, float lastSrcStartX, float lastSrcStartY, float lastSrcWidth, float lastSrcHeight, int lastCacheWidth, int lastCacheHeight, float lastWinWidth, float lastWinCenter, float lastDestStartX, float lastDestStartY, float lastDestWidth, float lastDestHeight, float[] touchStartPoints, float[] gestureLastPoints, float[] operateParams);
    public native String GetOperationInfoList(int cdsAppId, String mtoken, String timestamp, String orgCode, String dataAccount, String focusDepartmentCode, int[] result_code_arr);
    public native String GetOperationSchedulingDept(int cdsAppId, String mtoken, String timestamp, String orgCode, String dataAccount, int[] result_code_arr);
    /**
     * The A form adds accountId before dataAccount.
     */
    public native String GetOperationSchedulingDeptA(int cdsAppId, String mtoken, String timestamp, String orgCode, String accountId, String dataAccount, int[] result_code_arr);
    public native String GetOrderClass(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native String GetOrderFrequence(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native String GetOrderType(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native String GetOrderUsage(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native String GetOrders(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String patientId, String visitId, int[] iErr);
    public native String GetPatientInfo(int serviceId, String token, String time, String patientId, int[] errcode);
    /**
     * Unlike the errCode arrays elsewhere, the trailing array here is named for a patient count.
     */
    public native String GetPatientList(int serviceId, String strToken, String strTimestamp, String orgCode, String dataAccount, String deptCode, int iDeptType, int[] iPatientNum);
    /**
     * The B form adds userId before dataAccount.
     */
    public native String GetPatientListB(int serviceId, String strToken, String strTimestamp, String orgCode, String userId, String dataAccount, String deptCode, int iDeptType, int[] iPatientNum);
    public native String GetPatientMedicalFileList(int serviceId, String strToken, String strTime, String userToken, String dataAccount, String strBusinessNo, int[] errCode);
    public native String GetPatientPdfMedicalFileList(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String userInfo, String pdfType, int[] iErrorCode);
    public native String GetPatientStudy(int serviceId, String strToken, String strTimestamp, String strStudyId, int[] iErrCode);
    /**
     * Boolean result, with relativeData as the only output channel.
     */
    public native boolean GetRelativeData(String studyId, String seriesUid, int mode, int viewWidth, int viewHeight, int imageWidth, int imageHeight, boolean reverse, float[] relativeData);
    public native int GetRemoteImageInfo(String studyId, String seriesUid, int nImageNo, String imagePath, int[] imageInfo);
    public native boolean GetRemoteNdpiInfo(String serverIp, int serverPort, float[] infos);
    /**
     * byResult is a caller-allocated byte buffer, and the int return is the status.
     */
    public native int GetShowImageInfo(String strStudyID, String strSerieUID, int imageNo, byte[] byResult);
    public native int GetSingleImageHeartBeat(String user, String password, String studyId, String seriesUid, int instanceNo, String serverParam, int[] beatInfo, double heartBeatParam);
    public native String GetSpecifyMedicalRecord(int serviceId, String strToken, String strTimestamp, String strUserId, String strUserInfo, String strClass, int[] iErrCode);
    public native String GetStudyImagePath(int serviceId, String strToken, String strTimestamp, String studyId, int[] iErrCode);
    public native boolean GetUDiskImageInfo(String studyId, String serieUid, int nImageNo, String serieFile, int[] iArray);
    public native int GetUDiskShowInfo(String strStudyID, String strSerieUID, int nFrameNo, byte[] byResult);
    public native String GetURLParam(int serviceId, String strToken, String strTimestamp, String strUserId, String account, String strVn, int[] iErrCode);
    public native String GetUserBaseInfo(int serviceId, String strToken, String strTimestamp, String strUserId, String account, String userId, int[] iErrCode);
    /**
     * Takes a host, a port, a reconnect count and an int flag, and returns a boolean.
     */
    public native boolean InitRemoteInfo(String hostAddr, int nport, int nReConnectNum, int nipv);
    public native int IsDicomExist(String dcmPath);
    public native int IsImageExist(String imagePath, boolean[] imageFlags);
    public native int ModifyUserPassword(String cdsIp, int cdsPort, String signatureString, String unixTime, String userName, String pwd, String newPasswordMd5);
    /**
     * The A form adds userId before userName.
     */
    public native int ModifyUserPasswordA(String cdsIp, int cdsPort, String signatureString, String unixTime, String userId, String userName, String pwd, String newPasswordMd5);
    /**
     * Returns an int; pixels, winWidthOut and winCenterOut are the caller-allocated arrays the
     * native side can fill.
     */
    public native int ReadLocalDicom(String dcmPath, String studyId, String seriesUid, int imageNo, int frameIndex, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixels, int[] winWidthOut, int[] winCenterOut);
    /**
     * With 26 arguments this is the longest read call, and its six arrays are the places values
     * can come back through.
     */
    public native int ReadRemoteDicom(boolean singleImage, boolean previewOnly, String tmpPath, String studyId, String seriesUid, int imageNo, int frameIndex, int compressType, float quality, int srcX, int srcY, int srcWidth, int srcHeight, int tileX, int tileY, int destWidth, int destHeight, float winWidth, float winCenter, int transferUnit, int[] progressRange, int[] pixels, int[] readState, float[] speeds, int[] winWidthOut, int[] winCenterOut);
    public native boolean ReadRemoteNdpi(String serverIp, int serverPort, int x, int y, int imageWidth, int imageHeight, int mapWidth, int mapHeight, int bufferSize, int[] mapPixels);
    public native int ReadUDiskDicom(String serieFile, String strStudyID, String strSerieUID, int imageNo, int frameIndex, int srcX, int srcY, int srcWidth, int srcHeight, int destWidth, int destHeight, float winWidth, float winCenter, int[] pixelBuffer);
    /**
     * Boolean in and boolean out, the same shape as RemoteResponse below.
     */
    public native boolean RemoteMeeting(boolean bEnter);
    public native boolean RemoteResponse(boolean bEnter);
    public native int RequestDicomFile(String path, String strStudyID, String strSerieUID, int nImageNo, int nCompressType, int nBlockLength, int nTransferUnit, float[] speed);
    /**
     * SaveOrders and StopOrders share one parameter list and, unlike most calls here, take no
     * serviceId.
     */
    public native int SaveOrders(String strToken, String strTimestamp, String userId, String dataAccount2, String strOrderInfo, String strPatientNo, String strDoctor);
    public native String SearchInPatient(int serviceId, String signature, String time, String dataAccount, String searchConditionStr, int[] result);
    public native String SearchOrderDrug(int serviceId, String strToken, String strTimestamp, String userId, String dataAccount2, String content, int[] iErr);
    public native int SendMessage2PC(String ip, int port, String token, String message, String userId);
    /**
     * The only method that takes a String array, so it can pass a variable number of values.
     */
    public native boolean SendRemoteNetMsg(int taskLevel, int activityID, int action, String[] params);
    /**
     * Declared void, so the caller gets no status back from this call.
     */
    public native void SetMinRatio(int minRatioX, int minRatioY);
    public native int StopOrders(String strToken, String strTimestamp, String userId, String dataAccount2, String strOrderInfo, String strPatientNo, String strDoctor);
    /**
     * Takes a file path and returns its result as a String.
     */
    public native String UncryptFileData(String filePath);
    /**
     * state is a primitive boolean, while UpdateMarkedPatient below takes no flag at all.
     */
    public native int UpdateBindedPatient(int cdsAppId, String mtoken, String timeStamp, String orgCode, String acscount, String patientSno, boolean state);
    public native int UpdateMarkedPatient(String strToken, String strTimestamp, String userId, String dataAccount2, String userInfo);
    /**
     * isThird is a boxed Boolean, so it can reach native code as null, unlike the primitive
     * booleans elsewhere.
     */
    public native String VerifyDataTokenC(int serviceId, String cdsIp, int cdsPort, String sign, String timeStamp, String userId, String dataAccount_l, Boolean isThird, int[] errorCode);
    /**
     * The same as VerifyDataTokenC with dataPassword added before isThird.
     */
    public native String VerifyDataTokenD(int serviceId, String cdsIp, int cdsPort, String sign, String timeStamp, String userId, String dataAccount_l, String dataPassword, Boolean isThird, int[] errorCode);
}
