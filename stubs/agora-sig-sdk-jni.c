/*
 * STAND-IN for Agora's native library agora-sig-sdk-jni and the signaling service behind it, neither of
 * which can be had here. It is not Agora's code: it follows ../shared/STANDIN.md. Every NativeAgoraAPI
 * object is one client session, and the sessions reach each other through this file, in-process.
 * Events are queued on their session and delivered by start(), on the thread that runs it.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STANDIN_VERSION 1
#define PREFIX "Java_io_agora_NativeAgoraAPI_"
#define FN(name) JNIEXPORT void JNICALL Java_io_agora_NativeAgoraAPI_##name
#define ENTER(fmt, ...) call c; session *me = enter(&c, env, self, __func__, fmt, ##__VA_ARGS__)
#define S(k) c.a[k].s
#define I(k) c.a[k].i

typedef struct kv { char *k, *v; struct kv *next; } kv;

/* an event: its ICallBack method and arguments; fmt: S string, I int, B bytes, M a channel's members */
typedef struct event {
	struct event *next;
	const char *name, *fmt;
	struct { char *s; int i; char **accounts; int *uids; } a[6];
} event;

typedef struct session {
	struct session *next;
	jweak self;
	jobject cb;
	char *account;
	int uid, status, number, stopping, looping, dead;
	kv *attrs;
	event *head, *tail;
	pthread_cond_t cond;
	char *log;
	size_t loglen;
} session;

typedef struct member { session *s; struct member *next; } member;
typedef struct channel { char *name; member *members; kv *attrs; struct channel *next; } channel;
typedef struct push { char *to, *from, *msg; int uid; struct push *next; } push;

/* a call in progress: its Java name and its arguments, strings as UTF-8 copies */
typedef struct call { char name[64]; struct { char *s; int i; } a[6]; int n; } call;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static session *sessions;
static channel *channels;
static push *pushes;
static int uid_counter, number_counter;

static char *dup(const char *s) { return strdup(s ? s : ""); }

static char *jstr(JNIEnv *env, jstring js) {
	if (!js)
		return dup("");
	const char *u = (*env)->GetStringUTFChars(env, js, NULL);
	char *s = dup(u);
	(*env)->ReleaseStringUTFChars(env, js, u);
	return s;
}

static void kv_set(kv **list, const char *k, const char *v) {
	kv **p = list;
	while (*p && strcmp((*p)->k, k))
		p = &(*p)->next;
	if (*p && !*v) {
		kv *gone = *p;
		*p = gone->next;
		free(gone->k), free(gone->v), free(gone);
	} else if (*p) {
		free((*p)->v);
		(*p)->v = dup(v);
	} else if (*v) {
		*p = calloc(1, sizeof(kv));
		(*p)->k = dup(k), (*p)->v = dup(v);
	}
}

static const char *kv_get(kv *list, const char *k) {
	for (; list; list = list->next)
		if (!strcmp(list->k, k))
			return list->v;
	return "";
}

static void kv_clear(kv **list) {
	while (*list)
		kv_set(list, (*list)->k, "");
}

static void post(session *to, const char *name, const char *fmt, ...) {
	event *e = calloc(1, sizeof(event));
	va_list ap;
	e->name = name, e->fmt = fmt;
	va_start(ap, fmt);
	for (int k = 0; fmt[k]; k++) {
		if (fmt[k] == 'S') {
			e->a[k].s = dup(va_arg(ap, const char *));
		} else if (fmt[k] == 'I') {
			e->a[k].i = va_arg(ap, int);
		} else if (fmt[k] == 'B') {
			const char *b = va_arg(ap, const char *);
			e->a[k].i = va_arg(ap, int);
			e->a[k].s = malloc(e->a[k].i + 1);
			memcpy(e->a[k].s, b, e->a[k].i);
		} else {
			int n = 0;
			member *m = va_arg(ap, channel *)->members;
			for (member *i = m; i; i = i->next)
				n++;
			e->a[k].i = n;
			e->a[k].accounts = calloc(n + 1, sizeof(char *));
			e->a[k].uids = calloc(n + 1, sizeof(int));
			for (n = 0; m; m = m->next, n++)
				e->a[k].accounts[n] = dup(m->s->account), e->a[k].uids[n] = m->s->uid;
		}
	}
	va_end(ap);
	if (to->tail)
		to->tail->next = e;
	else
		to->head = e;
	to->tail = e;
	pthread_cond_broadcast(&to->cond);
}

