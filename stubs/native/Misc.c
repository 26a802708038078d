/* Stand-in for libMisc, the native part of NetworkService (com.fenrenix.webeecamtrial), which holds the
 * report server's URL, the push (GCM) sender id, and the cipher name and key of the report payloads.
 * The server URL comes from a setting that points at this machine: the Java system property
 * webeecam.report.url, else the environment variable WEBEECAM_REPORT_URL, else http://127.0.0.1:8642/report
 * (where the report server stand-in, reportserver.ReportServer, listens by default). */
#include <jni.h>
#include <stdlib.h>

#define DEFAULT_REPORT_URL "http://127.0.0.1:8642/report"

JNIEXPORT jstring JNICALL
Java_com_fenrenix_webeecamtrial_NetworkService_nativeGetAwsServerURL(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "webeecam.report.url");
    jobject url = (*env)->CallStaticObjectMethod(env, system, getProperty, name);
    if (url != NULL) return (jstring) url;
    const char *fromEnv = getenv("WEBEECAM_REPORT_URL");
    return (*env)->NewStringUTF(env, fromEnv != NULL && *fromEnv ? fromEnv : DEFAULT_REPORT_URL);
}

JNIEXPORT jstring JNICALL
Java_com_fenrenix_webeecamtrial_NetworkService_nativeGetProjectID(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "467198236510");
}

JNIEXPORT jstring JNICALL
Java_com_fenrenix_webeecamtrial_NetworkService_nativeGetEncryptionName(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "AES");
}

/* 16 bytes: an AES-128 key, shared with the report server. */
JNIEXPORT jstring JNICALL
Java_com_fenrenix_webeecamtrial_NetworkService_nativeGetEncrpytionKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "wbcm-report-k16!");
}
