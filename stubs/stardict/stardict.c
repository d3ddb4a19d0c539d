/*
 * stubs/stardict/stardict.c: a stand-in for the app's native library "stardict", which
 * classes/Stardict.java loads and whose translate method it declares. pom.xml builds it with gcc
 * (against zlib) into target/native/libstardict.so for the tests.
 *
 * translate(base, idxfilesize, wordcount, word) looks the word up in the StarDict dictionary
 * <base>.ifo / <base>.idx / <base>.dict.dz: the .idx holds wordcount entries (the word in UTF-8,
 * a 0 byte, the entry's offset and size as 32-bit big-endian numbers); the .dict.dz is gzip
 * (dictzip), read with zlib. An exact match wins over one that differs only in case. It returns the
 * entry's text, or "" when the word is missing or a file can't be read.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <zlib.h>

static unsigned long be32(const unsigned char *p)
{
	return ((unsigned long) p[0] << 24) | ((unsigned long) p[1] << 16) | ((unsigned long) p[2] << 8) | p[3];
}

/* Without sametypesequence in the .ifo each field starts with its type: a lowercase type is text
 * ending in 0, an uppercase one is a 32-bit size and data (not text, skipped). Fields are joined
 * with newlines. */
static size_t entry_text(const unsigned char *d, size_t n, int typed, char *out)
{
	size_t i = 0, o = 0;
	while (i < n) {
		char type = typed ? (char) d[i++] : 'm';
		if (typed && type >= 'A' && type <= 'Z') {
			i += (i + 4 <= n) ? 4 + be32(d + i) : n;
			continue;
		}
		if (o > 0)
			out[o++] = '\n';
		while (i < n && d[i] != 0)
			out[o++] = (char) d[i++];
		i++;
	}
	return o;
}

static int has_same_type_sequence(const char *base)
{
	char path[4096], line[1024];
	int found = 0;
	snprintf(path, sizeof path, "%s.ifo", base);
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return 0;
	while (!found && fgets(line, sizeof line, f) != NULL)
		found = strncmp(line, "sametypesequence=", 17) == 0;
	fclose(f);
	return found;
}

JNIEXPORT jstring JNICALL Java_com_velrizo_epubreadera_classes_Stardict_translate(JNIEnv *env, jobject self,
		jstring jbase, jlong idxfilesize, jlong wordcount, jstring jword)
{
	const char *base = (*env)->GetStringUTFChars(env, jbase, NULL);
	const char *word = (*env)->GetStringUTFChars(env, jword, NULL);
	char path[4096];
	unsigned char *idx = NULL, *data = NULL;
	char *text = NULL;
	size_t textlen = 0;
	long found = -1, caseless = -1;

	snprintf(path, sizeof path, "%s.idx", base);
	FILE *f = idxfilesize > 0 ? fopen(path, "rb") : NULL;
	size_t n = 0;
	if (f != NULL) {
		idx = malloc((size_t) idxfilesize);
		n = idx ? fread(idx, 1, (size_t) idxfilesize, f) : 0;
		fclose(f);
	}
	size_t p = 0;
	for (jlong k = 0; k < wordcount && p < n && found < 0; k++) {
		size_t len = strnlen((const char *) idx + p, n - p);
		if (p + len + 9 > n)
			break;
		if (strcmp((const char *) idx + p, word) == 0)
			found = (long) p;
		else if (caseless < 0 && strcasecmp((const char *) idx + p, word) == 0)
			caseless = (long) p;
		p += len + 9;
	}
	if (found < 0)
		found = caseless;

	if (found >= 0) {
		const unsigned char *e = idx + found + strlen((const char *) idx + found) + 1;
		unsigned long offset = be32(e), size = be32(e + 4);
		snprintf(path, sizeof path, "%s.dict.dz", base);
		gzFile gz = gzopen(path, "rb");
		data = malloc(size + 1);
		text = malloc(size + 1);
		if (gz != NULL && data != NULL && text != NULL && gzseek(gz, (z_off_t) offset, SEEK_SET) == (z_off_t) offset
				&& gzread(gz, data, (unsigned) size) == (int) size)
			textlen = entry_text(data, size, !has_same_type_sequence(base), text);
		if (gz != NULL)
			gzclose(gz);
	}

	/* new String(bytes, "UTF-8"): the entry is plain UTF-8, not JNI's modified UTF-8. */
	jbyteArray bytes = (*env)->NewByteArray(env, (jsize) textlen);
	if (textlen > 0)
		(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) textlen, (const jbyte *) text);
	jclass stringClass = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
	jstring result = (jstring) (*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));

	free(idx);
	free(data);
	free(text);
	(*env)->ReleaseStringUTFChars(env, jbase, base);
	(*env)->ReleaseStringUTFChars(env, jword, word);
	return result;
}
