/*
 * libstacall: a small stand-in for the native static-call library of com.veltera.so.StaticCall,
 * which cannot be had. peerCall finds the function among those linked into the running process
 * (dlsym with RTLD_DEFAULT), calls it with the arguments as callargs.h describes, stores its int
 * result into the result item through NumericVar.set(int) and answers OKAY (0), or NOTFOUND (-1)
 * when the process has no such function.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include "callargs.h"

#define OKAY 0      /* StaticCall.OKAY */
#define NOTFOUND -1 /* StaticCall.NOTFOUND */

static arg_ids ids;
static jmethodID numericSet;

JNIEXPORT void JNICALL Java_com_veltera_so_StaticCall_init(JNIEnv *env, jclass cls)
{
	jclass c;
	if (ids_init(env, &ids) != 0)
		return;
	c = (*env)->FindClass(env, "com/veltera/types/NumericVar");
	if (c != NULL)
		numericSet = (*env)->GetMethodID(env, c, "set", "(I)Z");
}

JNIEXPORT jint JNICALL Java_com_veltera_so_StaticCall_peerCall(JNIEnv *env, jclass cls,
	jstring jname, jobjectArray argv, jobject result)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	void *fn = dlsym(RTLD_DEFAULT, name);
	call_args a;
	jint rc;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	if (fn == NULL)
		return NOTFOUND;
	if (args_in(env, &ids, argv, &a) != 0)
		return OKAY; /* the pending exception is what StaticCall sees */
	rc = args_call(fn, &a);
	args_out(env, &a);
	(*env)->CallBooleanMethod(env, result, numericSet, rc);
	return OKAY;
}
