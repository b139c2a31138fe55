/*
 * Stand-in for the native game library "game", which can't be had here. It has a JNI function for
 * each native of com.zenranex.PlatformHandler that the Java calls: getGameData answers the game's
 * data, and the callbacks print one line each, with their name and arguments, through Java's
 * System.out, so that a run or a test reads what the game was told.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
}

/* Prints "name arg" for a callback that takes one string. */
static void sayString(JNIEnv *env, const char *name, jstring arg)
{
	const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
	char line[4096];
	snprintf(line, sizeof line, "%s %s", name, chars);
	(*env)->ReleaseStringUTFChars(env, arg, chars);
	say(env, line);
}

JNIEXPORT jstring JNICALL Java_com_zenranex_PlatformHandler_getGameData(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env,
			"{\"APP_ID\":\"100050\",\"APP_KEY\":\"standinappkey50\",\"GAME_ID\":\"50\",\"GAME_SERVER_ID\":\"1\"}");
}

JNIEXPORT jint JNICALL Java_com_zenranex_PlatformHandler_SetPlatformInfo(JNIEnv *env, jclass cls, jstring json)
{
	sayString(env, "SetPlatformInfo", json);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zenranex_PlatformHandler_LoginPlatformResultCB(JNIEnv *env, jclass cls, jstring json)
{
	sayString(env, "LoginPlatformResultCB", json);
	return 0;
}

JNIEXPORT void JNICALL Java_com_zenranex_PlatformHandler_UniPayAsynResultCB(JNIEnv *env, jclass cls,
		jstring orderInfo, jstring productId, jint res)
{
	const char *order = (*env)->GetStringUTFChars(env, orderInfo, NULL);
	const char *product = (*env)->GetStringUTFChars(env, productId, NULL);
	char line[4096];
	snprintf(line, sizeof line, "UniPayAsynResultCB %s %s %d", order, product, (int) res);
	(*env)->ReleaseStringUTFChars(env, orderInfo, order);
	(*env)->ReleaseStringUTFChars(env, productId, product);
	say(env, line);
}

JNIEXPORT void JNICALL Java_com_zenranex_PlatformHandler_checkPaySuccessDidFinish(JNIEnv *env, jclass cls, jstring info)
{
	sayString(env, "checkPaySuccessDidFinish", info);
}

JNIEXPORT void JNICALL Java_com_zenranex_PlatformHandler_SendMail(JNIEnv *env, jclass cls, jstring type)
{
	sayString(env, "SendMail", type);
}
