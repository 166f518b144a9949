/*
 * Stand-in for the native library "dicom" (DICOM decoding and the hospital data link), which
 * can't be had. WelcomeActivity loads it with System.loadLibrary("dicom"); this empty library
 * lets that load succeed. DcmtkJni's native methods are answered by the Robolectric shadow
 * com.elviro.annetconsultation.jni.ShadowDcmtkJni (src/test/java).
 */
int dicom_stand_in_loaded = 1;