static void event_free(event *e) {
	for (int k = 0; e->fmt[k]; k++) {
		free(e->a[k].s);
		for (int n = 0; e->a[k].accounts && n < e->a[k].i; n++)
			free(e->a[k].accounts[n]);
		free(e->a[k].accounts), free(e->a[k].uids);
	}
	free(e);
}

/* calls the event's method on the callback; the caller holds no lock */
static void deliver(JNIEnv *env, jobject cb, event *e) {
	char sig[256] = "(";
	jvalue v[8];
	int n = 0;
	(*env)->PushLocalFrame(env, 32);
	for (int k = 0; e->fmt[k]; k++) {
		if (e->fmt[k] == 'S') {
			strcat(sig, "Ljava/lang/String;");
			v[n++].l = (*env)->NewStringUTF(env, e->a[k].s);
		} else if (e->fmt[k] == 'I') {
			strcat(sig, "I");
			v[n++].i = e->a[k].i;
		} else if (e->fmt[k] == 'B') {
			strcat(sig, "[B");
			v[n].l = (*env)->NewByteArray(env, e->a[k].i);
			(*env)->SetByteArrayRegion(env, v[n++].l, 0, e->a[k].i, (const jbyte *) e->a[k].s);
		} else {
			jobjectArray accounts = (*env)->NewObjectArray(env, e->a[k].i,
					(*env)->FindClass(env, "java/lang/String"), NULL);
			jintArray uids = (*env)->NewIntArray(env, e->a[k].i);
			for (int i = 0; i < e->a[k].i; i++)
				(*env)->SetObjectArrayElement(env, accounts, i, (*env)->NewStringUTF(env, e->a[k].accounts[i]));
			(*env)->SetIntArrayRegion(env, uids, 0, e->a[k].i, e->a[k].uids);
			strcat(sig, "[Ljava/lang/String;[I");
			v[n++].l = accounts, v[n++].l = uids;
		}
	}
	strcat(sig, ")V");
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), e->name, sig);
	if (m)
		(*env)->CallVoidMethodA(env, cb, m, v);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*env)->PopLocalFrame(env, NULL);
}

static void session_free(session *s) {
	while (s->head) {
		event *e = s->head;
		s->head = e->next;
		event_free(e);
	}
	kv_clear(&s->attrs);
	pthread_cond_destroy(&s->cond);
	free(s->account), free(s->log), free(s);
}

/* the session of a NativeAgoraAPI object, made on its first call; under the lock */
static session *get(JNIEnv *env, jobject self) {
	for (session *s = sessions; s; s = s->next)
		if ((*env)->IsSameObject(env, self, s->self))
			return s;
	session *s = calloc(1, sizeof(session));
	s->self = (*env)->NewWeakGlobalRef(env, self);
	s->account = dup("");
	s->log = dup("");
	pthread_cond_init(&s->cond, NULL);
	s->next = sessions;
	return sessions = s;
}

static session *peer(const char *account) {
	for (session *s = sessions; s; s = s->next)
		if (s->status && !strcmp(s->account, account))
			return s;
	return NULL;
}

/* starts a call: copies its arguments (fmt: S string, I int, O object), takes the lock, finds the
 * session and adds the call's line to its log, which goes out as onLog */
