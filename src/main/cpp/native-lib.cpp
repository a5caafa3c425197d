// native-lib: the app's own native code that com.alvonor.yctlw.SoundTouch loads, over the SoundTouch library
// (Debian's libsoundtouch-dev). pcmToSoundTouchPcm reads 16-bit stereo 44.1 kHz PCM (as AudioRecordManager
// writes each line), changes its pitch by rate (1 keeps it, 2 is an octave up) at the same tempo and length,
// and writes the result as the same PCM. Returns 0, or -1 where a file can't be opened.
#include <jni.h>
#include <cstdio>
#include <cstdint>
#include <soundtouch/SoundTouch.h>

using soundtouch::SAMPLETYPE;

// writes what is ready, no more than left samples (the result keeps the length of the line)
static void write(soundtouch::SoundTouch &st, FILE *out, size_t &left) {
    SAMPLETYPE buf[4096];
    int16_t pcm[4096];
    unsigned int n;
    while ((n = st.receiveSamples(buf, 2048)) > 0) {
        if (n > left) n = (unsigned int) left;
        left -= n;
        for (unsigned int i = 0; i < n * 2; i++) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
            pcm[i] = buf[i];
#else
            float v = buf[i] * 32768.0f;
            pcm[i] = (int16_t) (v > 32767.0f ? 32767.0f : (v < -32768.0f ? -32768.0f : v));
#endif
        }
        fwrite(pcm, sizeof(int16_t), n * 2, out);
    }
}

extern "C" JNIEXPORT jint JNICALL
Java_com_alvonor_yctlw_SoundTouch_pcmToSoundTouchPcm(JNIEnv *env, jobject, jstring pcmPath, jstring soundTouchPath,
                                                     jdouble rate) {
    const char *inPath = env->GetStringUTFChars(pcmPath, nullptr);
    const char *outPath = env->GetStringUTFChars(soundTouchPath, nullptr);
    FILE *in = fopen(inPath, "rb");
    FILE *out = in == nullptr ? nullptr : fopen(outPath, "wb");
    env->ReleaseStringUTFChars(pcmPath, inPath);
    env->ReleaseStringUTFChars(soundTouchPath, outPath);
    if (out == nullptr) {
        if (in != nullptr) fclose(in);
        return -1;
    }
    soundtouch::SoundTouch st;
    st.setSampleRate(44100);
    st.setChannels(2);
    st.setPitch(rate);
    int16_t pcm[4096];
    SAMPLETYPE buf[4096];
    size_t n, left = 0;
    while ((n = fread(pcm, sizeof(int16_t), 4096, in) / 2) > 0) {
        for (size_t i = 0; i < n * 2; i++) {
#ifdef SOUNDTOUCH_INTEGER_SAMPLES
            buf[i] = pcm[i];
#else
            buf[i] = pcm[i] / 32768.0f;
#endif
        }
        left += n;
        st.putSamples(buf, (unsigned int) n);
        write(st, out, left);
    }
    st.flush();
    write(st, out, left);
    fclose(in);
    fclose(out);
    return 0;
}
