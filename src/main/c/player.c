/*
 * libplayer: the beat analyzer behind com.zr.music.ride.GameActivity.
 * Decodes a song with libsndfile, keeps its loudness per 100 ms and finds beats in 7 frequency
 * bands, then writes <temp>.bit (count, {int ms, byte band flags}, duration ms) and <temp>.pwr
 * (count, float level per 100 ms), all little-endian.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sndfile.h>

#define BANDS 7

static const float bandEdges[BANDS + 1] = { 20, 120, 250, 500, 1000, 2000, 4000, 1e9f };

static float beatCoef = 2.0f;
static float lowPass = 0.05f;
static char tempName[4096];
static SNDFILE *sound;
static SF_INFO info;
static volatile int progress;
static volatile int aborted;

/* What one analysis found: beat entries and the loudness per 100 ms. */
typedef struct {
	int *ms;
	unsigned char *flags;
	int count, cap;
	float *levels;
	int levelCount, levelCap;
	int durationMs;
} Result;

static int grow(void **p, int *cap, int need, size_t size)
{
	if (need <= *cap)
		return 0;
	int c = *cap ? *cap * 2 : 1024;
	void *q = realloc(*p, c * size);
	if (!q)
		return -1;
	*p = q;
	*cap = c;
	return 0;
}

static int addLevel(Result *r, float v)
{
	int cap = r->levelCap;
	if (grow((void **) &r->levels, &cap, r->levelCount + 1, sizeof(float)))
		return -1;
	r->levelCap = cap;
	r->levels[r->levelCount++] = v;
	return 0;
}

static int addBeat(Result *r, int ms, int flags)
{
	int cap = r->cap;
	if (grow((void **) &r->ms, &cap, r->count + 1, sizeof(int))
			|| grow((void **) &r->flags, &r->cap, r->count + 1, 1))
		return -1;
	r->ms[r->count] = ms;
	r->flags[r->count++] = flags;
	return 0;
}

/* Little-endian, whatever the host order. */
static void putInt(FILE *f, unsigned int v)
{
	unsigned char c[4] = { v, v >> 8, v >> 16, v >> 24 };
	fwrite(c, 1, 4, f);
}

static int writeFiles(Result *r)
{
	size_t len = strlen(tempName);
	char pwr[sizeof tempName];
	FILE *f;
	if (len < 3 || !(f = fopen(tempName, "wb")))
		return -1;
	putInt(f, r->count);
	for (int i = 0; i < r->count; i++) {
		putInt(f, r->ms[i]);
		fputc(r->flags[i], f);
	}
	putInt(f, r->durationMs);
	if (fclose(f))
		return -1;
	memcpy(pwr, tempName, len - 3);
	strcpy(pwr + len - 3, "pwr");
	if (!(f = fopen(pwr, "wb")))
		return -1;
	putInt(f, r->levelCount);
	for (int i = 0; i < r->levelCount; i++) {
		unsigned int u;
		memcpy(&u, &r->levels[i], 4);
		putInt(f, u);
	}
	return fclose(f) ? -1 : 0;
}

/* In-place radix-2 FFT, n a power of two. */
static void fft(float *re, float *im, int n)
{
	for (int i = 1, j = 0; i < n; i++) {
		int bit = n >> 1;
		for (; j & bit; bit >>= 1)
			j ^= bit;
		j |= bit;
		if (i < j) {
			float t = re[i]; re[i] = re[j]; re[j] = t;
			t = im[i]; im[i] = im[j]; im[j] = t;
		}
	}
	for (int len = 2; len <= n; len <<= 1) {
		double a = -2 * M_PI / len;
		for (int i = 0; i < n; i += len) {
			for (int k = 0; k < len / 2; k++) {
				float wr = cos(a * k), wi = sin(a * k);
				float *ur = &re[i + k], *ui = &im[i + k];
				float *vr = &re[i + k + len / 2], *vi = &im[i + k + len / 2];
				float tr = *vr * wr - *vi * wi, ti = *vr * wi + *vi * wr;
				*vr = *ur - tr; *vi = *ui - ti;
				*ur += tr; *ui += ti;
			}
		}
	}
}

static void closeSound(void)
{
	if (sound)
		sf_close(sound);
	sound = NULL;
}

/*
 * Slides a ~46 ms Hann window over the mono signal in half-window hops. A band beats when its
 * energy rises above beatCoef times its running average (an exponential average with weight
 * lowPass) and above a silence floor; only the first frame of such a rise counts, and the rise
 * lasts until the energy falls back under the average.
 */