static session *enter(call *c, JNIEnv *env, jobject self, const char *fn, const char *fmt, ...) {
	char line[4096];
	size_t len;
	va_list ap;
	int k = 0;
	for (const char *p = fn + strlen(PREFIX); *p && k < 63; p++)
		c->name[k++] = *p == '_' && p[1] == '1' ? *p++ : *p;
	c->name[k] = 0;
	c->n = strlen(fmt);
	len = snprintf(line, sizeof(line), "%s(", c->name);
	va_start(ap, fmt);
	for (k = 0; fmt[k]; k++) {
		c->a[k].s = NULL;
		if (fmt[k] == 'S')
			c->a[k].s = jstr(env, va_arg(ap, jstring));
		else if (fmt[k] == 'I')
			c->a[k].i = va_arg(ap, jint);
		else
			c->a[k].i = va_arg(ap, jobject) != NULL;
		if (len >= sizeof(line))
			continue;
		if (fmt[k] == 'I')
			len += snprintf(line + len, sizeof(line) - len, "%s%d", k ? ", " : "", c->a[k].i);
		else
			len += snprintf(line + len, sizeof(line) - len, "%s%s", k ? ", " : "",
					c->a[k].s ? c->a[k].s : c->a[k].i ? "callback" : "null");
	}
	va_end(ap);
	if (len < sizeof(line))
		snprintf(line + len, sizeof(line) - len, ")");
	pthread_mutex_lock(&mu);
	session *me = get(env, self);
	len = strlen(line);
	me->log = realloc(me->log, me->loglen + len + 2);
	memcpy(me->log + me->loglen, line, len);
	me->loglen += len;
	me->log[me->loglen++] = '\n';
	me->log[me->loglen] = 0;
	post(me, "onLog", "S", line);
	return me;
}

static void leave(call *c) {
	pthread_mutex_unlock(&mu);
	for (int k = 0; k < c->n; k++)
		free(c->a[k].s);
}

/* a call that needs a login, made offline, answers with onError */
static int online(call *c, session *me) {
	if (!me->status)
		post(me, "onError", "SIS", c->name, 1003, "not logged in");
	return me->status != 0;
}

static char *report_url(JNIEnv *env) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring url = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "agora.sig.report.url"));
	return url ? jstr(env, url) : NULL;
}

static void do_login(JNIEnv *env, session *me, const char *account, int uid) {
	if (!*account) {
		post(me, "onLoginFailed", "I", 209);
		return;
	}
	if (me->status) {
		post(me, "onLoginFailed", "I", 208);
		return;
	}
	free(me->account);
	me->account = dup(account);
	me->uid = uid ? uid : ++uid_counter;
	me->number = ++number_counter;
	me->status = 1;
	post(me, "onLoginSuccess", "II", me->uid, me->number);
	for (push **p = &pushes; *p;) {
		push *kept = *p;
		if (strcmp(kept->to, account)) {
			p = &kept->next;
			continue;
		}
		post(me, "onMessageInstantReceive", "SIS", kept->from, kept->uid, kept->msg);
		*p = kept->next;
		free(kept->to), free(kept->from), free(kept->msg), free(kept);
	}
	char *url = report_url(env);
	if (url)
		post(me, "onDbg", "SB", "__report_log__url", url, (int) strlen(url));
	free(url);
}

FN(jniInit)(JNIEnv *env, jobject self) {
	ENTER("");
	leave(&c);
	(void) me;
}

FN(jniInitCreate)(JNIEnv *env, jobject self) {
	Java_io_agora_NativeAgoraAPI_jniInit(env, self);
}

FN(jniInitGet)(JNIEnv *env, jobject self) {
	Java_io_agora_NativeAgoraAPI_jniInit(env, self);
}

FN(callbackSet)(JNIEnv *env, jobject self, jobject cb) {
	ENTER("O", cb);
	if (me->cb)
		(*env)->DeleteGlobalRef(env, me->cb);
	me->cb = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
	leave(&c);
}

JNIEXPORT jobject JNICALL Java_io_agora_NativeAgoraAPI_callbackGet(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	jobject cb = get(env, self)->cb;
	cb = cb ? (*env)->NewLocalRef(env, cb) : NULL;
	pthread_mutex_unlock(&mu);
	return cb;
}

