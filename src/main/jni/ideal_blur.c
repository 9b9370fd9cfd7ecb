/*
 * ideal_blur: stack blur of an android.graphics.Bitmap in place, for
 * com.selmeria.libs.blur.StackNative.blurBitmap(Bitmap, int).
 *
 * The pixels are read and written through the Bitmap's own getPixels/setPixels (ARGB ints),
 * called back through JNI, so no libjnigraphics is needed. Each output colour channel is the
 * mean of the pixels within `radius` along the line, weighted radius + 1 at the centre and one
 * less per step away (the "stack"); the edges repeat. A horizontal pass is followed by a
 * vertical one; alpha is kept as it was.
 */
#include <jni.h>
#include <stdlib.h>

static int clamp(int i, int n)
{
    return i < 0 ? 0 : (i >= n ? n - 1 : i);
}

#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

/*
 * Blurs n pixels of pix that lie step ints apart from start; line holds n ints of scratch.
 * Moving the centre from x to x + 1 takes one weight from every pixel in x - r .. x (the
 * "out" sums) and gives one to every pixel in x + 1 .. x + r + 1 (the "in" sums).
 */
static void blur_line(jint *pix, int start, int step, int n, int r, unsigned int *line)
{
    int i, x;
    unsigned int rs = 0, gs = 0, bs = 0;
    unsigned int rin = 0, gin = 0, bin = 0;
    unsigned int rout = 0, gout = 0, bout = 0;
    unsigned int div = (unsigned int) (r + 1) * (unsigned int) (r + 1);

    for (i = 0; i < n; i++) {
        line[i] = (unsigned int) pix[start + i * step];
    }
    for (i = -r; i <= r; i++) {
        unsigned int p = line[clamp(i, n)];
        unsigned int w = (unsigned int) (r + 1 - abs(i));
        rs += R(p) * w;
        gs += G(p) * w;
        bs += B(p) * w;
        if (i > 0) {
            rin += R(p);
            gin += G(p);
            bin += B(p);
        } else {
            rout += R(p);
            gout += G(p);
            bout += B(p);
        }
    }
    for (x = 0; x < n; x++) {
        unsigned int leaving = line[clamp(x - r, n)];
        unsigned int centre = line[clamp(x + 1, n)];
        unsigned int entering = line[clamp(x + r + 1, n)];

        pix[start + x * step] = (jint) ((line[x] & 0xff000000u)
                | ((rs / div) << 16) | ((gs / div) << 8) | (bs / div));

        rin += R(entering);
        gin += G(entering);
        bin += B(entering);
        rs += rin - rout;
        gs += gin - gout;
        bs += bin - bout;
        rout += R(centre) - R(leaving);
        gout += G(centre) - G(leaving);
        bout += B(centre) - B(leaving);
        rin -= R(centre);
        gin -= G(centre);
        bin -= B(centre);
    }
}

JNIEXPORT void JNICALL
Java_com_selmeria_libs_blur_StackNative_blurBitmap(JNIEnv *env, jclass clazz, jobject bitmap, jint radius)
{
    jclass cls;
    jmethodID getWidth, getHeight, getPixels, setPixels;
    jint w, h, x, y;
    jintArray array;
    jint *pix;
    unsigned int *line;

    (void) clazz;
    if (bitmap == NULL || radius < 1) {
        return;
    }
    cls = (*env)->GetObjectClass(env, bitmap);
    getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, cls);
    if (getWidth == NULL || getHeight == NULL || getPixels == NULL || setPixels == NULL) {
        return;
    }
    w = (*env)->CallIntMethod(env, bitmap, getWidth);
    h = (*env)->CallIntMethod(env, bitmap, getHeight);
    if ((*env)->ExceptionCheck(env) || w < 1 || h < 1) {
        return;
    }

    array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->DeleteLocalRef(env, array);
        return;
    }

    line = malloc(sizeof(unsigned int) * (size_t) (w > h ? w : h));
    pix = (*env)->GetIntArrayElements(env, array, NULL);
    if (line != NULL && pix != NULL) {
        for (y = 0; y < h; y++) {
            blur_line(pix, y * w, 1, w, radius, line);
        }
        for (x = 0; x < w; x++) {
            blur_line(pix, x, w, h, radius, line);
        }
    }
    free(line);
    if (pix != NULL) {
        (*env)->ReleaseIntArrayElements(env, array, pix, 0);
        (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, w, 0, 0, w, h);
    }
    (*env)->DeleteLocalRef(env, array);
}
