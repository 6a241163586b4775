/* Stand-in for the engine's native InstantMath library (libInstantMath), which does not ship: the JNI method
   com.fenvetra.nblite.mcore.InstantMath.getResult. It parses arithmetic (+ - * / ^, parentheses, decimals) and
   returns an InstantMathResult with the parsed input, the exact result (a fraction while every step stays
   rational) and the approximate one; an input it can't read or evaluate gives null. The build compiles it. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>

typedef struct { long long n, d; double v; int exact; } Num;
typedef struct { const char *s; char out[512]; size_t len; int bad; } Parser;

static long long gcd(long long a, long long b) { while (b) { long long t = a % b; a = b; b = t; } return a < 0 ? -a : a; }

static Num make(long long n, long long d, double v, int exact) {
	Num r = { n, d, v, exact };
	if (exact) { long long g = d < 0 ? -gcd(n, d) : gcd(n, d); r.n /= g; r.d /= g; }
	return r;
}

static char peek(Parser *p) { while (*p->s == ' ') p->s++; return *p->s; }

static void emit(Parser *p, const char *t, size_t n) {
	if (p->len + n >= sizeof p->out) { p->bad = 1; return; }
	memcpy(p->out + p->len, t, n);
	p->out[p->len += n] = 0;
}

static Num op(Parser *p, char o, Num a, Num b) {
	long long x, y, n = 0, d = 1;
	int ok = a.exact && b.exact;
	switch (o) {
	case '+': case '-':
		ok = ok && !__builtin_mul_overflow(a.n, b.d, &x) && !__builtin_mul_overflow(b.n, a.d, &y) && !__builtin_mul_overflow(a.d, b.d, &d)
			&& !(o == '+' ? __builtin_add_overflow(x, y, &n) : __builtin_sub_overflow(x, y, &n));
		return make(n, d, o == '+' ? a.v + b.v : a.v - b.v, ok);
	case '*':
		ok = ok && !__builtin_mul_overflow(a.n, b.n, &n) && !__builtin_mul_overflow(a.d, b.d, &d);
		return make(n, d, a.v * b.v, ok);
	case '/':
		if (b.v == 0) p->bad = 1;
		ok = ok && !p->bad && !__builtin_mul_overflow(a.n, b.d, &n) && !__builtin_mul_overflow(a.d, b.n, &d);
		return make(n, d, a.v / b.v, ok);
	}
	/* '^': an integer exponent multiplies out (exact while the base is); any other goes through pow */
	if (!b.exact || b.d != 1 || b.n > 64 || b.n < -64) return make(0, 1, pow(a.v, b.v), 0);
	Num r = make(1, 1, 1, 1);
	for (long long i = 0; i < (b.n < 0 ? -b.n : b.n); i++) r = op(p, '*', r, a);
	return b.n < 0 ? op(p, '/', make(1, 1, 1, 1), r) : r;
}

static Num expr(Parser *p);

static Num number(Parser *p) {
	const char *start = p->s;
	long long n = 0, d = 1;
	double v = 0, scale = 1;
	int ok = 1, dot = 0;
	for (; (*p->s >= '0' && *p->s <= '9') || (*p->s == '.' && !dot++); p->s++) {
		if (*p->s == '.') continue;
		ok = ok && !__builtin_mul_overflow(n, 10, &n) && !__builtin_add_overflow(n, *p->s - '0', &n) && !(dot && __builtin_mul_overflow(d, 10, &d));
		v = v * 10 + (*p->s - '0');
		if (dot) scale *= 10;
	}
	if (p->s - start == (dot ? 1 : 0)) p->bad = 1;
	emit(p, start, p->s - start);
	return make(n, d, v / scale, ok);
}

static Num primary(Parser *p) {
	if (peek(p) != '(') return number(p);
	p->s++;
	emit(p, "(", 1);
	Num r = expr(p);
	if (peek(p) == ')') p->s++; else p->bad = 1;
	emit(p, ")", 1);
	return r;
}

/* A minus sign binds looser than ^ (-2^2 is -4); ^ groups to the right and takes a signed exponent. */
static Num unary(Parser *p) {
	if (peek(p) == '-') {
		p->s++;
		emit(p, "-", 1);
		return op(p, '-', make(0, 1, 0, 1), unary(p));
	}
	Num r = primary(p);
	if (peek(p) != '^') return r;
	p->s++;
	emit(p, "^", 1);
	return op(p, '^', r, unary(p));
}

static Num term(Parser *p) {
	Num r = unary(p);
	while (peek(p) == '*' || peek(p) == '/') {
		char o = *p->s++;
		emit(p, &o, 1);
		r = op(p, o, r, unary(p));
	}
	return r;
}

static Num expr(Parser *p) {
	Num r = term(p);
	while (peek(p) == '+' || peek(p) == '-') {
		char o = *p->s++;
		emit(p, o == '+' ? " + " : " - ", 3);
		r = op(p, o, r, term(p));
	}
	return r;
}

JNIEXPORT jobject JNICALL Java_com_fenvetra_nblite_mcore_InstantMath_getResult(JNIEnv *env, jclass cls, jstring input) {
	const char *s = (*env)->GetStringUTFChars(env, input, NULL);
	Parser p = { s };
	Num r = expr(&p);
	int bad = p.bad || peek(&p) != 0 || !isfinite(r.v);
	(*env)->ReleaseStringUTFChars(env, input, s);
	if (bad) return NULL;
	char exact[64], approx[64];
	snprintf(approx, sizeof approx, "%.10g", r.v + 0.0);
	if (!r.exact) strcpy(exact, approx);
	else if (r.d == 1) snprintf(exact, sizeof exact, "%lld", r.n);
	else snprintf(exact, sizeof exact, "%lld/%lld", r.n, r.d);
	jclass result = (*env)->FindClass(env, "com/fenvetra/nblite/mcore/InstantMathResult");
	jmethodID init = (*env)->GetMethodID(env, result, "<init>", "(Ljava/lang/String;ZLjava/lang/String;Ljava/lang/String;)V");
	return (*env)->NewObject(env, result, init, (*env)->NewStringUTF(env, p.out), JNI_FALSE,
		(*env)->NewStringUTF(env, exact), (*env)->NewStringUTF(env, approx));
}