FN(start)(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	session *me = get(env, self);
	me->looping++;
	for (;;) {
		event *e = me->head;
		if (e) {
			me->head = e->next;
			if (!me->head)
				me->tail = NULL;
			jobject cb = me->cb ? (*env)->NewLocalRef(env, me->cb) : NULL;
			pthread_mutex_unlock(&mu);
			if (cb)
				deliver(env, cb, e), (*env)->DeleteLocalRef(env, cb);
			event_free(e);
			pthread_mutex_lock(&mu);
		} else if (me->stopping) {
			break;
		} else {
			pthread_cond_wait(&me->cond, &mu);
		}
	}
	me->stopping = 0;
	if (!--me->looping && me->dead)
		session_free(me);
	pthread_mutex_unlock(&mu);
}

FN(stop)(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	session *me = get(env, self);
	me->stopping = 1;
	pthread_cond_broadcast(&me->cond);
	pthread_mutex_unlock(&mu);
}

FN(dbg)(JNIEnv *env, jobject self, jstring k, jstring v) {
	ENTER("SS", k, v);
	leave(&c);
	(void) me;
}

FN(login)(JNIEnv *env, jobject self, jstring appID, jstring account, jstring token, jint uid, jstring vendorKey) {
	ENTER("SSSIS", appID, account, token, uid, vendorKey);
	do_login(env, me, S(1), I(3));
	leave(&c);
}

FN(login2)(JNIEnv *env, jobject self, jstring appID, jstring account, jstring token, jint uid, jstring vendorKey,
		jint ipType, jint retryTimeInSeconds) {
	ENTER("SSSISII", appID, account, token, uid, vendorKey, ipType, retryTimeInSeconds);
	do_login(env, me, S(1), I(3));
	leave(&c);
}

static channel *find_channel(const char *name, int make) {
	channel **p = &channels;
	while (*p && strcmp((*p)->name, name))
		p = &(*p)->next;
	if (!*p && make) {
		*p = calloc(1, sizeof(channel));
		(*p)->name = dup(name);
	}
	return *p;
}

static member **find_member(channel *ch, session *s) {
	member **m = &ch->members;
	while (*m && (*m)->s != s)
		m = &(*m)->next;
	return m;
}

static void channel_leave(session *me, const char *name, int ecode) {
	channel *ch = find_channel(name, 0);
	member **m = ch ? find_member(ch, me) : NULL;
	post(me, "onChannelLeaved", "SI", name, ecode);
	if (!m || !*m)
		return;
	member *gone = *m;
	*m = gone->next;
	free(gone);
	for (member *o = ch->members; o; o = o->next)
		post(o->s, "onChannelUserLeaved", "SI", me->account, me->uid);
	if (!ch->members) {
		channel **p = &channels;
		while (*p != ch)
			p = &(*p)->next;
		*p = ch->next;
		kv_clear(&ch->attrs);
		free(ch->name), free(ch);
	}
}

static void do_logout(JNIEnv *env, session *me) {
	if (!me->status) {
		post(me, "onLogout", "I", 108);
		return;
	}
	for (channel *ch = channels, *next; ch; ch = next) {
		next = ch->next;
		if (*find_member(ch, me))
			channel_leave(me, ch->name, 603);
	}
	me->status = 0;
	me->uid = 0;
	post(me, "onLogout", "I", 101);
	char *url = report_url(env);
	if (url)
		post(me, "onDbg", "SB", "__report_log", me->log, (int) me->loglen);
	free(url);
}

FN(logout)(JNIEnv *env, jobject self) {
	ENTER("");
	do_logout(env, me);
	leave(&c);
}

