/*
 * Shared by the stand-ins dyncall.c and stacall.c: turns the Object[] of a call into the
 * machine words a C function receives, calls the function, and copies the data items back.
 *
 *   a data item (com.veltera.types.CobolVar)  by reference: a pointer to a copy of its bytes,
 *                                             copied back into the item after the call
 *   a java.lang.Number                        by value: its longValue()
 *   null                                      a null pointer
 *
 * Every argument is one machine word, so the called function is expected to take integers and
 * pointers only (the C functions a COBOL program calls). The function is called through a
 * prototype of MAX_ARGS words; the unused ones are 0. On Linux x86-64 and AArch64 the caller
 * removes what it passed, so a function that takes fewer words reads the first ones and
 * ignores the rest. These targets have a single C calling convention for this, so the
 * callConv that DynamicCall passes needs no handling here.
 */
#ifndef VELTERA_CALLARGS_H
#define VELTERA_CALLARGS_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ARGS 256 /* DynamicCall.MAX_ARGS */

typedef struct {
	jclass cobolVar, number;
	jmethodID getMemory, getOffset, getLen, longValue;
} arg_ids;

typedef struct {
	jbyteArray mem;
	jint off, len;
	jbyte *buf;
} arg_copy;

typedef struct {
	intptr_t word[MAX_ARGS];
	arg_copy copy[MAX_ARGS];
	int ncopy;
} call_args;

/* Looks up the classes and methods the arguments are read with; 0, or -1 with a Java exception. */
static int ids_init(JNIEnv *env, arg_ids *ids)
{
	jclass c = (*env)->FindClass(env, "com/veltera/types/CobolVar");
	if (c == NULL)
		return -1;
	ids->cobolVar = (*env)->NewGlobalRef(env, c);
	ids->getMemory = (*env)->GetMethodID(env, c, "getMemory", "()[B");
	if (ids->getMemory == NULL)
		return -1;
	ids->getOffset = (*env)->GetMethodID(env, c, "getOffset", "()I");
	if (ids->getOffset == NULL)
		return -1;
	ids->getLen = (*env)->GetMethodID(env, c, "getLen", "()I");
	if (ids->getLen == NULL)
		return -1;
	c = (*env)->FindClass(env, "java/lang/Number");
	if (c == NULL)
		return -1;
	ids->number = (*env)->NewGlobalRef(env, c);
	ids->longValue = (*env)->GetMethodID(env, c, "longValue", "()J");
	return ids->longValue == NULL ? -1 : 0;
}

static void args_free(JNIEnv *env, call_args *a)
{
	for (int i = 0; i < a->ncopy; i++) {
		free(a->copy[i].buf);
		(*env)->DeleteLocalRef(env, a->copy[i].mem);
	}
	a->ncopy = 0;
}

/* Fills a from argv (null: no arguments; DynamicCall passes at most MAX_ARGS); 0, or -1 with a
 * Java exception. */
static int args_in(JNIEnv *env, const arg_ids *ids, jobjectArray argv, call_args *a)
{
	jsize argc = argv == NULL ? 0 : (*env)->GetArrayLength(env, argv);
	memset(a->word, 0, sizeof a->word);
	a->ncopy = 0;
	if ((*env)->EnsureLocalCapacity(env, argc + 8) != 0)
		return -1;
	for (jsize i = 0; i < argc; i++) {
		jobject o = (*env)->GetObjectArrayElement(env, argv, i);
		if (o == NULL)
			continue;
		if ((*env)->IsInstanceOf(env, o, ids->cobolVar)) {
			arg_copy *c = &a->copy[a->ncopy];
			c->off = (*env)->CallIntMethod(env, o, ids->getOffset);
			if ((*env)->ExceptionCheck(env))
				goto fail;
			c->len = (*env)->CallIntMethod(env, o, ids->getLen);
			if ((*env)->ExceptionCheck(env))
				goto fail;
			/* getMemory writes back every numeric value cached ahead of the bytes and
			 * trusts no cache afterwards, so the items read what the call leaves */
			c->mem = (*env)->CallObjectMethod(env, o, ids->getMemory);
			if ((*env)->ExceptionCheck(env))
				goto fail;
			/* one spare zero byte past the copy: calloc never gets 0, and a text item
			 * without a terminator of its own still reads as a C string */
			c->buf = calloc((size_t)c->len + 1, 1);
			a->ncopy++;
			(*env)->GetByteArrayRegion(env, c->mem, c->off, c->len, c->buf);
			if ((*env)->ExceptionCheck(env))
				goto fail;
			a->word[i] = (intptr_t)c->buf;
		} else if ((*env)->IsInstanceOf(env, o, ids->number)) {
			a->word[i] = (intptr_t)(*env)->CallLongMethod(env, o, ids->longValue);
			if ((*env)->ExceptionCheck(env))
				goto fail;
		} else {
			jclass ex = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
			if (ex != NULL)
				(*env)->ThrowNew(env, ex,
					"Argument is neither a data item, a number nor null");
			goto fail;
		}
		(*env)->DeleteLocalRef(env, o);
	}
	return 0;
fail:
	args_free(env, a);
	return -1;
}

/* Copies the bytes of the data items back into them and frees the copies. */
static void args_out(JNIEnv *env, call_args *a)
{
	for (int i = 0; i < a->ncopy; i++)
		(*env)->SetByteArrayRegion(env, a->copy[i].mem, a->copy[i].off, a->copy[i].len,
			a->copy[i].buf);
	args_free(env, a);
}

#define P4 intptr_t, intptr_t, intptr_t, intptr_t
#define P16 P4, P4, P4, P4
#define P64 P16, P16, P16, P16
#define A4(i) w[i], w[i + 1], w[i + 2], w[i + 3]
#define A16(i) A4(i), A4(i + 4), A4(i + 8), A4(i + 12)
#define A64(i) A16(i), A16(i + 16), A16(i + 32), A16(i + 48)

typedef int (*word_fn)(P64, P64, P64, P64);

static jint args_call(void *fn, const call_args *a)
{
	const intptr_t *w = a->word;
	return ((word_fn)fn)(A64(0), A64(64), A64(128), A64(192));
}

#endif
