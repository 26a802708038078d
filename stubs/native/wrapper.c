/*
 * Stand-in for libwrapper, the native part of the Webeecam camera SDK (com.fenvorio.WebeecamSDK.WCS's
 * native methods), which drives a USB (UVC) webcam through libusb/libuvc on the phone.
 *
 * It stands in for the camera and its driver: one UVC camera that opens, reports a USB speed and its
 * video modes (a JSON list of FORMAT, WIDTH, HEIGHT, FPS), accepts only a listed mode, streams, and keeps
 * each UVC control's current/default/min/max/step, refusing values out of range. It answers
 * nativeGetString with the SDK's settings.
 * It holds no licence key: nativeKey gives a value that is not a valid AES key, so no licence validates.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_com_fenvorio_WebeecamSDK_WCS_##name

/* Return codes of the SDK (WCS errNotOpened, errSurfaceNull, WcsError codes, libuvc errors) */
#define OK 0
#define ERR_NOT_OPENED 1
#define ERR_SURFACE_NULL 3
#define UVC_ERROR_INVALID_PARAM (-2)
#define UVC_ERROR_BUSY (-3)
#define ERR_DEVICE_UNCONFIGURED (-33)
#define ERR_DEVICE_OPEN_FAILED (-34)
#define ERR_INVALID_RESOLUTION (-51)

/* USB speeds as WCS.getDeviceSpeed reads them */
#define SPEED_UNKNOWN 0
#define SPEED_HIGH 2

/* Format codes of WCS.configurePreview */
#define FORMAT_YUYV 0
#define FORMAT_MJPEG 1

typedef struct {
    int format;
    const char *name;
    int width;
    int height;
    int fps;
} video_mode;

/* The camera's video modes */
static const video_mode modes[] = {
    {FORMAT_MJPEG, "MJPG", 1920, 1080, 30},
    {FORMAT_MJPEG, "MJPG", 1280, 720, 30},
    {FORMAT_MJPEG, "MJPG", 1280, 720, 15},
    {FORMAT_MJPEG, "MJPG", 640, 480, 30},
    {FORMAT_MJPEG, "MJPG", 640, 480, 15},
    {FORMAT_MJPEG, "MJPG", 320, 240, 30},
    {FORMAT_YUYV, "YUYV", 1280, 720, 10},
    {FORMAT_YUYV, "YUYV", 640, 480, 30},
    {FORMAT_YUYV, "YUYV", 640, 480, 15},
    {FORMAT_YUYV, "YUYV", 320, 240, 30},
};
#define MODE_COUNT ((int) (sizeof(modes) / sizeof(modes[0])))

/* UVC controls, in WCS.ControlType order */
enum {
    BRIGHTNESS, CONTRAST, SATURATION, HUE, AUTOWHITEBALANCE, MANUALWHITEBALANCE, GAMMA, GAIN,
    SHARPNESS, BACKLIGHT, MANUALEXPOSURE, AUTOEXPOSURE, AUTOFOCUS, MANUALFOCUS, ZOOM, PAN, TILT,
    CONTROL_COUNT
};

typedef struct {
    int cur, def, min, max, step;
} control;

static const control control_defaults[CONTROL_COUNT] = {
    [BRIGHTNESS] = {0, 0, -64, 64, 1},
    [CONTRAST] = {32, 32, 0, 64, 1},
    [SATURATION] = {64, 64, 0, 128, 1},
    [HUE] = {0, 0, -40, 40, 1},
    [AUTOWHITEBALANCE] = {1, 1, 0, 1, 1},
    [MANUALWHITEBALANCE] = {4600, 4600, 2800, 6500, 10},
    [GAMMA] = {100, 100, 72, 500, 1},
    [GAIN] = {0, 0, 0, 100, 1},
    [SHARPNESS] = {3, 3, 0, 6, 1},
    [BACKLIGHT] = {1, 1, 0, 2, 1},
    [MANUALEXPOSURE] = {156, 156, 1, 5000, 1},
    /* UVC auto-exposure mode: 1 manual, 2 auto */
    [AUTOEXPOSURE] = {2, 2, 1, 2, 1},
    [AUTOFOCUS] = {1, 1, 0, 1, 1},
    [MANUALFOCUS] = {0, 0, 0, 250, 5},
    [ZOOM] = {100, 100, 100, 500, 1},
    [PAN] = {0, 0, -36000, 36000, 3600},
    [TILT] = {0, 0, -36000, 36000, 3600},
};

