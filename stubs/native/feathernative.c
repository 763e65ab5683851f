/*
 * Stand-in for the Aviary native library feathernative (loaded by NativeFilter): a small working
 * replacement of its three native methods, BlurFilter.execute(int, Bitmap),
 * SharpenFilter.execute(float[], Bitmap) and SimpleNativeFilter.execute(int, Bitmap). It works on
 * the Bitmap's own pixels through its Java methods getWidth, getHeight, getPixels and setPixels.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* SimpleEffectType ordinals */
enum { INVERT, EDGE, EMBOSS };

static const float EDGE_TAPS[9] = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
static const float EMBOSS_TAPS[9] = { -1, -1, 0, -1, 0, 1, 0, 1, 1 };

static jint *get_pixels(JNIEnv *env, jobject bmp, jint *w, jint *h, jintArray *arr)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jint *px;
	*w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	*h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	*arr = (*env)->NewIntArray(env, *w * *h);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V"),
			*arr, 0, *w, 0, 0, *w, *h);
	px = malloc(sizeof(jint) * (*w * *h + 1));
	(*env)->GetIntArrayRegion(env, *arr, 0, *w * *h, px);
	return px;
}

static void set_pixels(JNIEnv *env, jobject bmp, jint w, jint h, jintArray arr, jint *px)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"),
			arr, 0, w, 0, 0, w, h);
	free(px);
}

static int clamp(float v)
{
	return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

/* one pass of the box blur along lines of n pixels, step apart; every channel averaged */
static void box(const jint *src, jint *dst, int lines, int n, int line_step, int step, int r)
{
	int l, i, j, s;
	for (l = 0; l < lines; l++) {
		const jint *in = src + l * line_step;
		for (i = 0; i < n; i++) {
			int lo = i - r < 0 ? 0 : i - r, hi = i + r >= n ? n - 1 : i + r;
			unsigned out = 0;
			for (s = 0; s < 32; s += 8) {
				int sum = 0;
				for (j = lo; j <= hi; j++)
					sum += ((unsigned) in[j * step] >> s) & 0xff;
				out |= (unsigned) ((sum + (hi - lo + 1) / 2) / (hi - lo + 1)) << s;
			}
			dst[l * line_step + i * step] = (jint) out;
		}
	}
}

/* 3x3 convolution, taps divided by their sum where that is not 0, plus bias; alpha kept */
static void convolve(jint *px, int w, int h, const float *m, float bias)
{
	jint *src = malloc(sizeof(jint) * (w * h + 1));
	float div = 0;
	int x, y, k, s;
	for (k = 0; k < 9; k++)
		div += m[k];
	if (div == 0)
		div = 1;
	memcpy(src, px, sizeof(jint) * w * h);
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned out = (unsigned) src[y * w + x] & 0xff000000u;
			for (s = 0; s < 24; s += 8) {
				float sum = 0;
				for (k = 0; k < 9; k++) {
					int sx = x + k % 3 - 1, sy = y + k / 3 - 1;
					sx = sx < 0 ? 0 : sx >= w ? w - 1 : sx;
					sy = sy < 0 ? 0 : sy >= h ? h - 1 : sy;
					sum += m[k] * (((unsigned) src[sy * w + sx] >> s) & 0xff);
				}
				out |= (unsigned) clamp(sum / div + bias) << s;
			}
			px[y * w + x] = (jint) out;
		}
	free(src);
}

JNIEXPORT void JNICALL Java_com_aviary_android_feather_library_filters_BlurFilter_execute(
		JNIEnv *env, jobject self, jint amount, jobject bitmap)
{
	jint w, h;
	jintArray arr;
	jint *px = get_pixels(env, bitmap, &w, &h, &arr);
	jint *tmp = malloc(sizeof(jint) * (w * h + 1));
	if (amount > 0) {
		box(px, tmp, h, w, w, 1, amount);
		box(tmp, px, w, h, 1, w, amount);
	}
	free(tmp);
	set_pixels(env, bitmap, w, h, arr, px);
}

JNIEXPORT void JNICALL Java_com_aviary_android_feather_library_filters_SharpenFilter_execute(
		JNIEnv *env, jobject self, jfloatArray matrix, jobject bitmap)
{
	jint w, h;
	jintArray arr;
	float m[9];
	jint *px = get_pixels(env, bitmap, &w, &h, &arr);
	(*env)->GetFloatArrayRegion(env, matrix, 0, 9, m);
	convolve(px, w, h, m, 0);
	set_pixels(env, bitmap, w, h, arr, px);
}

JNIEXPORT void JNICALL Java_com_aviary_android_feather_library_filters_SimpleNativeFilter_execute(
		JNIEnv *env, jobject self, jint type, jobject bitmap)
{
	jint w, h, i;
	jintArray arr;
	jint *px = get_pixels(env, bitmap, &w, &h, &arr);
	switch (type) {
	case INVERT:
		for (i = 0; i < w * h; i++)
			px[i] ^= 0x00ffffff;
		break;
	case EDGE:
		convolve(px, w, h, EDGE_TAPS, 0);
		break;
	case EMBOSS:
		convolve(px, w, h, EMBOSS_TAPS, 128);
		break;
	}
	set_pixels(env, bitmap, w, h, arr, px);
}
