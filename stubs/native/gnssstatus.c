/*
 * Stand-in for libGnssStatus.so, the native library of the handhelds with a built-in receiver
 * (Trotter, Kingfisher) that GNSSJni loads, for tests. A serial port is a Unix stream socket: the
 * port that the system property "GnssStatus.<port>" (e.g. "GnssStatus./dev/ttyHSL3") names a
 * socket path for connects to it, where the test serves stubs.ReceiverStandIn; a port without
 * the property does not open. Baud rates are not modelled: each open is a new connection, so a
 * baud-rate change (close, then open) reconnects. gpsOnOff only keeps the power state.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>

#define PROPERTY_PREFIX "GnssStatus."

static int power;

/* The socket path set for port, written to path; 0 if there is none. */
static int socketPath(JNIEnv *env, jstring port, char *path, size_t size)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	const char *name = (*env)->GetStringUTFChars(env, port, NULL);
	char key[256];
	jstring value;
	const char *chars;

	snprintf(key, sizeof key, "%s%s", PROPERTY_PREFIX, name);
	(*env)->ReleaseStringUTFChars(env, port, name);
	value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, key));
	if (value == NULL)
		return 0;
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(path, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_jniOpenDev(JNIEnv *env, jclass cls, jstring port, jint baudrate)
{
	struct sockaddr_un address;
	int fd;

	memset(&address, 0, sizeof address);
	address.sun_family = AF_UNIX;
	if (!socketPath(env, port, address.sun_path, sizeof address.sun_path))
		return -1;
	fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
	if (fd < 0)
		return -1;
	if (connect(fd, (struct sockaddr *) &address, sizeof address) < 0) {
		close(fd);
		return -1;
	}
	return fd;
}

JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_jniCloseDev(JNIEnv *env, jclass cls, jint handle)
{
	return close(handle);
}

static jint readPort(JNIEnv *env, jbyteArray buffer, jint size, jint handle, int flags)
{
	jbyte *data = malloc(size > 0 ? size : 1);
	ssize_t n = recv(handle, data, size, flags);

	if (n > 0)
		(*env)->SetByteArrayRegion(env, buffer, 0, n, data);
	free(data);
	if (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK))
		n = 0;
	return n;
}

/* Blocks until there is data. */
JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_jniRead(JNIEnv *env, jclass cls, jbyteArray buffer, jint size, jint handle)
{
	return readPort(env, buffer, size, handle, 0);
}

/* Returns at once with what is there: 0 when nothing is. */
JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_jniMinRead(JNIEnv *env, jclass cls, jbyteArray buffer, jint size, jint handle)
{
	return readPort(env, buffer, size, handle, MSG_DONTWAIT);
}

JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_jniWrite(JNIEnv *env, jclass cls, jbyteArray buffer, jint size, jint handle)
{
	jbyte *data = malloc(size > 0 ? size : 1);
	jint done = 0;

	(*env)->GetByteArrayRegion(env, buffer, 0, size, data);
	while (done < size) {
		ssize_t n = send(handle, data + done, size - done, MSG_NOSIGNAL);
		if (n < 0)
			break;
		done += n;
	}
	free(data);
	return done;
}

JNIEXPORT jint JNICALL Java_com_teltelio_sbas_GNSSJni_gpsOnOff(JNIEnv *env, jclass cls, jint onoff)
{
	power = onoff;
	return 0;
}