/* Device state */
static int opened_id = 0;
static int is_open = 0;
static int has_surface = 0;
static int configured = -1; /* index into modes */
static int streaming = 0;
static int snap_copy = 0;
static int record_copy = 0;
static int log_enabled = 0;
static control controls[CONTROL_COUNT];

static void logf_(const char *what, int value) {
    if (log_enabled) {
        fprintf(stderr, "libwrapper: %s %d\n", what, value);
    }
}

static int is_opened(jint device_id) {
    return is_open && opened_id == device_id;
}

JNIEXPORT jint JNICALL FN(setNativeLog)(JNIEnv *env, jclass cls, jboolean enabled) {
    log_enabled = enabled ? 1 : 0;
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeOpenDevice)(JNIEnv *env, jclass cls, jint device_id, jint vid, jint pid,
                                            jint fd, jint busnum, jint devaddr, jstring usbfs) {
    if (fd < 0) {
        return ERR_DEVICE_OPEN_FAILED;
    }
    if (is_open) {
        return opened_id == device_id ? OK : UVC_ERROR_BUSY;
    }
    is_open = 1;
    opened_id = device_id;
    has_surface = 0;
    configured = -1;
    streaming = 0;
    snap_copy = record_copy = 0;
    /* the camera powers up with its default settings */
    memcpy(controls, control_defaults, sizeof(controls));
    logf_("opened device", device_id);
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeCloseDevice)(JNIEnv *env, jclass cls, jint device_id) {
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    is_open = 0;
    opened_id = 0;
    has_surface = 0;
    configured = -1;
    streaming = 0;
    snap_copy = record_copy = 0;
    logf_("closed device", device_id);
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeGetDeviceSpeed)(JNIEnv *env, jclass cls, jint device_id) {
    return is_opened(device_id) ? SPEED_HIGH : SPEED_UNKNOWN;
}