static void destroy(JNIEnv *env, jobject self, const char *fn) {
	call c;
	session *me = enter(&c, env, self, fn, "");
	if (me->status)
		do_logout(env, me);
	me->stopping = 1;
	pthread_cond_broadcast(&me->cond);
	if (me->cb)
		(*env)->DeleteGlobalRef(env, me->cb);
	me->cb = NULL;
	for (session **p = &sessions; *p; p = &(*p)->next)
		if (*p == me) {
			*p = me->next;
			break;
		}
	(*env)->DeleteWeakGlobalRef(env, me->self);
	me->dead = 1;
	if (!me->looping)
		session_free(me);
	leave(&c);
}

FN(destroy)(JNIEnv *env, jobject self) {
	destroy(env, self, __func__);
}

FN(destory)(JNIEnv *env, jobject self) {
	destroy(env, self, __func__);
}

JNIEXPORT jint JNICALL Java_io_agora_NativeAgoraAPI_isOnline(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	int online = get(env, self)->status == 1;
	pthread_mutex_unlock(&mu);
	return online;
}

JNIEXPORT jint JNICALL Java_io_agora_NativeAgoraAPI_getStatus(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	int status = get(env, self)->status;
	pthread_mutex_unlock(&mu);
	return status;
}

JNIEXPORT jint JNICALL Java_io_agora_NativeAgoraAPI_getuid(JNIEnv *env, jobject self) {
	pthread_mutex_lock(&mu);
	int uid = get(env, self)->uid;
	pthread_mutex_unlock(&mu);
	return uid;
}

JNIEXPORT jint JNICALL Java_io_agora_NativeAgoraAPI_getSdkVersion(JNIEnv *env, jobject self) {
	return STANDIN_VERSION;
}

FN(channelJoin)(JNIEnv *env, jobject self, jstring name) {
	ENTER("S", name);
	if (!me->status) {
		post(me, "onChannelJoinFailed", "SI", S(0), 1003);
	} else {
		channel *ch = find_channel(S(0), 1);
		member **m = find_member(ch, me);
		if (!*m) {
			for (member *o = ch->members; o; o = o->next)
				post(o->s, "onChannelUserJoined", "SI", me->account, me->uid);
			*m = calloc(1, sizeof(member));
			(*m)->s = me;
		}
		post(me, "onChannelJoined", "S", S(0));
		post(me, "onChannelUserList", "M", ch);
		for (kv *a = ch->attrs; a; a = a->next)
			post(me, "onChannelAttrUpdated", "SSSS", S(0), a->k, a->v, "update");
	}
	leave(&c);
}

FN(channelLeave)(JNIEnv *env, jobject self, jstring name) {
	ENTER("S", name);
	if (online(&c, me))
		channel_leave(me, S(0), 602);
	leave(&c);
}

FN(channelQueryUserNum)(JNIEnv *env, jobject self, jstring name) {
	ENTER("S", name);
	if (online(&c, me)) {
		int n = 0;
		channel *ch = find_channel(S(0), 0);
		for (member *m = ch ? ch->members : NULL; m; m = m->next)
			n++;
		post(me, "onChannelQueryUserNumResult", "SII", S(0), 0, n);
	}
	leave(&c);
}

FN(channelQueryUserIsIn)(JNIEnv *env, jobject self, jstring name, jstring account) {
	ENTER("SS", name, account);
	if (online(&c, me)) {
		int in = 0;
		channel *ch = find_channel(S(0), 0);
		for (member *m = ch ? ch->members : NULL; m; m = m->next)
			in |= !strcmp(m->s->account, S(1));
		post(me, "onChannelQueryUserIsIn", "SSI", S(0), S(1), in);
	}
	leave(&c);
}

/* sets, deletes ("" value) or clears the attributes of the channel named by the call's first argument */
static void channel_attr(call *c, session *me, const char *name, const char *value, const char *type) {
	if (!online(c, me))
		return;
	channel *ch = find_channel(c->a[0].s, 1);
	if (*type == 'c')
		kv_clear(&ch->attrs);
	else
		kv_set(&ch->attrs, name, value);
	for (member *m = ch->members; m; m = m->next)
		post(m->s, "onChannelAttrUpdated", "SSSS", ch->name, name, value, type);
}

