/*
 * libdyncall: a small stand-in for the native dynamic-call library of com.veltera.so.DynamicCall,
 * which cannot be had. It does the real work with dlopen/dlsym: peerOpen opens a shared library
 * (a null name: the running process itself) and keeps it; peerCall looks the function up in the
 * libraries opened so far, in the order they were opened, and calls it with the arguments as
 * callargs.h describes, answering its int result; peerClose closes a library opened by peerOpen.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <pthread.h>
#include <stdio.h>
#include "callargs.h"

typedef struct lib {
	char *name; /* as given to peerOpen; NULL for the process */
	void *handle;
	struct lib *next;
} lib;

static lib *libs; /* in opening order */
static pthread_mutex_t libs_lock = PTHREAD_MUTEX_INITIALIZER;
static arg_ids ids;

static int same_name(const char *a, const char *b)
{
	return a == NULL || b == NULL ? a == b : strcmp(a, b) == 0;
}

JNIEXPORT void JNICALL Java_com_veltera_so_DynamicCall_init(JNIEnv *env, jclass cls)
{
	ids_init(env, &ids);
}

JNIEXPORT jboolean JNICALL Java_com_veltera_so_DynamicCall_peerOpen(JNIEnv *env, jclass cls,
	jstring jname)
{
	const char *name = jname == NULL ? NULL : (*env)->GetStringUTFChars(env, jname, NULL);
	jboolean ok = JNI_TRUE;
	lib **p;
	pthread_mutex_lock(&libs_lock);
	for (p = &libs; *p != NULL && !same_name((*p)->name, name); p = &(*p)->next)
		;
	if (*p == NULL) {
		void *h = dlopen(name, RTLD_LAZY);
		if (h == NULL) {
			ok = JNI_FALSE;
		} else {
			*p = calloc(1, sizeof(lib));
			(*p)->name = name == NULL ? NULL : strdup(name);
			(*p)->handle = h;
		}
	}
	pthread_mutex_unlock(&libs_lock);
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, jname, name);
	return ok;
}

JNIEXPORT jint JNICALL Java_com_veltera_so_DynamicCall_peerCall(JNIEnv *env, jclass cls,
	jstring jname, jint callConv, jobjectArray argv)
{
	const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
	void *fn = NULL;
	call_args a;
	jint rc;
	pthread_mutex_lock(&libs_lock);
	for (lib *l = libs; l != NULL && fn == NULL; l = l->next)
		fn = dlsym(l->handle, name);
	pthread_mutex_unlock(&libs_lock);
	if (fn == NULL) {
		char msg[300];
		snprintf(msg, sizeof msg, "Native call not found: %s", name);
		(*env)->ReleaseStringUTFChars(env, jname, name);
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/RuntimeException"), msg);
		return 0;
	}
	(*env)->ReleaseStringUTFChars(env, jname, name);
	if (args_in(env, &ids, argv, &a) != 0)
		return 0;
	rc = args_call(fn, &a);
	args_out(env, &a);
	return rc;
}

JNIEXPORT jstring JNICALL Java_com_veltera_so_DynamicCall_peerClose(JNIEnv *env, jclass cls,
	jstring jname)
{
	const char *name = jname == NULL ? NULL : (*env)->GetStringUTFChars(env, jname, NULL);
	char msg[300] = "";
	lib **p, *l;
	pthread_mutex_lock(&libs_lock);
	for (p = &libs; *p != NULL && !same_name((*p)->name, name); p = &(*p)->next)
		;
	l = *p;
	if (l == NULL) {
		snprintf(msg, sizeof msg, "%s: library not open", name == NULL ? "(process)" : name);
	} else {
		*p = l->next;
		if (dlclose(l->handle) != 0)
			snprintf(msg, sizeof msg, "%s", dlerror());
		free(l->name);
		free(l);
	}
	pthread_mutex_unlock(&libs_lock);
	if (name != NULL)
		(*env)->ReleaseStringUTFChars(env, jname, name);
	return (*env)->NewStringUTF(env, msg);
}