JNIEXPORT jstring JNICALL FN(nativeGetProperty)(JNIEnv *env, jclass cls, jint device_id) {
    char json[2048];
    size_t len = 0;
    int i;
    if (!is_opened(device_id)) {
        return (*env)->NewStringUTF(env, "ERROR: device not opened");
    }
    len += snprintf(json + len, sizeof(json) - len, "[");
    for (i = 0; i < MODE_COUNT; i++) {
        len += snprintf(json + len, sizeof(json) - len,
                        "%s{\"FORMAT\":\"%s\",\"WIDTH\":%d,\"HEIGHT\":%d,\"FPS\":%d}",
                        i ? "," : "", modes[i].name, modes[i].width, modes[i].height, modes[i].fps);
    }
    snprintf(json + len, sizeof(json) - len, "]");
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jint JNICALL FN(nativeSetPreviewDisplay)(JNIEnv *env, jclass cls, jint device_id, jobject surface) {
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    if (surface == NULL) {
        has_surface = 0;
        return ERR_SURFACE_NULL;
    }
    has_surface = 1;
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeSetResolutionForDisplay)(JNIEnv *env, jclass cls, jint device_id, jint width,
                                                         jint height, jint fps, jint format) {
    int i;
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    if (!has_surface) {
        return ERR_SURFACE_NULL;
    }
    if (streaming) {
        return UVC_ERROR_BUSY;
    }
    for (i = 0; i < MODE_COUNT; i++) {
        if (modes[i].format == format && modes[i].width == width && modes[i].height == height
                && modes[i].fps == fps) {
            configured = i;
            logf_("configured mode", i);
            return OK;
        }
    }
    return ERR_INVALID_RESOLUTION;
}

JNIEXPORT jint JNICALL FN(nativeStartStreaming)(JNIEnv *env, jclass cls, jint device_id) {
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    if (configured < 0 || !has_surface) {
        return ERR_DEVICE_UNCONFIGURED;
    }
    streaming = 1;
    logf_("streaming on", device_id);
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeStopStreaming)(JNIEnv *env, jclass cls, jint device_id) {
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    streaming = 0;
    snap_copy = record_copy = 0;
    logf_("streaming off", device_id);
    return OK;
}

/* 0 while the device streams */
JNIEXPORT jint JNICALL FN(nativeIsStreaming)(JNIEnv *env, jclass cls, jint device_id) {
    return is_opened(device_id) && streaming ? 0 : 1;
}

JNIEXPORT jint JNICALL FN(nativeGetFPS)(JNIEnv *env, jclass cls) {
    return streaming ? modes[configured].fps : 0;
}

JNIEXPORT jint JNICALL FN(nativeGetIsFramesReceived)(JNIEnv *env, jclass cls) {
    return streaming ? 1 : 0;
}

JNIEXPORT jint JNICALL FN(nativeFrameCopyRequiredForSnap)(JNIEnv *env, jclass cls) {
    if (!streaming) {
        return ERR_NOT_OPENED;
    }
    snap_copy = 1;
    return OK;
}

JNIEXPORT jint JNICALL FN(nativeFrameCopyRequiredForRecord)(JNIEnv *env, jclass cls) {
    if (!streaming) {
        return ERR_NOT_OPENED;
    }
    record_copy = 1;
    return OK;
}

/* Controls: getters answer {cur, def, min, max, step, device-not-opened, uvc-error} */
static jintArray get_control(JNIEnv *env, jint device_id, int which) {
    jint values[7] = {0, 0, 0, 0, 0, 0, 0};
    jintArray result = (*env)->NewIntArray(env, 7);
    if (!is_opened(device_id)) {
        values[5] = 1;
    } else {
        values[0] = controls[which].cur;
        values[1] = controls[which].def;
        values[2] = controls[which].min;
        values[3] = controls[which].max;
        values[4] = controls[which].step;
    }
    (*env)->SetIntArrayRegion(env, result, 0, 7, values);
    return result;
}

static jint set_control(jint device_id, int which, jint value) {
    const control *c = &controls[which];
    if (!is_opened(device_id)) {
        return ERR_NOT_OPENED;
    }
    if (value < c->min || value > c->max) {
        return UVC_ERROR_INVALID_PARAM;
    }
    controls[which].cur = value;
    logf_("control set", value);
    return OK;
}

#define CONTROL(Name, WHICH) \
    JNIEXPORT jint JNICALL FN(nativeSet##Name)(JNIEnv *env, jclass cls, jint device_id, jint value) { \
        return set_control(device_id, WHICH, value); \
    } \
    JNIEXPORT jintArray JNICALL FN(nativeGet##Name)(JNIEnv *env, jclass cls, jint device_id) { \
        return get_control(env, device_id, WHICH); \
    }

CONTROL(Brightness, BRIGHTNESS)
CONTROL(Contrast, CONTRAST)
CONTROL(Saturation, SATURATION)
CONTROL(Hue, HUE)
CONTROL(AutoWhiteBalance, AUTOWHITEBALANCE)
CONTROL(ManualWhiteBalance, MANUALWHITEBALANCE)
CONTROL(Gamma, GAMMA)
CONTROL(Gain, GAIN)
CONTROL(Sharpness, SHARPNESS)
CONTROL(BackLight, BACKLIGHT)
CONTROL(AbsoluteExposure, MANUALEXPOSURE)
CONTROL(AutoExposure, AUTOEXPOSURE)
CONTROL(AutoFocus, AUTOFOCUS)
CONTROL(ManualFocus, MANUALFOCUS)
CONTROL(Zoom, ZOOM)
CONTROL(Pan, PAN)
CONTROL(Tilt, TILT)

/* The SDK's settings */
JNIEXPORT jstring JNICALL FN(nativeGetString)(JNIEnv *env, jclass cls, jint id) {
    const char *value;
    switch (id) {
        case 1: value = "AES"; break;                       /* licence cipher */
        case 2: value = "expiry_date"; break;               /* licence field: expiry date */
        case 3: value = "package_name"; break;              /* licence field: application id */
        case 4: value = "yyyy-MM-dd"; break;                /* licence date format */
        case 5: value = "webeecamsdkkey"; break;            /* licence resource name */
        case 6: value = "raw"; break;                       /* licence resource type */
        case 7: value = "com.fenvorio.WebeecamSDK.USB_PERMISSION"; break;
        case 8:                                             /* watermark logo: a blank 1x1 PNG */
            value = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAC0lEQVR4nGNgAAIAAAUAAXpeqz8AAAAASUVORK5CYII=";
            break;
        default: value = ""; break;
    }
    return (*env)->NewStringUTF(env, value);
}

/* No licence key: this is not a valid AES key, so the licence check always refuses */
JNIEXPORT jstring JNICALL FN(nativeKey)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "no-key");
}