FN(channelSetAttr)(JNIEnv *env, jobject self, jstring ch, jstring name, jstring value) {
	ENTER("SSS", ch, name, value);
	channel_attr(&c, me, S(1), S(2), "update");
	leave(&c);
}

FN(channelDelAttr)(JNIEnv *env, jobject self, jstring ch, jstring name) {
	ENTER("SS", ch, name);
	channel_attr(&c, me, S(1), "", "del");
	leave(&c);
}

FN(channelClearAttr)(JNIEnv *env, jobject self, jstring ch) {
	ENTER("S", ch);
	channel_attr(&c, me, "", "", "clear");
	leave(&c);
}

/* a message to the channel named by the call's first argument; Force reaches it from outside too */
static void channel_send(call *c, session *me, int force) {
	if (!online(c, me))
		return;
	channel *ch = find_channel(c->a[0].s, 0);
	int in = ch && *find_member(ch, me);
	for (member *m = in || force ? ch->members : NULL; m; m = m->next)
		post(m->s, "onMessageChannelReceive", "SSIS", ch->name, me->account, me->uid, c->a[1].s);
	if (in || (force && ch))
		post(me, "onMessageSendSuccess", "S", c->a[2].s);
	else
		post(me, "onMessageSendError", "SI", c->a[2].s, 400);
}

FN(messageChannelSend)(JNIEnv *env, jobject self, jstring ch, jstring msg, jstring id) {
	ENTER("SSS", ch, msg, id);
	channel_send(&c, me, 0);
	leave(&c);
}

FN(messageChannelSend2)(JNIEnv *env, jobject self, jstring ch, jstring msg, jstring id, jstring extra) {
	ENTER("SSSS", ch, msg, id, extra);
	channel_send(&c, me, 0);
	leave(&c);
}

FN(messageChannelSendForce)(JNIEnv *env, jobject self, jstring ch, jstring msg, jstring id) {
	ENTER("SSS", ch, msg, id);
	channel_send(&c, me, 1);
	leave(&c);
}

/* an invitation to the account or phone number named by the call's second argument */
static void invite(call *c, session *me, int uid, const char *extra) {
	if (!online(c, me))
		return;
	session *p = peer(c->a[1].s);
	if (p) {
		post(p, "onInviteReceived", "SSIS", c->a[0].s, me->account, me->uid, extra);
		post(me, "onInviteReceivedByPeer", "SSI", c->a[0].s, c->a[1].s, p->uid);
	} else {
		post(me, "onInviteFailed", "SSIIS", c->a[0].s, c->a[1].s, uid, 703, extra);
	}
}

FN(channelInviteUser)(JNIEnv *env, jobject self, jstring ch, jstring account, jint uid) {
	ENTER("SSI", ch, account, uid);
	invite(&c, me, I(2), "");
	leave(&c);
}

FN(channelInviteUser2)(JNIEnv *env, jobject self, jstring ch, jstring account, jstring extra) {
	ENTER("SSS", ch, account, extra);
	invite(&c, me, 0, S(2));
	leave(&c);
}

FN(channelInvitePhone)(JNIEnv *env, jobject self, jstring ch, jstring phone, jint uid) {
	ENTER("SSI", ch, phone, uid);
	invite(&c, me, I(2), "");
	leave(&c);
}

FN(channelInvitePhone2)(JNIEnv *env, jobject self, jstring ch, jstring phone, jstring extra) {
	ENTER("SSS", ch, phone, extra);
	invite(&c, me, 0, S(2));
	leave(&c);
}

FN(channelInvitePhone3)(JNIEnv *env, jobject self, jstring ch, jstring phone, jstring customID, jstring extra) {
	ENTER("SSSS", ch, phone, customID, extra);
	invite(&c, me, 0, S(3));
	leave(&c);
}

