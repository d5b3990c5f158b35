/*
 * Native half of com.zenvolix.financing.utils.jni.SignatureKit.
 *
 * stringFromJNI(part1..part7) returns the string the client then hashes (lower-case hex MD5) into
 * the request signature: the seven arguments joined, in the order given, with '|'. A null
 * argument is written as "null", as Java's string concatenation and the GET query string write it.
 * The stand-in server builds the same string to check it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define PARTS 7

JNIEXPORT jstring JNICALL
Java_com_zenvolix_financing_utils_jni_SignatureKit_stringFromJNI(JNIEnv *env, jobject self,
        jstring p1, jstring p2, jstring p3, jstring p4, jstring p5, jstring p6, jstring p7)
{
    jstring in[PARTS] = { p1, p2, p3, p4, p5, p6, p7 };
    const char *chars[PARTS];
    static const char null_text[] = "null";
    size_t total = PARTS; /* separators and the final NUL */
    int i;

    (void) self;
    for (i = 0; i < PARTS; i++) {
        chars[i] = in[i] != NULL ? (*env)->GetStringUTFChars(env, in[i], NULL) : NULL;
        if (in[i] != NULL && chars[i] == NULL) {
            while (--i >= 0) {
                if (chars[i] != NULL) (*env)->ReleaseStringUTFChars(env, in[i], chars[i]);
            }
            return NULL; /* OutOfMemoryError is pending */
        }
        total += chars[i] != NULL ? strlen(chars[i]) : sizeof null_text - 1;
    }

    char *buf = malloc(total);
    jstring result = NULL;
    if (buf != NULL) {
        char *p = buf;
        for (i = 0; i < PARTS; i++) {
            if (i > 0) *p++ = '|';
            const char *part = chars[i] != NULL ? chars[i] : null_text;
            size_t n = strlen(part);
            memcpy(p, part, n);
            p += n;
        }
        *p = '\0';
        result = (*env)->NewStringUTF(env, buf);
        free(buf);
    }

    for (i = 0; i < PARTS; i++) {
        if (chars[i] != NULL) (*env)->ReleaseStringUTFChars(env, in[i], chars[i]);
    }
    return result;
}
