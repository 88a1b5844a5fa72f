/*
 * Stand-in for utiljni, the native library through which OVsnmpconf reads
 * the pollers' database of the management platform, which these machines
 * lack. It reads a plain text file instead, named by the system property
 * utiljni.conf, one line a target:
 *
 *   target read-community write-community timeout retry poll-interval
 *
 * where target is a host name or address, or * for the line of the targets
 * not listed. Lines starting with # are comments.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>

#define OVSNMPCONF(name) Java_com_syrerio_netview_pollingparameters_server_OVsnmpconf_##name

struct target {
    char name[256], read[256], write[256];
    int timeout, retry, pollInterval;
};

static char path[4096];
/* the line of the last getCommunityName, until doneWithObject */
static struct target current;
static int haveCurrent = 0;

JNIEXPORT jint JNICALL OVSNMPCONF(init)(JNIEnv *env, jobject self)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, getProperty,
                                                            (*env)->NewStringUTF(env, "utiljni.conf"));
    if (value == NULL)
        return 1;
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, sizeof path, "%s", s);
    (*env)->ReleaseStringUTFChars(env, value, s);
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 2;
    fclose(f);
    return 0;
}

/* Closes the database: lookups find nothing until the next init. */
JNIEXPORT jint JNICALL OVSNMPCONF(close)(JNIEnv *env, jobject self)
{
    path[0] = '\0';
    haveCurrent = 0;
    return 0;
}

/* Picks the line of the host name, else of the address, else the default line. */
static int lookup(const char *host, const char *addr)
{
    FILE *f = fopen(path, "r");
    char line[1024];
    struct target t, byAddr, byDefault;
    int haveAddr = 0, haveDefault = 0;

    if (f == NULL)
        return 0;
    while (fgets(line, sizeof line, f) != NULL) {
        if (line[0] == '#' || sscanf(line, "%255s %255s %255s %d %d %d", t.name, t.read, t.write,
                                     &t.timeout, &t.retry, &t.pollInterval) != 6)
            continue;
        if (strcasecmp(t.name, host) == 0) {
            fclose(f);
            current = t;
            return 1;
        }
        if (!haveAddr && strcmp(t.name, addr) == 0) {
            byAddr = t;
            haveAddr = 1;
        } else if (!haveDefault && strcmp(t.name, "*") == 0) {
            byDefault = t;
            haveDefault = 1;
        }
    }
    fclose(f);
    if (haveAddr)
        current = byAddr;
    else if (haveDefault)
        current = byDefault;
    return haveAddr || haveDefault;
}

JNIEXPORT jstring JNICALL OVSNMPCONF(getCommunityName)(JNIEnv *env, jobject self,
                                                      jstring hostname, jstring IPAddr)
{
    const char *host = hostname == NULL ? "" : (*env)->GetStringUTFChars(env, hostname, NULL);
    const char *addr = IPAddr == NULL ? "" : (*env)->GetStringUTFChars(env, IPAddr, NULL);
    haveCurrent = lookup(host, addr);
    if (hostname != NULL)
        (*env)->ReleaseStringUTFChars(env, hostname, host);
    if (IPAddr != NULL)
        (*env)->ReleaseStringUTFChars(env, IPAddr, addr);
    return haveCurrent ? (*env)->NewStringUTF(env, current.read) : NULL;
}

JNIEXPORT jstring JNICALL OVSNMPCONF(getWriteCommName)(JNIEnv *env, jobject self)
{
    return haveCurrent ? (*env)->NewStringUTF(env, current.write) : NULL;
}

JNIEXPORT jint JNICALL OVSNMPCONF(getTimeout)(JNIEnv *env, jobject self)
{
    return haveCurrent ? current.timeout : -1;
}

JNIEXPORT jint JNICALL OVSNMPCONF(getRetry)(JNIEnv *env, jobject self)
{
    return haveCurrent ? current.retry : -1;
}

JNIEXPORT jint JNICALL OVSNMPCONF(getPollInterval)(JNIEnv *env, jobject self)
{
    return haveCurrent ? current.pollInterval : -1;
}

JNIEXPORT void JNICALL OVSNMPCONF(doneWithObject)(JNIEnv *env, jobject self)
{
    haveCurrent = 0;
}