/* tells the peer named by the call's second argument: event(ch or "", my account, my uid, ...) */
static int to_peer(call *c, session *me, const char *event, const char *ch, const char *data, const char *extra) {
	if (!online(c, me))
		return 0;
	session *p = peer(c->a[1].s);
	if (p && data)
		post(p, event, "SSISSS", ch, me->account, me->uid, "dtmf", data, extra);
	else if (p)
		post(p, event, "SSIS", ch, me->account, me->uid, extra);
	return 1;
}

FN(channelInviteAccept)(JNIEnv *env, jobject self, jstring ch, jstring account, jint uid, jstring extra) {
	ENTER("SSIS", ch, account, uid, extra);
	to_peer(&c, me, "onInviteAcceptedByPeer", S(0), NULL, S(3));
	leave(&c);
}

FN(channelInviteRefuse)(JNIEnv *env, jobject self, jstring ch, jstring account, jint uid, jstring extra) {
	ENTER("SSIS", ch, account, uid, extra);
	to_peer(&c, me, "onInviteRefusedByPeer", S(0), NULL, S(3));
	leave(&c);
}

FN(channelInviteEnd)(JNIEnv *env, jobject self, jstring ch, jstring account, jint uid) {
	ENTER("SSI", ch, account, uid);
	if (to_peer(&c, me, "onInviteEndByPeer", S(0), NULL, ""))
		post(me, "onInviteEndByMyself", "SSI", S(0), S(1), I(2));
	leave(&c);
}

FN(channelInviteDTMF)(JNIEnv *env, jobject self, jstring ch, jstring phone, jstring dtmf) {
	ENTER("SSS", ch, phone, dtmf);
	to_peer(&c, me, "onInviteMsg", S(0), S(2), "");
	leave(&c);
}

FN(messageDTMFSend)(JNIEnv *env, jobject self, jint uid, jstring account, jstring msg) {
	ENTER("ISS", uid, account, msg);
	to_peer(&c, me, "onInviteMsg", "", S(2), "");
	leave(&c);
}

/* a message to the account named by the call's first argument, answered with the id in the fourth */
static void instant(call *c, session *me) {
	if (!online(c, me))
		return;
	session *p = peer(c->a[0].s);
	if (p) {
		post(p, "onMessageInstantReceive", "SIS", me->account, me->uid, c->a[2].s);
		post(me, "onMessageSendSuccess", "S", c->a[3].s);
	} else {
		post(me, "onMessageSendError", "SI", c->a[3].s, 400);
	}
}

FN(messageInstantSend)(JNIEnv *env, jobject self, jstring account, jint uid, jstring msg, jstring id) {
	ENTER("SISS", account, uid, msg, id);
	instant(&c, me);
	leave(&c);
}

FN(messageInstantSend2)(JNIEnv *env, jobject self, jstring account, jint uid, jstring msg, jstring id,
		jstring json) {
	ENTER("SISSS", account, uid, msg, id, json);
	instant(&c, me);
	leave(&c);
}

FN(messageChatSend)(JNIEnv *env, jobject self, jstring account, jint uid, jstring msg, jstring id) {
	ENTER("SISS", account, uid, msg, id);
	instant(&c, me);
	leave(&c);
}

FN(messagePushSend)(JNIEnv *env, jobject self, jstring account, jint uid, jstring msg, jstring payload) {
	ENTER("SISS", account, uid, msg, payload);
	session *p = online(&c, me) ? peer(S(0)) : NULL;
	if (p) {
		post(p, "onMessageInstantReceive", "SIS", me->account, me->uid, S(2));
	} else if (me->status) { /* online, the peer is not: kept for its next login */
		push *kept = calloc(1, sizeof(push));
		kept->to = dup(S(0)), kept->from = dup(me->account), kept->msg = dup(S(2));
		kept->uid = me->uid;
		push **end = &pushes;
		while (*end)
			end = &(*end)->next;
		*end = kept;
	}
	leave(&c);
}

FN(messageAppSend)(JNIEnv *env, jobject self, jstring account, jstring msg) {
	ENTER("SS", account, msg);
	session *p = online(&c, me) ? peer(S(0)) : NULL;
	if (p)
		post(p, "onMessageAppReceived", "S", S(1));
	leave(&c);
}

