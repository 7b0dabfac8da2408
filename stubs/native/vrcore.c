/*
 * Stand-in for libvrcore, the VR core's native library (loaded by com.htc.vr.core.jni.SharedMemory
 * and the lock-free buffers), which is not in the repository and cannot be had.
 *
 * It does the real work the Java side relies on:
 *  - SharedMemory: a region is a memfd (memfd_create, the Linux twin of ashmem) or an adopted
 *    descriptor, mapped with mmap(MAP_SHARED) into a direct ByteBuffer.
 *  - LockFreeRingBuffer / LockFreeSingleBuffer: single-producer buffers laid out in the memory
 *    they are given (a header, then the payload), so that a second mapping of the same region
 *    reads what the first one wrote.
 *  - JniHelper: field and method IDs from JNI GetFieldID / GetMethodID.
 *  - socketpair(2) for the test shadow of ParcelFileDescriptor.createSocketPair (Robolectric's
 *    libcore makes no sockets).
 *
 * Built by pom.xml with gcc against the JDK's jni.h into target/native/libvrcore.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/mman.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

/* ------------------------------------------------------------------------------------------ */
/* helpers                                                                                    */

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static jobject direct_buffer(JNIEnv *env, void *addr, jlong size, int readOnly) {
    jobject buf = (*env)->NewDirectByteBuffer(env, addr, size);
    if (buf == NULL || !readOnly) {
        return buf;
    }
    /* a read-only view, so a write throws ReadOnlyBufferException instead of faulting */
    jclass c = (*env)->GetObjectClass(env, buf);
    jmethodID m = (*env)->GetMethodID(env, c, "asReadOnlyBuffer", "()Ljava/nio/ByteBuffer;");
    return m == NULL ? NULL : (*env)->CallObjectMethod(env, buf, m);
}

static int is_read_only(JNIEnv *env, jobject buf) {
    jclass c = (*env)->GetObjectClass(env, buf);
    jmethodID m = (*env)->GetMethodID(env, c, "isReadOnly", "()Z");
    return m != NULL && (*env)->CallBooleanMethod(env, buf, m);
}

#define LOAD(p) __atomic_load_n((p), __ATOMIC_ACQUIRE)
#define STORE(p, v) __atomic_store_n((p), (v), __ATOMIC_RELEASE)
#define FENCE() __atomic_thread_fence(__ATOMIC_SEQ_CST)

/* Buffer headers sit at the first 8-byte boundary of the memory they are given; both sides of a
 * shared region see the same offset, since mappings start on a page. */
#define HEADER_ALIGN 8
#define HEADER_SIZE 64

static uint8_t *header_of(JNIEnv *env, jobject backend, jlong need, jlong *capacity) {
    uint8_t *addr = (*env)->GetDirectBufferAddress(env, backend);
    jlong cap = (*env)->GetDirectBufferCapacity(env, backend);
    if (addr == NULL || cap < 0) {
        return NULL;
    }
    uint8_t *base = (uint8_t *)(((uintptr_t)addr + HEADER_ALIGN - 1) & ~(uintptr_t)(HEADER_ALIGN - 1));
    *capacity = cap - (base - addr);
    return *capacity < need ? NULL : base;
}

/* ------------------------------------------------------------------------------------------ */
/* com.htc.vr.core.jni.SharedMemory                                                           */

typedef struct {
    int fd;
    jlong size;
    void *addr;
} Shm;

