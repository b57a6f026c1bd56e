/*
 * libnetcore: the push channel's socket calls for NewConnection.
 * connpushserver() connects to PushInfoService.serverIP:webPort (from handlerConfig.properties),
 * recvdata() reads one whole frame (4-byte big-endian length + body) and hands it to
 * NewConnection.recvPushHead(byte[]), sendMessage() writes a whole buffer, closeSocket() closes.
 */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/types.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>

#define MAX_FRAME (16 * 1024 * 1024)

static int read_fully(int fd, unsigned char *buf, int len)
{
	int got = 0;
	while (got < len) {
		ssize_t n = recv(fd, buf + got, len - got, 0);
		if (n <= 0)
			return n < 0 ? -1 : got;
		got += (int) n;
	}
	return got;
}

JNIEXPORT jint JNICALL
Java_com_garlerel_pushwork_client_NewConnection_connpushserver(JNIEnv *env, jobject thiz)
{
	jclass cls = (*env)->FindClass(env, "com/garlerel/pushwork/client/PushInfoService");
	if (cls == NULL)
		return -1;
	jfieldID ipField = (*env)->GetStaticFieldID(env, cls, "serverIP", "Ljava/lang/String;");
	jfieldID portField = (*env)->GetStaticFieldID(env, cls, "webPort", "I");
	if (ipField == NULL || portField == NULL)
		return -1;
	jstring jip = (jstring) (*env)->GetStaticObjectField(env, cls, ipField);
	jint port = (*env)->GetStaticIntField(env, cls, portField);
	if (jip == NULL || port <= 0)
		return -1;

	const char *ip = (*env)->GetStringUTFChars(env, jip, NULL);
	char service[16];
	snprintf(service, sizeof(service), "%d", (int) port);
	struct addrinfo hints, *res = NULL, *ai;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	int rc = getaddrinfo(ip, service, &hints, &res);
	(*env)->ReleaseStringUTFChars(env, jip, ip);
	if (rc != 0)
		return -1;

	int fd = -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
			break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	if (fd >= 0) {
		int one = 1;
		setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
	}
	/* the Java side treats 0 and below as a failed connect */
	return fd > 0 ? fd : -1;
}

JNIEXPORT jint JNICALL
Java_com_garlerel_pushwork_client_NewConnection_sendMessage(JNIEnv *env, jobject thiz,
		jint fd, jbyteArray packet)
{
	if (fd <= 0 || packet == NULL)
		return -1;
	jsize len = (*env)->GetArrayLength(env, packet);
	jbyte *bytes = (*env)->GetByteArrayElements(env, packet, NULL);
	int sent = 0;
	while (sent < len) {
		ssize_t n = send(fd, bytes + sent, len - sent, MSG_NOSIGNAL);
		if (n <= 0) {
			sent = -1;
			break;
		}
		sent += (int) n;
	}
	(*env)->ReleaseByteArrayElements(env, packet, bytes, JNI_ABORT);
	return sent;
}

JNIEXPORT jint JNICALL
Java_com_garlerel_pushwork_client_NewConnection_recvdata(JNIEnv *env, jobject thiz, jint fd)
{
	if (fd <= 0)
		return -1;
	unsigned char head[4];
	int n = read_fully(fd, head, 4);
	if (n < 4)
		return n < 0 ? -1 : 0;
	unsigned int ulen = ((unsigned int) head[0] << 24) | (head[1] << 16) | (head[2] << 8) | head[3];
	if (ulen == 0 || ulen > MAX_FRAME)
		return -1;
	int len = (int) ulen;
	unsigned char *frame = malloc(4 + len);
	if (frame == NULL)
		return -1;
	memcpy(frame, head, 4);
	n = read_fully(fd, frame + 4, len);
	if (n < len) {
		free(frame);
		return -1;
	}

	jbyteArray arr = (*env)->NewByteArray(env, 4 + len);
	if (arr == NULL) {
		free(frame);
		return -1;
	}
	(*env)->SetByteArrayRegion(env, arr, 0, 4 + len, (const jbyte *) frame);
	free(frame);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jmethodID mid = (*env)->GetMethodID(env, cls, "recvPushHead", "([B)I");
	if (mid != NULL) {
		(*env)->CallIntMethod(env, thiz, mid, arr);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	(*env)->DeleteLocalRef(env, arr);
	return 4 + len;
}

JNIEXPORT jint JNICALL
Java_com_garlerel_pushwork_client_NewConnection_closeSocket(JNIEnv *env, jobject thiz, jint fd)
{
	if (fd <= 0)
		return -1;
	/* wakes a receive thread blocked in recv() on this socket */
	shutdown(fd, SHUT_RDWR);
	return close(fd);
}