FN(setAttr)(JNIEnv *env, jobject self, jstring name, jstring value) {
	ENTER("SS", name, value);
	if (online(&c, me))
		kv_set(&me->attrs, S(0), S(1));
	leave(&c);
}

FN(getAttr)(JNIEnv *env, jobject self, jstring name) {
	ENTER("S", name);
	if (online(&c, me))
		post(me, "onUserAttrResult", "SSS", me->account, S(0), kv_get(me->attrs, S(0)));
	leave(&c);
}

FN(getUserAttr)(JNIEnv *env, jobject self, jstring account, jstring name) {
	ENTER("SS", account, name);
	if (online(&c, me)) {
		session *p = peer(S(0));
		post(me, "onUserAttrResult", "SSS", S(0), S(1), p ? kv_get(p->attrs, S(1)) : "");
	}
	leave(&c);
}

static char *quote(char *o, const char *s) {
	*o++ = '"';
	for (; *s; *o++ = *s++)
		if (*s == '"' || *s == '\\')
			*o++ = '\\';
	*o++ = '"';
	return o;
}

/* onUserAttrAllResult(account, its attributes as a JSON object) */
static void attrs_all(session *me, const char *account, kv *attrs) {
	size_t len = 3;
	for (kv *a = attrs; a; a = a->next)
		len += 2 * (strlen(a->k) + strlen(a->v)) + 6;
	char *json = malloc(len), *o = json;
	*o++ = '{';
	for (kv *a = attrs; a; a = a->next) {
		if (a != attrs)
			*o++ = ',';
		o = quote(o, a->k);
		*o++ = ':';
		o = quote(o, a->v);
	}
	*o++ = '}';
	*o = 0;
	post(me, "onUserAttrAllResult", "SS", account, json);
	free(json);
}

FN(getAttrAll)(JNIEnv *env, jobject self) {
	ENTER("");
	if (online(&c, me))
		attrs_all(me, me->account, me->attrs);
	leave(&c);
}

FN(getUserAttrAll)(JNIEnv *env, jobject self, jstring account) {
	ENTER("S", account);
	if (online(&c, me)) {
		session *p = peer(S(0));
		attrs_all(me, S(0), p ? p->attrs : NULL);
	}
	leave(&c);
}

FN(queryUserStatus)(JNIEnv *env, jobject self, jstring account) {
	ENTER("S", account);
	if (online(&c, me))
		post(me, "onQueryUserStatusResult", "SS", S(0), peer(S(0)) ? "1" : "0");
	leave(&c);
}

/* the service runs no server functions: it answers with what it got */
FN(invoke)(JNIEnv *env, jobject self, jstring callID, jstring account, jstring req) {
	ENTER("SSS", callID, account, req);
	if (me->status)
		post(me, "onInvokeRet", "SSS", S(0), "", S(2));
	else
		post(me, "onInvokeRet", "SSS", S(0), "not logged in", "");
	leave(&c);
}

FN(bc_1call)(JNIEnv *env, jobject self, jstring api, jstring json, jstring id) {
	ENTER("SSS", api, json, id);
	if (me->status)
		post(me, "onBCCall_result", "SSS", "", S(1), S(2));
	else
		post(me, "onBCCall_result", "SSS", "not logged in", "", S(2));
	leave(&c);
}

FN(setNetworkStatus)(JNIEnv *env, jobject self, jint status) {
	ENTER("I", status);
	if (!status && me->status == 1) {
		me->status = 2;
		post(me, "onReconnecting", "I", 1);
	} else if (status && me->status == 2) {
		me->status = 1;
		post(me, "onReconnected", "I", me->number);
	}
	leave(&c);
}

FN(setBackground)(JNIEnv *env, jobject self, jint state) {
	ENTER("I", state);
	leave(&c);
	(void) me;
}

FN(ping)(JNIEnv *env, jobject self) {
	ENTER("");
	leave(&c);
	(void) me;
}