static int analyze(Result *r)
{
	int rate = info.samplerate, ch = info.channels;
	int n = rate > 24000 ? 2048 : 1024, hop = n / 2, levelLen = rate / 10;
	float *win = calloc(n, sizeof(float)), *re = malloc(n * sizeof(float));
	float *im = malloc(n * sizeof(float)), *in = malloc((size_t) hop * ch * sizeof(float));
	int lo[BANDS], hi[BANDS], wasBeat[BANDS] = { 0 }, levelFill = 0, lastFlags = 0;
	int ok = win && re && im && in;
	float avg[BANDS] = { 0 }, peak = 0;
	double levelSum = 0;
	long pos = 0;

	for (int b = 0; b < BANDS; b++) {
		lo[b] = (int) ceil(bandEdges[b] * n / rate);
		hi[b] = (int) fmin(ceil(bandEdges[b + 1] * n / rate), n / 2);
	}
	while (ok && !aborted) {
		sf_count_t got = sf_readf_float(sound, in, hop);
		if (got <= 0)
			break;
		memmove(win, win + got, (n - got) * sizeof(float));
		for (sf_count_t i = 0; i < got; i++) {
			float s = 0;
			for (int c = 0; c < ch; c++)
				s += in[i * ch + c];
			win[n - got + i] = s /= ch;
			levelSum += s * s;
			if (++levelFill == levelLen) {
				ok = ok && addLevel(r, sqrt(levelSum / levelLen)) == 0;
				levelSum = 0;
				levelFill = 0;
			}
		}
		pos += got;
		for (int i = 0; i < n; i++) {
			re[i] = win[i] * (0.5f - 0.5f * cos(2 * M_PI * i / (n - 1)));
			im[i] = 0;
		}
		fft(re, im, n);
		int flags = 0;
		for (int b = 0; b < BANDS; b++) {
			float e = 0;
			for (int k = lo[b]; k < hi[b]; k++)
				e += re[k] * re[k] + im[k] * im[k];
			e /= (float) n * n;
			int beat = wasBeat[b] ? e > avg[b] : e > beatCoef * avg[b] && e > 1e-6f;
			if (beat && !wasBeat[b])
				flags |= 1 << b;
			wasBeat[b] = beat;
			avg[b] += lowPass * (e - avg[b]);
		}
		if (flags && lastFlags)
			r->flags[r->count - 1] |= flags; /* a rise spread over neighbouring frames is one beat */
		else if (flags)
			ok = ok && addBeat(r, (pos > n / 2 ? pos - n / 2 : 0) * 1000 / rate, flags) == 0;
		lastFlags = flags;
		if (info.frames > 0 && info.frames != SF_COUNT_MAX)
			progress = (int) fmin(99, pos * 100 / info.frames);
	}
	if (ok && levelFill > 0)
		ok = addLevel(r, sqrt(levelSum / levelFill)) == 0;
	for (int i = 0; i < r->levelCount; i++)
		peak = fmaxf(peak, r->levels[i]);
	/* Levels are normalised so the loudest 100 ms is 1. */
	for (int i = 0; peak > 0 && i < r->levelCount; i++)
		r->levels[i] /= peak;
	r->durationMs = (int) (pos * 1000 / rate);
	free(win); free(re); free(im); free(in);
	return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_setBeatDetectionCoef(JNIEnv *env, jclass cls, jfloat val)
{
	beatCoef = val;
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_setLowPassFilterValue(JNIEnv *env, jclass cls, jfloat val)
{
	lowPass = val;
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_setTempFileName(JNIEnv *env, jclass cls, jstring name)
{
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(tempName, sizeof tempName, "%s", s);
	(*env)->ReleaseStringUTFChars(env, name, s);
}

JNIEXPORT jint JNICALL Java_com_zr_music_ride_GameActivity_analyzeFileFromStorage(JNIEnv *env, jclass cls, jstring path)
{
	closeSound();
	progress = 0;
	aborted = 0;
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	memset(&info, 0, sizeof info);
	sound = sf_open(s, SFM_READ, &info);
	(*env)->ReleaseStringUTFChars(env, path, s);
	if (!sound)
		return -1;
	if (info.channels < 1 || info.samplerate < 8000) {
		closeSound();
		return -2;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_zr_music_ride_GameActivity_getDecodeProgress(JNIEnv *env, jclass cls)
{
	return progress;
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_startProcessData(JNIEnv *env, jclass cls)
{
	Result r = { 0 };
	if (!sound)
		return;
	int ok = analyze(&r) == 0 && !aborted;
	closeSound();
	if (ok && writeFiles(&r) == 0)
		progress = 100;
	free(r.ms); free(r.flags); free(r.levels);
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_abortProcessing(JNIEnv *env, jclass cls)
{
	aborted = 1;
}

JNIEXPORT void JNICALL Java_com_zr_music_ride_GameActivity_cleanAnalyzer(JNIEnv *env, jclass cls)
{
	closeSound();
	progress = 0;
	aborted = 0;
}
