/*
 * Stand-in for the Bluetooth USB device and its driver behind BTUSBNativeHandler: a loopback
 * device. The device names it knows come from the environment variable BTUSB_DEVICES
 * (comma separated); what is written to an open device comes back as the device's answer
 * through the listener's dataReceived. Each BTUSBNativeHandler object has a device of its own.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* open() results that BTUSBCommunicationHandler knows: 3 is "no such device" */
#define OPEN_OK 0
#define OPEN_NO_DEVICE 3

#define MAX_HANDLERS 64

/* The device state of one BTUSBNativeHandler object, found from the object called. */
struct device {
    jobject handler;
    jobject listener;
    int opened;
};

static struct device handlers[MAX_HANDLERS];

/* @return the device of the handler object, a new one on its first call; NULL when full */
static struct device *device_of(JNIEnv *env, jobject self)
{
    struct device *unused = NULL;
    int i;
    for (i = 0; i < MAX_HANDLERS; i++) {
        if (handlers[i].handler != NULL && (*env)->IsSameObject(env, handlers[i].handler, self)) {
            return &handlers[i];
        }
        if (handlers[i].handler == NULL && unused == NULL) {
            unused = &handlers[i];
        }
    }
    if (unused != NULL) {
        unused->handler = (*env)->NewWeakGlobalRef(env, self);
    }
    return unused;
}

static int known_device(const char *name)
{
    const char *devices = getenv("BTUSB_DEVICES");
    size_t length = strlen(name);
    while (devices != NULL && *devices != '\0') {
        const char *end = strchr(devices, ',');
        size_t size = end == NULL ? strlen(devices) : (size_t) (end - devices);
        if (size == length && length > 0 && strncmp(devices, name, length) == 0) {
            return 1;
        }
        devices = end == NULL ? NULL : end + 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_open(
        JNIEnv *env, jobject self, jstring port)
{
    struct device *device = device_of(env, self);
    const char *name;
    int known;
    if (port == NULL || device == NULL) {
        return OPEN_NO_DEVICE;
    }
    name = (*env)->GetStringUTFChars(env, port, NULL);
    known = known_device(name);
    (*env)->ReleaseStringUTFChars(env, port, name);
    device->opened = known;
    return known ? OPEN_OK : OPEN_NO_DEVICE;
}

JNIEXPORT void JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_addHCIDataListener(
        JNIEnv *env, jobject self, jobject newListener)
{
    struct device *device = device_of(env, self);
    if (device == NULL) {
        return;
    }
    if (device->listener != NULL) {
        (*env)->DeleteGlobalRef(env, device->listener);
    }
    device->listener = newListener == NULL ? NULL : (*env)->NewGlobalRef(env, newListener);
}

/* Writes the bytes 0..position of a direct buffer; the device answers with the same bytes. */
JNIEXPORT jint JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_write(
        JNIEnv *env, jobject self, jobject data)
{
    struct device *device = device_of(env, self);
    int opened = device != NULL && device->opened;
    jobject listener = device == NULL ? NULL : device->listener;
    jclass bufferClass = (*env)->FindClass(env, "java/nio/Buffer");
    jmethodID position = (*env)->GetMethodID(env, bufferClass, "position", "()I");
    jint length = (*env)->CallIntMethod(env, data, position);
    void *bytes = (*env)->GetDirectBufferAddress(env, data);
    void *answer;
    jobject answerBuffer;
    jclass listenerClass;
    if (!opened || bytes == NULL) {
        jclass io = (*env)->FindClass(env, "java/io/IOException");
        (*env)->ThrowNew(env, io, opened ? "not a direct buffer" : "device not open");
        return -1;
    }
    if (listener == NULL || length <= 0) {
        return length;
    }
    answer = malloc((size_t) length);
    memcpy(answer, bytes, (size_t) length);
    answerBuffer = (*env)->NewDirectByteBuffer(env, answer, length);
    listenerClass = (*env)->GetObjectClass(env, listener);
    (*env)->CallVoidMethod(env, listener, (*env)->GetMethodID(env, listenerClass,
            "dataReceived", "(Ljava/nio/ByteBuffer;)V"), answerBuffer);
    free(answer);
    return length;
}

JNIEXPORT jint JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_close(
        JNIEnv *env, jobject self)
{
    struct device *device = device_of(env, self);
    if (device == NULL) {
        return 0;
    }
    if (device->listener != NULL) {
        (*env)->DeleteGlobalRef(env, device->listener);
    }
    (*env)->DeleteWeakGlobalRef(env, device->handler);
    memset(device, 0, sizeof *device);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_getDriverInstallStatus(
        JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jobjectArray JNICALL
Java_com_nokia_phone_tool_ncf_environment_plugin_bluetooth_communication_btusb_BTUSBNativeHandler_getDeviceNames(
        JNIEnv *env, jobject self)
{
    const char *devices = getenv("BTUSB_DEVICES");
    char *copy = strdup(devices == NULL ? "" : devices);
    char *names[64];
    char *name, *rest;
    jsize count = 0, i;
    jobjectArray result;
    for (name = strtok_r(copy, ",", &rest); name != NULL && count < 64;
            name = strtok_r(NULL, ",", &rest)) {
        names[count++] = name;
    }
    result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
    }
    free(copy);
    return result;
}