static jlong shm_new(int fd, jlong size) {
    Shm *s = calloc(1, sizeof *s);
    if (s == NULL) {
        return 0;
    }
    s->fd = fd;
    s->size = size;
    return (jlong)(intptr_t)s;
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nCreate(JNIEnv *env, jclass cls, jlong size, jstring name) {
    const char *n = name != NULL ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    int fd = memfd_create(n != NULL ? n : "shared-memory", MFD_CLOEXEC);
    if (n != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, n);
    }
    if (fd < 0) {
        return 0;
    }
    if (size <= 0 || ftruncate(fd, size) != 0) {
        close(fd);
        return 0;
    }
    return shm_new(fd, size);
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nAdopt(JNIEnv *env, jclass cls, jint fd, jlong size) {
    struct stat st;
    /* a region shorter than its size would fault on access past its end */
    if (fd < 0 || size <= 0 || fstat(fd, &st) != 0 || st.st_size < size) {
        return 0;
    }
    return shm_new(fd, size);
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nGetSize(JNIEnv *env, jobject self, jlong handle) {
    return ((Shm *)(intptr_t)handle)->size;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nGetFd(JNIEnv *env, jobject self, jlong handle) {
    return ((Shm *)(intptr_t)handle)->fd;
}

JNIEXPORT jobject JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nMap(JNIEnv *env, jobject self, jlong handle, jboolean readOnly) {
    Shm *s = (Shm *)(intptr_t)handle;
    if (s->addr == NULL) {
        void *addr = mmap(NULL, (size_t)s->size, PROT_READ | (readOnly ? 0 : PROT_WRITE), MAP_SHARED, s->fd, 0);
        if (addr == MAP_FAILED) {
            throw_new(env, "java/lang/RuntimeException", "mmap of shared memory failed");
            return NULL;
        }
        s->addr = addr;
    }
    return direct_buffer(env, s->addr, s->size, readOnly);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_SharedMemory_nDestroy(JNIEnv *env, jobject self, jlong handle) {
    Shm *s = (Shm *)(intptr_t)handle;
    /* The mapping is left in place: the ByteBuffers made over it are not owned by this handle
     * and may still be read after close(). Only the descriptor is released. */
    close(s->fd);
    free(s);
}

/* ------------------------------------------------------------------------------------------ */
/* com.htc.vr.core.jni.JniHelper                                                              */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_JniHelper_nGetFieldID(JNIEnv *env, jclass cls, jclass clazz, jstring name, jstring signature) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *s = (*env)->GetStringUTFChars(env, signature, NULL);
    jfieldID id = (*env)->GetFieldID(env, clazz, n, s); /* NoSuchFieldError is left pending */
    (*env)->ReleaseStringUTFChars(env, signature, s);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (jlong)(intptr_t)id;
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_JniHelper_nGetMethodID(JNIEnv *env, jclass cls, jclass clazz, jstring name, jstring signature) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *s = (*env)->GetStringUTFChars(env, signature, NULL);
    jmethodID id = (*env)->GetMethodID(env, clazz, n, s); /* NoSuchMethodError is left pending */
    (*env)->ReleaseStringUTFChars(env, signature, s);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return (jlong)(intptr_t)id;
}

/* ------------------------------------------------------------------------------------------ */
/* com.htc.vr.core.jni.LockFreeRingBuffer                                                     */
/*
 * Writes are numbered 0, 1, 2, ...; write i goes to slot i mod count. The header counts the
 * writes begun and the writes ended. A reader takes the last ended write as its newest index
 * and, after reading, checks that no write begun since has reached the slots it read: slot of
 * index i is overwritten by write i + count.
 */

#define RING_MAGIC 0x52424e47u

typedef struct {
    uint32_t magic;
    int32_t count;
    int32_t size;
    int32_t begun; /* writes begun */
    int32_t ended; /* writes ended */
} RingHeader;

typedef struct {
    RingHeader *h;
    uint8_t *payload;
    int readOnly;
    int32_t seen;   /* ended count last reported by waitChange */
    int32_t cancel; /* set by cancelWait */
} Ring;

static jfieldID g_ring_sequence;

static jlong ring_new(JNIEnv *env, jobject backend, uint8_t *base) {
    Ring *r = calloc(1, sizeof *r);
    if (r == NULL) {
        return 0;
    }
    r->h = (RingHeader *)base;
    r->payload = base + HEADER_SIZE;
    r->readOnly = is_read_only(env, backend);
    r->seen = LOAD(&r->h->ended);
    return (jlong)(intptr_t)r;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nInitState(JNIEnv *env, jclass cls, jlong fidSequence) {
    g_ring_sequence = (jfieldID)(intptr_t)fidSequence;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nCalculateSize(JNIEnv *env, jclass cls, jint elementCount, jint elementSize) {
    return HEADER_ALIGN - 1 + HEADER_SIZE + elementCount * elementSize;
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nCreate(JNIEnv *env, jclass cls, jobject backend, jint elementCount, jint elementSize) {
    jlong capacity;
    if (elementCount <= 0 || elementSize <= 0) {
        return 0;
    }
    uint8_t *base = header_of(env, backend, HEADER_SIZE + (jlong)elementCount * elementSize, &capacity);
    if (base == NULL || is_read_only(env, backend)) {
        return 0;
    }
    RingHeader *h = (RingHeader *)base;
    h->count = elementCount;
    h->size = elementSize;
    STORE(&h->begun, 0);
    STORE(&h->ended, 0);
    STORE(&h->magic, RING_MAGIC);
    return ring_new(env, backend, base);
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nParse(JNIEnv *env, jclass cls, jobject backend) {
    jlong capacity;
    uint8_t *base = header_of(env, backend, HEADER_SIZE, &capacity);
    if (base == NULL) {
        return 0;
    }
    RingHeader *h = (RingHeader *)base;
    if (LOAD(&h->magic) != RING_MAGIC || h->count <= 0 || h->size <= 0
        || capacity < HEADER_SIZE + (jlong)h->count * h->size) {
        return 0;
    }
    return ring_new(env, backend, base);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nDestroy(JNIEnv *env, jobject self, jlong handle) {
    free((Ring *)(intptr_t)handle);
}

JNIEXPORT jobject JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nGetPayload(JNIEnv *env, jobject self, jlong handle) {
    Ring *r = (Ring *)(intptr_t)handle;
    return direct_buffer(env, r->payload, (jlong)r->h->count * r->h->size, r->readOnly);
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nGetElementCount(JNIEnv *env, jobject self, jlong handle) {
    return ((Ring *)(intptr_t)handle)->h->count;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nGetElementSize(JNIEnv *env, jobject self, jlong handle) {
    return ((Ring *)(intptr_t)handle)->h->size;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nGetCircularIndex(JNIEnv *env, jobject self, jlong handle, jint index) {
    int32_t count = ((Ring *)(intptr_t)handle)->h->count;
    return ((index % count) + count) % count;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nBeginWrite(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Ring *r = (Ring *)(intptr_t)handle;
    if (r->readOnly) {
        throw_new(env, "java/lang/IllegalStateException", "ring buffer is mapped read-only");
        return 0;
    }
    int32_t index = LOAD(&r->h->ended);
    __atomic_store_n(&r->h->begun, index + 1, __ATOMIC_SEQ_CST);
    FENCE();
    (*env)->SetIntField(env, state, g_ring_sequence, index);
    return index;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nEndWrite(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Ring *r = (Ring *)(intptr_t)handle;
    int32_t index = (*env)->GetIntField(env, state, g_ring_sequence);
    FENCE();
    STORE(&r->h->ended, index + 1);
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nBeginRead(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Ring *r = (Ring *)(intptr_t)handle;
    int32_t ended = LOAD(&r->h->ended);
    (*env)->SetIntField(env, state, g_ring_sequence, ended);
    return ended - 1; /* -1 while nothing is written */
}

/* indexes start..end were readable when `ended` was taken and are still not overwritten */
static jboolean ring_check(Ring *r, int32_t ended, jint start, jint end) {
    FENCE();
    int32_t begun = LOAD(&r->h->begun);
    return start >= 0 && end <= ended - 1 && begun <= start + r->h->count;
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nCheckRead(JNIEnv *env, jobject self, jlong handle, jobject state) {
    int32_t ended = (*env)->GetIntField(env, state, g_ring_sequence);
    return ring_check((Ring *)(intptr_t)handle, ended, ended - 1, ended - 1);
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nCheckReadRange(JNIEnv *env, jobject self, jlong handle, jobject state, jint startIndex, jint endIndex) {
    int32_t ended = (*env)->GetIntField(env, state, g_ring_sequence);
    return ring_check((Ring *)(intptr_t)handle, ended, startIndex, endIndex);
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nWaitChange(JNIEnv *env, jobject self, jlong handle) {
    Ring *r = (Ring *)(intptr_t)handle;
    const struct timespec pause = {0, 200000};
    for (;;) {
        int32_t ended = LOAD(&r->h->ended);
        if (ended != r->seen) {
            r->seen = ended;
            return JNI_TRUE;
        }
        if (__atomic_exchange_n(&r->cancel, 0, __ATOMIC_ACQ_REL)) {
            return JNI_FALSE;
        }
        nanosleep(&pause, NULL);
    }
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nCancelWait(JNIEnv *env, jobject self, jlong handle) {
    __atomic_store_n(&((Ring *)(intptr_t)handle)->cancel, 1, __ATOMIC_RELEASE);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeRingBuffer_nDump(JNIEnv *env, jobject self, jlong handle) {
    RingHeader *h = ((Ring *)(intptr_t)handle)->h;
    fprintf(stderr, "[LockFreeRingBuffer] count=%d size=%d begun=%d ended=%d\n",
            h->count, h->size, LOAD(&h->begun), LOAD(&h->ended));
}

/* ------------------------------------------------------------------------------------------ */
/* com.htc.vr.core.jni.LockFreeSingleBuffer                                                   */
/*
 * A sequence lock: the sequence is odd while a write is under way and grows by two with each
 * write. A read is good when the sequence was even and non-zero (something written) before it
 * and unchanged after it.
 */

#define SINGLE_MAGIC 0x53474c42u

typedef struct {
    uint32_t magic;
    int32_t size;
    int32_t sequence;
} SingleHeader;

typedef struct {
    SingleHeader *h;
    uint8_t *payload;
    int readOnly;
} Single;

static jfieldID g_single_sequence;

static jlong single_new(JNIEnv *env, jobject backend, uint8_t *base) {
    Single *s = calloc(1, sizeof *s);
    if (s == NULL) {
        return 0;
    }
    s->h = (SingleHeader *)base;
    s->payload = base + HEADER_SIZE;
    s->readOnly = is_read_only(env, backend);
    return (jlong)(intptr_t)s;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nInitState(JNIEnv *env, jclass cls, jlong fidSequence) {
    g_single_sequence = (jfieldID)(intptr_t)fidSequence;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nCalculateSize(JNIEnv *env, jclass cls, jint payloadSize) {
    return HEADER_ALIGN - 1 + HEADER_SIZE + payloadSize;
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nCreate(JNIEnv *env, jclass cls, jobject backend, jint payloadSize) {
    jlong capacity;
    if (payloadSize <= 0) {
        return 0;
    }
    uint8_t *base = header_of(env, backend, HEADER_SIZE + (jlong)payloadSize, &capacity);
    if (base == NULL || is_read_only(env, backend)) {
        return 0;
    }
    SingleHeader *h = (SingleHeader *)base;
    h->size = payloadSize;
    STORE(&h->sequence, 0);
    STORE(&h->magic, SINGLE_MAGIC);
    return single_new(env, backend, base);
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nParse(JNIEnv *env, jclass cls, jobject backend) {
    jlong capacity;
    uint8_t *base = header_of(env, backend, HEADER_SIZE, &capacity);
    if (base == NULL) {
        return 0;
    }
    SingleHeader *h = (SingleHeader *)base;
    if (LOAD(&h->magic) != SINGLE_MAGIC || h->size <= 0 || capacity < HEADER_SIZE + (jlong)h->size) {
        return 0;
    }
    return single_new(env, backend, base);
}

JNIEXPORT jobject JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nGetPayload(JNIEnv *env, jobject self, jlong handle) {
    Single *s = (Single *)(intptr_t)handle;
    return direct_buffer(env, s->payload, s->h->size, s->readOnly);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nBeginWrite(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Single *s = (Single *)(intptr_t)handle;
    if (s->readOnly) {
        throw_new(env, "java/lang/IllegalStateException", "single buffer is mapped read-only");
        return;
    }
    int32_t sequence = LOAD(&s->h->sequence) + 1;
    __atomic_store_n(&s->h->sequence, sequence, __ATOMIC_SEQ_CST);
    FENCE();
    (*env)->SetIntField(env, state, g_single_sequence, sequence);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nEndWrite(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Single *s = (Single *)(intptr_t)handle;
    int32_t sequence = (*env)->GetIntField(env, state, g_single_sequence);
    FENCE();
    STORE(&s->h->sequence, sequence + 1);
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nBeginRead(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Single *s = (Single *)(intptr_t)handle;
    int32_t sequence = LOAD(&s->h->sequence);
    if (sequence == 0 || (sequence & 1) != 0) {
        return JNI_FALSE;
    }
    (*env)->SetIntField(env, state, g_single_sequence, sequence);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nCheckRead(JNIEnv *env, jobject self, jlong handle, jobject state) {
    Single *s = (Single *)(intptr_t)handle;
    FENCE();
    return LOAD(&s->h->sequence) == (*env)->GetIntField(env, state, g_single_sequence);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nDump(JNIEnv *env, jobject self, jlong handle) {
    SingleHeader *h = ((Single *)(intptr_t)handle)->h;
    fprintf(stderr, "[LockFreeSingleBuffer] size=%d sequence=%d\n", h->size, LOAD(&h->sequence));
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_LockFreeSingleBuffer_nDestroy(JNIEnv *env, jobject self, jlong handle) {
    free((Single *)(intptr_t)handle);
}

/* ------------------------------------------------------------------------------------------ */
/* com.htc.vr.core.jni.SharedFdShadows (test class path)                                      */

JNIEXPORT jint JNICALL
Java_com_htc_vr_core_jni_SharedFdShadowsKt_socketPair(JNIEnv *env, jclass cls, jint type, jintArray out) {
    int fds[2];
    if (socketpair(AF_UNIX, type | SOCK_CLOEXEC, 0, fds) != 0) {
        return -1;
    }
    (*env)->SetIntArrayRegion(env, out, 0, 2, fds);
    return 0;
}
