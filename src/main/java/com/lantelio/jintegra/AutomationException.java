/*
 * Represents a COM-style failure as an IOException subclass that carries a numeric code, a source
 * string and a description, so it can be thrown through any method declaring IOException. Codes
 * arrive in three ways: given directly to a constructor, looked up in the static errorMessages
 * table to supply a description, or chosen by wrap when it converts an arbitrary Throwable. wrap
 * first unwraps reflection's InvocationTargetException, then gives the process-wide interceptor
 * first refusal, and otherwise builds a new instance whose source is the captured stack trace. The
 * table and the interceptor are the only shared state; the table is filled once during class
 * initialization, before any lookup constructor can run. toString renders the code in hex followed
 * by the description and, when present, the source.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Exception carrying a COM error code together with a source and a description.
 */

public class AutomationException extends IOException {

	// HRESULT and Win32 error codes used by the library
	static final long code0 = 0L ;

	/**
	 * Value 1. Neither 0 nor 1 is a key in errorMessages, so AutomationException(long) built from
	 * either gets an empty description. All these constants are package-private, so other classes
	 * in com.lantelio.jintegra can pass them by name.
	 */
	static final long code1 = 1L ;

	/**
	 * Exceeds Integer.MAX_VALUE (2147483647), which is why it needs the L suffix and a long type.
	 * In hex it is 0x80020006, and the static block registers the same decimal key with
	 * Messages.hresultMessage80020006.
	 */
	static final long code2147614726 = 2147614726L ;

	/**
	 * 2147614727 is 0x80020007; the table maps this key to Messages.hresultMessage80020007, so
	 * AutomationException(long) with it gets that description.
	 */
	static final long code2147614727 = 2147614727L ;

	/**
	 * Default code for the Throwable constructor and for wrap. It is 0x80020009 (2147483648 +
	 * 131081), maps to Messages.hresultMessage80020009 in the table, and toString prints it as
	 * "80020009".
	 */
	static final long code2147614729 = 2147614729L ;

	/**
	 * Code wrap chooses for IllegalArgumentException and its subclasses. 2147614725 is 0x80020005,
	 * with table entry Messages.hresultMessage80020005.
	 */
	static final long code2147614725 = 2147614725L ;

	/**
	 * 2147614731 is 0x8002000B; the table holds Messages.hresultMessage8002000B under this key.
	 */
	static final long code2147614731 = 2147614731L ;

	/**
	 * 2147549459 is 0x80010113 (2147483648 + 65536 + 275); its table entry is
	 * Messages.hresultMessage80010113.
	 */
	static final long code2147549459 = 2147549459L ;

	/**
	 * Small value that also fits an int, but kept long like the others so every constant can be
	 * passed where a long code is expected. The table maps 1745 to Messages.message1745.
	 */
	static final long code1745 = 1745L ;

	/**
	 * 1766 is a key in the table, mapped to Messages.message1766; toString would print it as
	 * "6e6".
	 */
	static final long code1766 = 1766L ;

	/**
	 * 2147614719 is 0x8001FFFF (2147483648 + 131071); the table maps it to
	 * Messages.hresultMessage8001FFFF.
	 */
	static final long code2147614719 = 2147614719L ;

	/**
	 * This value is not a key in errorMessages, so the lookup constructors give an instance built
	 * from it an empty description.
	 */
	static final long code2147944310 = 2147944310L ;

	/**
	 * 2147614724 is 0x80020004, registered with Messages.hresultMessage80020004.
	 */
	static final long code2147614724 = 2147614724L ;

	/**
	 * 2147549445 is 0x80010105 (2147483648 + 65797); its description in the table is
	 * Messages.hresultMessage80010105.
	 */
	static final long code2147549445 = 2147549445L ;

	/**
	 * Not present among the table's keys, so AutomationException(long) with this code ends up with
	 * description "".
	 */
	static final long code2147944312 = 2147944312L ;

	/**
	 * 2147500034 is 0x80004002 (2147483648 + 16386); the table maps it to
	 * Messages.hresult80004002.
	 */
	static final long code2147500034 = 2147500034L ;

	/**
	 * 2147483652 is 0x80000004, just 4 above 2^31; the table entry is Messages.hresult80000004.
	 */
	static final long code2147483652 = 2147483652L ;

	/**
	 * 2147549460 is 0x80010114, the key right after code2147549459, mapped to
	 * Messages.hresultMessage80010114.
	 */
	static final long code2147549460 = 2147549460L ;

	/**
	 * 2147500033 is 0x80004001, registered with Messages.hresult80004001.
	 */
	static final long code2147500033 = 2147500033L ;

	/**
	 * 2147745801 is 0x80040009 (2147483648 + 262153); its table entry is Messages.hresult80040009.
	 */
	static final long code2147745801 = 2147745801L ;

	/**
	 * 2147549183 is 0x8000FFFF (2147483648 + 65535); it is also the first HRESULT-style key the
	 * static block inserts, mapped to Messages.hresult8000FFFF.
	 */
	static final long code2147549183 = 2147549183L ;

	/**
	 * No key in errorMessages matches this value, so lookup constructors leave the description
	 * empty for it.
	 */
	static final long code2147942672 = 2147942672L ;

	/**
	 * 2147549467 is 0x8001011B (2147483648 + 65819); the table maps it to
	 * Messages.hresultMessage8001011B.
	 */
	static final long code2147549467 = 2147549467L ;

	/**
	 * 2147549185 is 0x80010001, registered with Messages.hresultMessage80010001.
	 */
	static final long code2147549185 = 2147549185L ;

	/**
	 * Free text supplied by the caller; for instances built from a Throwable it holds the whole
	 * printed stack trace rather than a component name. toString appends it only when non-null and
	 * non-empty.
	 */
	String source ;
	/**
	 * Separate from the inherited Throwable message: getMessage returns the message given to the
	 * IOException constructor, while this field is what getDescription returns and what toString
	 * prints. It can be null only through the public three-argument constructor.
	 */
	String description ;
	/**
	 * Held as long so that 32-bit values at or above 0x80000000 stay positive; 2147614729 is
	 * stored as is instead of the int -2147352567 it would become.
	 */
	long code ;

	/**
	 * Static, so one interceptor serves every thread and every wrap call; null, the initial value,
	 * means wrap goes straight to its default conversion.
	 */
	static ExceptionInterceptor interceptor ;

	/**
	 * Returns the source of the exception.
	 */
	public String getSource () {
		// For instances made by wrap or by the Throwable constructor this is the captured stack
		// trace text.
		return source ;
	}

	/**
	 * Return the description of the exception.
	 */
	public String getDescription () {
		// Returns the stored field, not getMessage, so no prefix from the superclass message is
		// included; the package-private constructor guarantees a non-null value, the public one
		// does not.
		return description ;
	}

	/**
	 * Return the code of the exception.
	 */
	public long getCode () {
		// Returned as an unsigned 32-bit quantity in a long; callers needing an int HRESULT must
		// cast, which turns 2147614729 into -2147352567.
		return code ;
	}

	/**
	 * Returns a string representation of this object.
	 */
	public String toString () {
		// Overrides Throwable.toString, so printStackTrace's first line and string concatenation
		// both use this form. Long.toHexString writes lowercase digits with no leading zeros: code
		// 2147614729 becomes "80020009" and code 1745 becomes "6d1". The decode calls supply the
		// fixed text around the code and description.
		String result = decode("") + Long.toHexString (code) + decode("") + description;
		// Source is added only when non-null and non-empty, so instances from
		// AutomationException(long), whose source is "", render just code and description, while
		// instances from wrap also carry the full stack trace text.
		if (source != null && source.length () != 0) result = result.concat(decode("")).concat(source).concat("");
		// Built freshly on each call; nothing is cached, so a later setCode shows up in the next
		// toString.
		return result ;
	}

	/**
	 * Construct an exception with the source, description and code.
	 */
	public AutomationException (long _code, String _source, String _description) {
		// The superclass message is a decode prefix plus the description, so getMessage and
		// getDescription differ; string concatenation renders a null description as the text
		// "null" here while the field below keeps the null.
		super (decode("") + _description);
		// Fields are stored exactly as given, with no null replacement, unlike the package-private
		// constructor with the (String, String, long) order.
		code = _code ;
		source = _source ;
		description = _description ;
	}

	/**
	 * Construct an AutomationException from a Throwable.
	 */
	public AutomationException (Throwable e) {
		// The implicit no-argument IOException constructor runs, so getMessage returns null for
		// these instances. Unlike wrap, this neither unwraps InvocationTargetException nor
		// consults the interceptor, and it always uses code2147614729 even for
		// IllegalArgumentException. e must be non-null, or printStackTrace below throws
		// NullPointerException.
		code = code2147614729 ;
		// A PrintWriter over a StringWriter collects the trace as text; PrintWriter on a Writer
		// adds no buffer of its own, so the StringWriter already holds the full trace when read.
		StringWriter out = new StringWriter () ;
		PrintWriter pout = new PrintWriter (out) ;
		e.printStackTrace (pout) ;
		// The whole multi-line trace, including any cause chain printStackTrace writes, becomes
		// the source string.
		this.source = out.toString () ;
		// Concatenation with "" yields e.toString(), the class name plus any message, so the
		// description is never null here even when e has no message.
		this.description = e + "" ;
	}

	/**
	 * Changes only the numeric code; description and the superclass message keep whatever the
	 * original code produced, so after this call the description need not match the table entry
	 * for the new code.
	 */
	void setCode (long code) {
		this.code = code ;
	}

	/**
	 * Sets the interceptor that is given the first chance to convert a Throwable
	 * into an AutomationException.
	 */
	public static void setExceptionInterceptor (ExceptionInterceptor interceptor) {
		// Replaces any earlier interceptor for all subsequent wrap calls in the process; passing
		// null switches interception off again.
		AutomationException.interceptor = interceptor ;
	}

	/*
	 * Converts a Throwable into an AutomationException. An InvocationTargetException is
	 * unwrapped first and the interceptor, if any, is consulted. If we already have an
	 * Automation Exception, it is just returned, otherwise a new one is constructed using
	 * the exception.
	 */
	static AutomationException wrap (Throwable e) {
		// Stays null unless the interceptor produces an instance, which is what lets the check
		// after the interceptor call decide whether to return early.
		AutomationException ex = null ;
		// Only one level is unwrapped; if the target is itself an InvocationTargetException it
		// stays wrapped. Doing this before the interceptor call means the interceptor and the
		// instanceof checks see the exception the reflectively invoked method threw.
		if (e instanceof InvocationTargetException) e = ((InvocationTargetException)e).getTargetException () ;
		
		// The interceptor runs before the AutomationException check, so it can replace even an
		// existing AutomationException; returning null lets the default conversion continue.
		if (interceptor != null) ex = interceptor.handleException (e) ;
		// Any non-null result from the interceptor is returned unchanged, without the code
		// selection below.
		if (ex != null) return ex ;

		// An existing AutomationException is returned as the same object, keeping its code, source
		// and description; no stack trace is captured for it.
		if (e instanceof AutomationException) return (AutomationException)e ;

		// Same capture as the Throwable constructor: the printed stack trace of the unwrapped
		// exception becomes the source.
		StringWriter out = new StringWriter () ;
		PrintWriter pout = new PrintWriter (out) ;
		e.printStackTrace (pout) ;
		String source = out.toString () ;

		// The exception's own message is preferred as description because it omits the class name
		// that toString adds.
		String desc = e.getMessage () ;
		// Empty or null messages fall back to toString; for example, a NullPointerException
		// created without a message yields "java.lang.NullPointerException", so the description is
		// never null or empty on this path.
		if (desc == null || desc.length () == 0) desc = e + "" ;

		// Every exception that is not an IllegalArgumentException gets this default code.
		long errCode = code2147614729 ;

		// instanceof also matches subclasses, so NumberFormatException, a subclass of
		// IllegalArgumentException, gets code2147614725 as well.
		if (e instanceof IllegalArgumentException)
			errCode = code2147614725 ;

		// Uses the public constructor, so the description computed above is stored verbatim and
		// the table is not consulted for this code.
		ex = new AutomationException (errCode, source, desc) ;
		return ex ;
	}

	/**
	 * Raw Hashtable keyed by Long: lookups must pass a Long, since an Integer key never equals a
	 * Long one. It is declared above the static block, and static initializers run in textual
	 * order, so it is assigned before the puts; moving it below the block would make the first put
	 * hit null. The cast in the lookup constructor requires every value to be a String.
	 */
	static Hashtable errorMessages = new Hashtable () ;

	/**
	 * Construct an exception with the source, a description that may be null, and the code.
	 */
	AutomationException (String source, String description, long code) {
		// Package-private; its parameter order (String, String, long) differs from the public
		// constructor's (long, String, String), so only the position of the long tells the two
		// apart at a call site.
		super (decode("") + description );
		this.source = source ;
		// Null is replaced by "", so instances created through this path, including every
		// lookup-constructor instance, always return a non-null description.
		this.description = description != null ? description : "" ;
		this.code = code ;
	}

	AutomationException (long code, String source) {
		// Looks the code up in errorMessages to get the description; e.g. code 2147500033L yields
		// Messages.hresult80004001, while a code with no entry gives null, which the delegated
		// constructor turns into "". The Long wrapper is required for the key match.
		this (source, (String)errorMessages.get(new Long (code)), code) ;
	}

	AutomationException (long code) {
		// Delegates with an empty source, so toString leaves the source part out for these
		// instances.
		this (code, "") ;
	}

	static {
		// First group: small codes whose values sit in Messages.messageN fields named by the same
		// number. The int literals are widened to long for the Long constructor, so 5 here matches
		// a lookup of 5L.
		errorMessages.put (new Long (5), com.lantelio.jintegra.Messages.message5) ;
		errorMessages.put (new Long (12), com.lantelio.jintegra.Messages.message12) ;
		errorMessages.put (new Long (14), com.lantelio.jintegra.Messages.message14) ;
		errorMessages.put (new Long (32), com.lantelio.jintegra.Messages.message32) ;
		errorMessages.put (new Long (33), com.lantelio.jintegra.Messages.message33) ;
		errorMessages.put (new Long (58), com.lantelio.jintegra.Messages.message58) ;
		errorMessages.put (new Long (59), com.lantelio.jintegra.Messages.message59) ;
		errorMessages.put (new Long (64), com.lantelio.jintegra.Messages.message64) ;
		errorMessages.put (new Long (65), com.lantelio.jintegra.Messages.message65) ;
		errorMessages.put (new Long (67), com.lantelio.jintegra.Messages.message67) ;
		errorMessages.put (new Long (68), com.lantelio.jintegra.Messages.message68) ;
		errorMessages.put (new Long (69), com.lantelio.jintegra.Messages.message69) ;
		errorMessages.put (new Long (70), com.lantelio.jintegra.Messages.message70) ;
		errorMessages.put (new Long (71), com.lantelio.jintegra.Messages.message71) ;
		errorMessages.put (new Long (86), com.lantelio.jintegra.Messages.message86) ;
		errorMessages.put (new Long (89), com.lantelio.jintegra.Messages.message89) ;
		// Keys within this group are not strictly ascending (1200 follows 2404 further down);
		// Hashtable order does not matter, only that each code maps to its entry.
		errorMessages.put (new Long (100), com.lantelio.jintegra.Messages.message100) ;
		errorMessages.put (new Long (101), com.lantelio.jintegra.Messages.message101) ;
		errorMessages.put (new Long (102), com.lantelio.jintegra.Messages.message102) ;
		errorMessages.put (new Long (103), com.lantelio.jintegra.Messages.message103) ;
		errorMessages.put (new Long (109), com.lantelio.jintegra.Messages.message109) ;
		errorMessages.put (new Long (111), com.lantelio.jintegra.Messages.message111) ;
		errorMessages.put (new Long (230), com.lantelio.jintegra.Messages.message230) ;
		errorMessages.put (new Long (231), com.lantelio.jintegra.Messages.message231) ;
		errorMessages.put (new Long (232), com.lantelio.jintegra.Messages.message232) ;
		errorMessages.put (new Long (233), com.lantelio.jintegra.Messages.message233) ;
		errorMessages.put (new Long (234), com.lantelio.jintegra.Messages.message234) ;
		errorMessages.put (new Long (240), com.lantelio.jintegra.Messages.message240) ;
		errorMessages.put (new Long (995), com.lantelio.jintegra.Messages.message995) ;
		errorMessages.put (new Long (996), com.lantelio.jintegra.Messages.message996) ;
		errorMessages.put (new Long (997), com.lantelio.jintegra.Messages.message997) ;
		errorMessages.put (new Long (998), com.lantelio.jintegra.Messages.message998) ;
		errorMessages.put (new Long (1001), com.lantelio.jintegra.Messages.message1001) ;
		errorMessages.put (new Long (1056), com.lantelio.jintegra.Messages.message1056) ;
		errorMessages.put (new Long (1057), com.lantelio.jintegra.Messages.message1057) ;
		errorMessages.put (new Long (1058), com.lantelio.jintegra.Messages.message1058) ;
		errorMessages.put (new Long (1059), com.lantelio.jintegra.Messages.message1059) ;
		errorMessages.put (new Long (1060), com.lantelio.jintegra.Messages.message1060) ;
		errorMessages.put (new Long (1061), com.lantelio.jintegra.Messages.message1061) ;
		errorMessages.put (new Long (1062), com.lantelio.jintegra.Messages.message1062) ;
		errorMessages.put (new Long (1064), com.lantelio.jintegra.Messages.message1064) ;
		errorMessages.put (new Long (1067), com.lantelio.jintegra.Messages.message1067) ;
		errorMessages.put (new Long (1069), com.lantelio.jintegra.Messages.message1069) ;
		errorMessages.put (new Long (1070), com.lantelio.jintegra.Messages.message1070) ;
		errorMessages.put (new Long (1114), com.lantelio.jintegra.Messages.message1114) ;
		errorMessages.put (new Long (1115), com.lantelio.jintegra.Messages.message1115) ;
		errorMessages.put (new Long (1150), com.lantelio.jintegra.Messages.message1150) ;
		errorMessages.put (new Long (1151), com.lantelio.jintegra.Messages.message1151) ;
		errorMessages.put (new Long (1152), com.lantelio.jintegra.Messages.message1152) ;
		errorMessages.put (new Long (1153), com.lantelio.jintegra.Messages.message1153) ;
		errorMessages.put (new Long (1154), com.lantelio.jintegra.Messages.message1154) ;
		errorMessages.put (new Long (2202), com.lantelio.jintegra.Messages.message2202) ;
		errorMessages.put (new Long (2250), com.lantelio.jintegra.Messages.message2250) ;
		errorMessages.put (new Long (2401), com.lantelio.jintegra.Messages.message2401) ;
		errorMessages.put (new Long (2402), com.lantelio.jintegra.Messages.message2402) ;
		errorMessages.put (new Long (2404), com.lantelio.jintegra.Messages.message2404) ;
		errorMessages.put (new Long (1200), com.lantelio.jintegra.Messages.message1200) ;
		errorMessages.put (new Long (1201), com.lantelio.jintegra.Messages.message1201) ;
		errorMessages.put (new Long (1203), com.lantelio.jintegra.Messages.message1203) ;
		errorMessages.put (new Long (1204), com.lantelio.jintegra.Messages.message1204) ;
		errorMessages.put (new Long (1205), com.lantelio.jintegra.Messages.message1205) ;
		errorMessages.put (new Long (1206), com.lantelio.jintegra.Messages.message1206) ;
		errorMessages.put (new Long (1209), com.lantelio.jintegra.Messages.message1209) ;
		errorMessages.put (new Long (1210), com.lantelio.jintegra.Messages.message1210) ;
		errorMessages.put (new Long (1211), com.lantelio.jintegra.Messages.message1211) ;
		errorMessages.put (new Long (1212), com.lantelio.jintegra.Messages.message1212) ;
		errorMessages.put (new Long (1213), com.lantelio.jintegra.Messages.message1213) ;
		errorMessages.put (new Long (1214), com.lantelio.jintegra.Messages.message1214) ;
		errorMessages.put (new Long (1216), com.lantelio.jintegra.Messages.message1216) ;
		errorMessages.put (new Long (1217), com.lantelio.jintegra.Messages.message1217) ;
		errorMessages.put (new Long (1218), com.lantelio.jintegra.Messages.message1218) ;
		errorMessages.put (new Long (1219), com.lantelio.jintegra.Messages.message1219) ;
		errorMessages.put (new Long (1220), com.lantelio.jintegra.Messages.message1220) ;
		errorMessages.put (new Long (1221), com.lantelio.jintegra.Messages.message1221) ;
		errorMessages.put (new Long (1222), com.lantelio.jintegra.Messages.message1222) ;
		errorMessages.put (new Long (1223), com.lantelio.jintegra.Messages.message1223) ;
		errorMessages.put (new Long (1225), com.lantelio.jintegra.Messages.message1225) ;
		errorMessages.put (new Long (1226), com.lantelio.jintegra.Messages.message1226) ;
		errorMessages.put (new Long (1228), com.lantelio.jintegra.Messages.message1228) ;
		errorMessages.put (new Long (1229), com.lantelio.jintegra.Messages.message1229) ;
		errorMessages.put (new Long (1230), com.lantelio.jintegra.Messages.message1230) ;
		errorMessages.put (new Long (1231), com.lantelio.jintegra.Messages.message1231) ;
		errorMessages.put (new Long (1232), com.lantelio.jintegra.Messages.message1232) ;
		errorMessages.put (new Long (1233), com.lantelio.jintegra.Messages.message1233) ;
		errorMessages.put (new Long (1234), com.lantelio.jintegra.Messages.message1234) ;
		errorMessages.put (new Long (1235), com.lantelio.jintegra.Messages.message1235) ;
		errorMessages.put (new Long (1236), com.lantelio.jintegra.Messages.message1236) ;
		errorMessages.put (new Long (1237), com.lantelio.jintegra.Messages.message1237) ;
		errorMessages.put (new Long (1238), com.lantelio.jintegra.Messages.message1238) ;
		errorMessages.put (new Long (1239), com.lantelio.jintegra.Messages.message1239) ;
		errorMessages.put (new Long (1240), com.lantelio.jintegra.Messages.message1240) ;
		errorMessages.put (new Long (1241), com.lantelio.jintegra.Messages.message1241) ;
		errorMessages.put (new Long (1242), com.lantelio.jintegra.Messages.message1242) ;
		errorMessages.put (new Long (1243), com.lantelio.jintegra.Messages.message1243) ;
		errorMessages.put (new Long (1244), com.lantelio.jintegra.Messages.message1244) ;
		errorMessages.put (new Long (1245), com.lantelio.jintegra.Messages.message1245) ;
		errorMessages.put (new Long (1300), com.lantelio.jintegra.Messages.message1300) ;
		errorMessages.put (new Long (1301), com.lantelio.jintegra.Messages.message1301) ;
		errorMessages.put (new Long (1302), com.lantelio.jintegra.Messages.message1302) ;
		errorMessages.put (new Long (1303), com.lantelio.jintegra.Messages.message1303) ;
		errorMessages.put (new Long (1304), com.lantelio.jintegra.Messages.message1304) ;
		errorMessages.put (new Long (1305), com.lantelio.jintegra.Messages.message1305) ;
		errorMessages.put (new Long (1306), com.lantelio.jintegra.Messages.message1306) ;
		errorMessages.put (new Long (1307), com.lantelio.jintegra.Messages.message1307) ;
		errorMessages.put (new Long (1308), com.lantelio.jintegra.Messages.message1308) ;
		errorMessages.put (new Long (1309), com.lantelio.jintegra.Messages.message1309) ;
		errorMessages.put (new Long (1310), com.lantelio.jintegra.Messages.message1310) ;
		errorMessages.put (new Long (1311), com.lantelio.jintegra.Messages.message1311) ;
		errorMessages.put (new Long (1312), com.lantelio.jintegra.Messages.message1312) ;
		errorMessages.put (new Long (1313), com.lantelio.jintegra.Messages.message1313) ;
		errorMessages.put (new Long (1314), com.lantelio.jintegra.Messages.message1314) ;
		errorMessages.put (new Long (1315), com.lantelio.jintegra.Messages.message1315) ;
		errorMessages.put (new Long (1316), com.lantelio.jintegra.Messages.message1316) ;
		errorMessages.put (new Long (1317), com.lantelio.jintegra.Messages.message1317) ;
		errorMessages.put (new Long (1318), com.lantelio.jintegra.Messages.message1318) ;
		errorMessages.put (new Long (1319), com.lantelio.jintegra.Messages.message1319) ;
		errorMessages.put (new Long (1320), com.lantelio.jintegra.Messages.message1320) ;
		errorMessages.put (new Long (1321), com.lantelio.jintegra.Messages.message1321) ;
		errorMessages.put (new Long (1322), com.lantelio.jintegra.Messages.message1322) ;
		errorMessages.put (new Long (1323), com.lantelio.jintegra.Messages.message1323) ;
		errorMessages.put (new Long (1324), com.lantelio.jintegra.Messages.message1324) ;
		errorMessages.put (new Long (1325), com.lantelio.jintegra.Messages.message1325) ;
		errorMessages.put (new Long (1326), com.lantelio.jintegra.Messages.message1326) ;
		errorMessages.put (new Long (1327), com.lantelio.jintegra.Messages.message1327) ;
		errorMessages.put (new Long (1328), com.lantelio.jintegra.Messages.message1328) ;
		errorMessages.put (new Long (1329), com.lantelio.jintegra.Messages.message1329) ;
		errorMessages.put (new Long (1330), com.lantelio.jintegra.Messages.message1330) ;
		errorMessages.put (new Long (1331), com.lantelio.jintegra.Messages.message1331) ;
		errorMessages.put (new Long (1332), com.lantelio.jintegra.Messages.message1332) ;
		errorMessages.put (new Long (1333), com.lantelio.jintegra.Messages.message1333) ;
		errorMessages.put (new Long (1334), com.lantelio.jintegra.Messages.message1334) ;
		errorMessages.put (new Long (1335), com.lantelio.jintegra.Messages.message1335) ;
		errorMessages.put (new Long (1336), com.lantelio.jintegra.Messages.message1336) ;
		errorMessages.put (new Long (1337), com.lantelio.jintegra.Messages.message1337) ;
		errorMessages.put (new Long (1338), com.lantelio.jintegra.Messages.message1338) ;
		errorMessages.put (new Long (1340), com.lantelio.jintegra.Messages.message1340) ;
		errorMessages.put (new Long (1341), com.lantelio.jintegra.Messages.message1341) ;
		errorMessages.put (new Long (1342), com.lantelio.jintegra.Messages.message1342) ;
		errorMessages.put (new Long (1343), com.lantelio.jintegra.Messages.message1343) ;
		errorMessages.put (new Long (1344), com.lantelio.jintegra.Messages.message1344) ;
		errorMessages.put (new Long (1345), com.lantelio.jintegra.Messages.message1345) ;
		errorMessages.put (new Long (1346), com.lantelio.jintegra.Messages.message1346) ;
		errorMessages.put (new Long (1347), com.lantelio.jintegra.Messages.message1347) ;
		errorMessages.put (new Long (1348), com.lantelio.jintegra.Messages.message1348) ;
		errorMessages.put (new Long (1349), com.lantelio.jintegra.Messages.message1349) ;
		errorMessages.put (new Long (1350), com.lantelio.jintegra.Messages.message1350) ;
		errorMessages.put (new Long (1351), com.lantelio.jintegra.Messages.message1351) ;
		errorMessages.put (new Long (1352), com.lantelio.jintegra.Messages.message1352) ;
		errorMessages.put (new Long (1353), com.lantelio.jintegra.Messages.message1353) ;
		errorMessages.put (new Long (1354), com.lantelio.jintegra.Messages.message1354) ;
		errorMessages.put (new Long (1355), com.lantelio.jintegra.Messages.message1355) ;
		errorMessages.put (new Long (1356), com.lantelio.jintegra.Messages.message1356) ;
		errorMessages.put (new Long (1357), com.lantelio.jintegra.Messages.message1357) ;
		errorMessages.put (new Long (1358), com.lantelio.jintegra.Messages.message1358) ;
		errorMessages.put (new Long (1359), com.lantelio.jintegra.Messages.message1359) ;
		errorMessages.put (new Long (1360), com.lantelio.jintegra.Messages.message1360) ;
		errorMessages.put (new Long (1361), com.lantelio.jintegra.Messages.message1361) ;
		errorMessages.put (new Long (1362), com.lantelio.jintegra.Messages.message1362) ;
		errorMessages.put (new Long (1363), com.lantelio.jintegra.Messages.message1363) ;
		errorMessages.put (new Long (1364), com.lantelio.jintegra.Messages.message1364) ;
		errorMessages.put (new Long (1365), com.lantelio.jintegra.Messages.message1365) ;
		errorMessages.put (new Long (1366), com.lantelio.jintegra.Messages.message1366) ;
		errorMessages.put (new Long (1367), com.lantelio.jintegra.Messages.message1367) ;
		errorMessages.put (new Long (1368), com.lantelio.jintegra.Messages.message1368) ;
		errorMessages.put (new Long (1369), com.lantelio.jintegra.Messages.message1369) ;
		errorMessages.put (new Long (1370), com.lantelio.jintegra.Messages.message1370) ;
		errorMessages.put (new Long (1371), com.lantelio.jintegra.Messages.message1371) ;
		errorMessages.put (new Long (1372), com.lantelio.jintegra.Messages.message1372) ;
		errorMessages.put (new Long (1373), com.lantelio.jintegra.Messages.message1373) ;
		errorMessages.put (new Long (1374), com.lantelio.jintegra.Messages.message1374) ;
		errorMessages.put (new Long (1375), com.lantelio.jintegra.Messages.message1375) ;
		errorMessages.put (new Long (1376), com.lantelio.jintegra.Messages.message1376) ;
		errorMessages.put (new Long (1377), com.lantelio.jintegra.Messages.message1377) ;
		errorMessages.put (new Long (1378), com.lantelio.jintegra.Messages.message1378) ;
		errorMessages.put (new Long (1379), com.lantelio.jintegra.Messages.message1379) ;
		errorMessages.put (new Long (1380), com.lantelio.jintegra.Messages.message1380) ;
		errorMessages.put (new Long (1381), com.lantelio.jintegra.Messages.message1381) ;
		errorMessages.put (new Long (1382), com.lantelio.jintegra.Messages.message1382) ;
		errorMessages.put (new Long (1383), com.lantelio.jintegra.Messages.message1383) ;
		errorMessages.put (new Long (1384), com.lantelio.jintegra.Messages.message1384) ;
		errorMessages.put (new Long (1385), com.lantelio.jintegra.Messages.message1385) ;
		errorMessages.put (new Long (1386), com.lantelio.jintegra.Messages.message1386) ;
		errorMessages.put (new Long (1387), com.lantelio.jintegra.Messages.message1387) ;
		errorMessages.put (new Long (1388), com.lantelio.jintegra.Messages.message1388) ;
		errorMessages.put (new Long (1389), com.lantelio.jintegra.Messages.message1389) ;
		errorMessages.put (new Long (1390), com.lantelio.jintegra.Messages.message1390) ;
		errorMessages.put (new Long (1391), com.lantelio.jintegra.Messages.message1391) ;
		errorMessages.put (new Long (1392), com.lantelio.jintegra.Messages.message1392) ;
		errorMessages.put (new Long (1393), com.lantelio.jintegra.Messages.message1393) ;
		errorMessages.put (new Long (1394), com.lantelio.jintegra.Messages.message1394) ;
		errorMessages.put (new Long (1395), com.lantelio.jintegra.Messages.message1395) ;
		errorMessages.put (new Long (1459), com.lantelio.jintegra.Messages.message1459) ;
		errorMessages.put (new Long (1460), com.lantelio.jintegra.Messages.message1460) ;
		errorMessages.put (new Long (1700), com.lantelio.jintegra.Messages.message1700) ;
		errorMessages.put (new Long (1701), com.lantelio.jintegra.Messages.message1701) ;
		errorMessages.put (new Long (1702), com.lantelio.jintegra.Messages.message1702) ;
		errorMessages.put (new Long (1703), com.lantelio.jintegra.Messages.message1703) ;
		errorMessages.put (new Long (1704), com.lantelio.jintegra.Messages.message1704) ;
		errorMessages.put (new Long (1705), com.lantelio.jintegra.Messages.message1705) ;
		errorMessages.put (new Long (1706), com.lantelio.jintegra.Messages.message1706) ;
		errorMessages.put (new Long (1707), com.lantelio.jintegra.Messages.message1707) ;
		errorMessages.put (new Long (1708), com.lantelio.jintegra.Messages.message1708) ;
		errorMessages.put (new Long (1709), com.lantelio.jintegra.Messages.message1709) ;
		errorMessages.put (new Long (1710), com.lantelio.jintegra.Messages.message1710) ;
		errorMessages.put (new Long (1711), com.lantelio.jintegra.Messages.message1711) ;
		errorMessages.put (new Long (1712), com.lantelio.jintegra.Messages.message1712) ;
		errorMessages.put (new Long (1713), com.lantelio.jintegra.Messages.message1713) ;
		errorMessages.put (new Long (1714), com.lantelio.jintegra.Messages.message1714) ;
		errorMessages.put (new Long (1715), com.lantelio.jintegra.Messages.message1715) ;
		errorMessages.put (new Long (1716), com.lantelio.jintegra.Messages.message1716) ;
		errorMessages.put (new Long (1717), com.lantelio.jintegra.Messages.message1717) ;
		errorMessages.put (new Long (1718), com.lantelio.jintegra.Messages.message1718) ;
		errorMessages.put (new Long (1719), com.lantelio.jintegra.Messages.message1719) ;
		errorMessages.put (new Long (1720), com.lantelio.jintegra.Messages.message1720) ;
		errorMessages.put (new Long (1721), com.lantelio.jintegra.Messages.message1721) ;
		errorMessages.put (new Long (1722), com.lantelio.jintegra.Messages.message1722) ;
		errorMessages.put (new Long (1723), com.lantelio.jintegra.Messages.message1723) ;
		errorMessages.put (new Long (1724), com.lantelio.jintegra.Messages.message1724) ;
		errorMessages.put (new Long (1725), com.lantelio.jintegra.Messages.message1725) ;
		errorMessages.put (new Long (1726), com.lantelio.jintegra.Messages.message1726) ;
		errorMessages.put (new Long (1727), com.lantelio.jintegra.Messages.message1727) ;
		errorMessages.put (new Long (1728), com.lantelio.jintegra.Messages.message1728) ;
		errorMessages.put (new Long (1730), com.lantelio.jintegra.Messages.message1730) ;
		errorMessages.put (new Long (1732), com.lantelio.jintegra.Messages.message1732) ;
		errorMessages.put (new Long (1733), com.lantelio.jintegra.Messages.message1733) ;
		errorMessages.put (new Long (1734), com.lantelio.jintegra.Messages.message1734) ;
		errorMessages.put (new Long (1735), com.lantelio.jintegra.Messages.message1735) ;
		errorMessages.put (new Long (1736), com.lantelio.jintegra.Messages.message1736) ;
		errorMessages.put (new Long (1737), com.lantelio.jintegra.Messages.message1737) ;
		errorMessages.put (new Long (1739), com.lantelio.jintegra.Messages.message1739) ;
		errorMessages.put (new Long (1740), com.lantelio.jintegra.Messages.message1740) ;
		errorMessages.put (new Long (1741), com.lantelio.jintegra.Messages.message1741) ;
		errorMessages.put (new Long (1742), com.lantelio.jintegra.Messages.message1742) ;
		errorMessages.put (new Long (1743), com.lantelio.jintegra.Messages.message1743) ;
		errorMessages.put (new Long (1744), com.lantelio.jintegra.Messages.message1744) ;
		errorMessages.put (new Long (1745), com.lantelio.jintegra.Messages.message1745) ;
		errorMessages.put (new Long (1746), com.lantelio.jintegra.Messages.message1746) ;
		errorMessages.put (new Long (1747), com.lantelio.jintegra.Messages.message1747) ;
		errorMessages.put (new Long (1748), com.lantelio.jintegra.Messages.message1748) ;
		errorMessages.put (new Long (1749), com.lantelio.jintegra.Messages.message1749) ;
		errorMessages.put (new Long (1750), com.lantelio.jintegra.Messages.message1750) ;
		errorMessages.put (new Long (1751), com.lantelio.jintegra.Messages.message1751) ;
		errorMessages.put (new Long (1752), com.lantelio.jintegra.Messages.message1752) ;
		errorMessages.put (new Long (1753), com.lantelio.jintegra.Messages.message1753) ;
		errorMessages.put (new Long (1754), com.lantelio.jintegra.Messages.message1754) ;
		errorMessages.put (new Long (1755), com.lantelio.jintegra.Messages.message1755) ;
		errorMessages.put (new Long (1756), com.lantelio.jintegra.Messages.message1756) ;
		errorMessages.put (new Long (1757), com.lantelio.jintegra.Messages.message1757) ;
		errorMessages.put (new Long (1758), com.lantelio.jintegra.Messages.message1758) ;
		errorMessages.put (new Long (1759), com.lantelio.jintegra.Messages.message1759) ;
		errorMessages.put (new Long (1760), com.lantelio.jintegra.Messages.message1760) ;
		errorMessages.put (new Long (1761), com.lantelio.jintegra.Messages.message1761) ;
		errorMessages.put (new Long (1762), com.lantelio.jintegra.Messages.message1762) ;
		errorMessages.put (new Long (1763), com.lantelio.jintegra.Messages.message1763) ;
		errorMessages.put (new Long (1764), com.lantelio.jintegra.Messages.message1764) ;
		errorMessages.put (new Long (1765), com.lantelio.jintegra.Messages.message1765) ;
		errorMessages.put (new Long (1766), com.lantelio.jintegra.Messages.message1766) ;
		errorMessages.put (new Long (1767), com.lantelio.jintegra.Messages.message1767) ;
		errorMessages.put (new Long (1768), com.lantelio.jintegra.Messages.message1768) ;
		errorMessages.put (new Long (1769), com.lantelio.jintegra.Messages.message1769) ;
		errorMessages.put (new Long (1770), com.lantelio.jintegra.Messages.message1770) ;
		errorMessages.put (new Long (1771), com.lantelio.jintegra.Messages.message1771) ;
		errorMessages.put (new Long (1772), com.lantelio.jintegra.Messages.message1772) ;
		errorMessages.put (new Long (1773), com.lantelio.jintegra.Messages.message1773) ;
		errorMessages.put (new Long (1774), com.lantelio.jintegra.Messages.message1774) ;
		errorMessages.put (new Long (1775), com.lantelio.jintegra.Messages.message1775) ;
		errorMessages.put (new Long (1777), com.lantelio.jintegra.Messages.message1777) ;
		errorMessages.put (new Long (1778), com.lantelio.jintegra.Messages.message1778) ;
		errorMessages.put (new Long (1779), com.lantelio.jintegra.Messages.message1779) ;
		errorMessages.put (new Long (1780), com.lantelio.jintegra.Messages.message1780) ;
		errorMessages.put (new Long (1781), com.lantelio.jintegra.Messages.message1781) ;
		errorMessages.put (new Long (1782), com.lantelio.jintegra.Messages.message1782) ;
		errorMessages.put (new Long (1783), com.lantelio.jintegra.Messages.message1783) ;
		errorMessages.put (new Long (1784), com.lantelio.jintegra.Messages.message1784) ;
		errorMessages.put (new Long (1785), com.lantelio.jintegra.Messages.message1785) ;
		errorMessages.put (new Long (1786), com.lantelio.jintegra.Messages.message1786) ;
		errorMessages.put (new Long (1787), com.lantelio.jintegra.Messages.message1787) ;
		errorMessages.put (new Long (1788), com.lantelio.jintegra.Messages.message1788) ;
		errorMessages.put (new Long (1789), com.lantelio.jintegra.Messages.message1789) ;
		errorMessages.put (new Long (1790), com.lantelio.jintegra.Messages.message1790) ;
		errorMessages.put (new Long (1791), com.lantelio.jintegra.Messages.message1791) ;
		errorMessages.put (new Long (1792), com.lantelio.jintegra.Messages.message1792) ;
		errorMessages.put (new Long (1793), com.lantelio.jintegra.Messages.message1793) ;
		errorMessages.put (new Long (1794), com.lantelio.jintegra.Messages.message1794) ;
		errorMessages.put (new Long (1795), com.lantelio.jintegra.Messages.message1795) ;
		errorMessages.put (new Long (1796), com.lantelio.jintegra.Messages.message1796) ;
		errorMessages.put (new Long (1797), com.lantelio.jintegra.Messages.message1797) ;
		errorMessages.put (new Long (1798), com.lantelio.jintegra.Messages.message1798) ;
		errorMessages.put (new Long (1799), com.lantelio.jintegra.Messages.message1799) ;
		errorMessages.put (new Long (1800), com.lantelio.jintegra.Messages.message1800) ;
		errorMessages.put (new Long (1801), com.lantelio.jintegra.Messages.message1801) ;
		errorMessages.put (new Long (1802), com.lantelio.jintegra.Messages.message1802) ;
		errorMessages.put (new Long (1803), com.lantelio.jintegra.Messages.message1803) ;
		errorMessages.put (new Long (1804), com.lantelio.jintegra.Messages.message1804) ;
		errorMessages.put (new Long (1805), com.lantelio.jintegra.Messages.message1805) ;
		errorMessages.put (new Long (1806), com.lantelio.jintegra.Messages.message1806) ;
		errorMessages.put (new Long (1807), com.lantelio.jintegra.Messages.message1807) ;
		errorMessages.put (new Long (1808), com.lantelio.jintegra.Messages.message1808) ;
		errorMessages.put (new Long (1809), com.lantelio.jintegra.Messages.message1809) ;
		errorMessages.put (new Long (1810), com.lantelio.jintegra.Messages.message1810) ;
		errorMessages.put (new Long (1811), com.lantelio.jintegra.Messages.message1811) ;
		errorMessages.put (new Long (1812), com.lantelio.jintegra.Messages.message1812) ;
		errorMessages.put (new Long (1813), com.lantelio.jintegra.Messages.message1813) ;
		errorMessages.put (new Long (1814), com.lantelio.jintegra.Messages.message1814) ;
		errorMessages.put (new Long (1815), com.lantelio.jintegra.Messages.message1815) ;
		errorMessages.put (new Long (1816), com.lantelio.jintegra.Messages.message1816) ;
		errorMessages.put (new Long (1817), com.lantelio.jintegra.Messages.message1817) ;
		errorMessages.put (new Long (1818), com.lantelio.jintegra.Messages.message1818) ;
		errorMessages.put (new Long (1819), com.lantelio.jintegra.Messages.message1819) ;
		errorMessages.put (new Long (1820), com.lantelio.jintegra.Messages.message1820) ;
		errorMessages.put (new Long (1821), com.lantelio.jintegra.Messages.message1821) ;
		errorMessages.put (new Long (1822), com.lantelio.jintegra.Messages.message1822) ;
		errorMessages.put (new Long (1823), com.lantelio.jintegra.Messages.message1823) ;
		errorMessages.put (new Long (1824), com.lantelio.jintegra.Messages.message1824) ;
		errorMessages.put (new Long (1825), com.lantelio.jintegra.Messages.message1825) ;
		errorMessages.put (new Long (1826), com.lantelio.jintegra.Messages.message1826) ;
		errorMessages.put (new Long (1827), com.lantelio.jintegra.Messages.message1827) ;
		errorMessages.put (new Long (1828), com.lantelio.jintegra.Messages.message1828) ;
		errorMessages.put (new Long (1829), com.lantelio.jintegra.Messages.message1829) ;
		errorMessages.put (new Long (1830), com.lantelio.jintegra.Messages.message1830) ;
		errorMessages.put (new Long (1831), com.lantelio.jintegra.Messages.message1831) ;
		errorMessages.put (new Long (1832), com.lantelio.jintegra.Messages.message1832) ;
		errorMessages.put (new Long (1898), com.lantelio.jintegra.Messages.message1898) ;
		errorMessages.put (new Long (1899), com.lantelio.jintegra.Messages.message1899) ;
		errorMessages.put (new Long (1900), com.lantelio.jintegra.Messages.message1900) ;
		errorMessages.put (new Long (1901), com.lantelio.jintegra.Messages.message1901) ;
		errorMessages.put (new Long (1902), com.lantelio.jintegra.Messages.message1902) ;
		errorMessages.put (new Long (1903), com.lantelio.jintegra.Messages.message1903) ;
		errorMessages.put (new Long (1904), com.lantelio.jintegra.Messages.message1904) ;
		errorMessages.put (new Long (1905), com.lantelio.jintegra.Messages.message1905) ;
		errorMessages.put (new Long (1906), com.lantelio.jintegra.Messages.message1906) ;
		errorMessages.put (new Long (1907), com.lantelio.jintegra.Messages.message1907) ;
		errorMessages.put (new Long (1908), com.lantelio.jintegra.Messages.message1908) ;
		errorMessages.put (new Long (1909), com.lantelio.jintegra.Messages.message1909) ;
		errorMessages.put (new Long (1910), com.lantelio.jintegra.Messages.message1910) ;
		errorMessages.put (new Long (1911), com.lantelio.jintegra.Messages.message1911) ;
		errorMessages.put (new Long (1912), com.lantelio.jintegra.Messages.message1912) ;
		errorMessages.put (new Long (1913), com.lantelio.jintegra.Messages.message1913) ;
		// Last of the small-number entries; the keys after it are mostly HRESULT-style values
		// above 2^31.
		errorMessages.put (new Long (6118), com.lantelio.jintegra.Messages.message6118);
		// From here most keys exceed Integer.MAX_VALUE and need the L suffix. The Messages field
		// names give the hex form: 2147549183 is 0x8000FFFF, matching hresult8000FFFF.
		errorMessages.put (new Long (2147549183L), com.lantelio.jintegra.Messages.hresult8000FFFF);
		errorMessages.put (new Long (2147500033L), com.lantelio.jintegra.Messages.hresult80004001);
		errorMessages.put (new Long (2147942414L), com.lantelio.jintegra.Messages.hresult8007000E);
		errorMessages.put (new Long (2147942487L), com.lantelio.jintegra.Messages.hresult80070057);
		errorMessages.put (new Long (2147500034L), com.lantelio.jintegra.Messages.hresult80004002);
		errorMessages.put (new Long (2147500035L), com.lantelio.jintegra.Messages.hresult80004003);
		errorMessages.put (new Long (2147942406L), com.lantelio.jintegra.Messages.hresult80070006);
		errorMessages.put (new Long (2147500036L), com.lantelio.jintegra.Messages.hresult80004004);
		errorMessages.put (new Long (2147500037L), com.lantelio.jintegra.Messages.hresult80004005);
		errorMessages.put (new Long (2147942405L), com.lantelio.jintegra.Messages.hresult80070005);
		errorMessages.put (new Long (2147483649L), com.lantelio.jintegra.Messages.hresult80000001);
		errorMessages.put (new Long (2147483650L), com.lantelio.jintegra.Messages.hresult80000002);
		errorMessages.put (new Long (2147483651L), com.lantelio.jintegra.Messages.hresult80000003);
		errorMessages.put (new Long (2147483652L), com.lantelio.jintegra.Messages.hresult80000004);
		errorMessages.put (new Long (2147483653L), com.lantelio.jintegra.Messages.hresult80000005);
		errorMessages.put (new Long (2147483654L), com.lantelio.jintegra.Messages.hresult80000006);
		errorMessages.put (new Long (2147483655L), com.lantelio.jintegra.Messages.hresult80000007);
		errorMessages.put (new Long (2147483656L), com.lantelio.jintegra.Messages.hresult80000008);
		errorMessages.put (new Long (2147483657L), com.lantelio.jintegra.Messages.hresult80000009);
		errorMessages.put (new Long (2147483658L), com.lantelio.jintegra.Messages.hresult8000000A);
		errorMessages.put (new Long (2147500038L), com.lantelio.jintegra.Messages.hresult80004006);
		errorMessages.put (new Long (2147500039L), com.lantelio.jintegra.Messages.hresult80004007);
		errorMessages.put (new Long (2147500040L), com.lantelio.jintegra.Messages.hresult80004008);
		errorMessages.put (new Long (2147500041L), com.lantelio.jintegra.Messages.hresult80004009);
		errorMessages.put (new Long (2147500042L), com.lantelio.jintegra.Messages.hresult8000400A);
		errorMessages.put (new Long (2147500043L), com.lantelio.jintegra.Messages.hresult8000400B);
		errorMessages.put (new Long (2147500044L), com.lantelio.jintegra.Messages.hresult8000400C);
		errorMessages.put (new Long (2147500045L), com.lantelio.jintegra.Messages.hresult8000400D);
		errorMessages.put (new Long (2147500046L), com.lantelio.jintegra.Messages.hresult8000400E);
		errorMessages.put (new Long (2147500047L), com.lantelio.jintegra.Messages.hresult8000400F);
		errorMessages.put (new Long (2147500048L), com.lantelio.jintegra.Messages.hresult80004010);
		errorMessages.put (new Long (2147500049L), com.lantelio.jintegra.Messages.hresult80004011);
		errorMessages.put (new Long (2147500050L), com.lantelio.jintegra.Messages.hresult80004012);
		errorMessages.put (new Long (2147500051L), com.lantelio.jintegra.Messages.hresult80004013);
		errorMessages.put (new Long (2147500052L), com.lantelio.jintegra.Messages.hresult80004014);
		errorMessages.put (new Long (2147500053L), com.lantelio.jintegra.Messages.hresult80004015);
		errorMessages.put (new Long (2147500054L), com.lantelio.jintegra.Messages.hresult80004016);
		errorMessages.put (new Long (2147500055L), com.lantelio.jintegra.Messages.hresult80004017);
		errorMessages.put (new Long (2147500056L), com.lantelio.jintegra.Messages.hresult80004018);
		errorMessages.put (new Long (2147500057L), com.lantelio.jintegra.Messages.hresult80004019);
		errorMessages.put (new Long (2147500058L), com.lantelio.jintegra.Messages.hresult8000401A);
		errorMessages.put (new Long (2147500059L), com.lantelio.jintegra.Messages.hresult8000401B);
		errorMessages.put (new Long (2147500060L), com.lantelio.jintegra.Messages.hresult8000401C);
		errorMessages.put (new Long (2147500061L), com.lantelio.jintegra.Messages.hresult8000401D);
		errorMessages.put (new Long (2147500062L), com.lantelio.jintegra.Messages.hresult8000401E);
		errorMessages.put (new Long (2147500063L), com.lantelio.jintegra.Messages.hresult8000401F);
		errorMessages.put (new Long (2147500064L), com.lantelio.jintegra.Messages.hresult80004020);
		errorMessages.put (new Long (2147500065L), com.lantelio.jintegra.Messages.hresult80004021);
		// 2147745792 is 0x80040000 (2147483648 + 262144), which starts the run of keys whose
		// fields are named hresult8004xxxx.
		errorMessages.put (new Long (2147745792L), com.lantelio.jintegra.Messages.hresult80040000);
		errorMessages.put (new Long (2147745793L), com.lantelio.jintegra.Messages.hresult80040001);
		errorMessages.put (new Long (2147745794L), com.lantelio.jintegra.Messages.hresult80040002);
		errorMessages.put (new Long (2147745795L), com.lantelio.jintegra.Messages.hresult80040003);
		errorMessages.put (new Long (2147745796L), com.lantelio.jintegra.Messages.hresult80040004);
		errorMessages.put (new Long (2147745797L), com.lantelio.jintegra.Messages.hresult80040005);
		errorMessages.put (new Long (2147745798L), com.lantelio.jintegra.Messages.hresult80040006);
		errorMessages.put (new Long (2147745799L), com.lantelio.jintegra.Messages.hresult80040007);
		errorMessages.put (new Long (2147745800L), com.lantelio.jintegra.Messages.hresult80040008);
		errorMessages.put (new Long (2147745801L), com.lantelio.jintegra.Messages.hresult80040009);
		errorMessages.put (new Long (2147745802L), com.lantelio.jintegra.Messages.hresult8004000A);
		errorMessages.put (new Long (2147745803L), com.lantelio.jintegra.Messages.hresult8004000B);
		errorMessages.put (new Long (2147745804L), com.lantelio.jintegra.Messages.hresult8004000C);
		errorMessages.put (new Long (2147745805L), com.lantelio.jintegra.Messages.hresult8004000D);
		errorMessages.put (new Long (2147745806L), com.lantelio.jintegra.Messages.hresult8004000E);
		errorMessages.put (new Long (2147745807L), com.lantelio.jintegra.Messages.hresult8004000F);
		errorMessages.put (new Long (2147745808L), com.lantelio.jintegra.Messages.hresult80040010);
		errorMessages.put (new Long (2147745809L), com.lantelio.jintegra.Messages.hresult80040011);
		errorMessages.put (new Long (2147745810L), com.lantelio.jintegra.Messages.hresult80040012);
		errorMessages.put (new Long (2147745892L), com.lantelio.jintegra.Messages.hresult80040064);
		errorMessages.put (new Long (2147745893L), com.lantelio.jintegra.Messages.hresult80040065);
		errorMessages.put (new Long (2147745894L), com.lantelio.jintegra.Messages.hresult80040066);
		errorMessages.put (new Long (2147745895L), com.lantelio.jintegra.Messages.hresult80040067);
		errorMessages.put (new Long (2147745896L), com.lantelio.jintegra.Messages.hresult80040068);
		errorMessages.put (new Long (2147745897L), com.lantelio.jintegra.Messages.hresult80040069);
		errorMessages.put (new Long (2147745898L), com.lantelio.jintegra.Messages.hresult8004006A);
		errorMessages.put (new Long (2147745899L), com.lantelio.jintegra.Messages.hresult8004006B);
		errorMessages.put (new Long (2147745900L), com.lantelio.jintegra.Messages.hresult8004006C);
		errorMessages.put (new Long (2147745901L), com.lantelio.jintegra.Messages.hresult8004006D);
		errorMessages.put (new Long (2147746064L), com.lantelio.jintegra.Messages.hresult80040110);
		errorMessages.put (new Long (2147746065L), com.lantelio.jintegra.Messages.hresult80040111);
		errorMessages.put (new Long (2147746112L), com.lantelio.jintegra.Messages.hresult80040140);
		errorMessages.put (new Long (2147746128L), com.lantelio.jintegra.Messages.hresult80040150);
		errorMessages.put (new Long (2147746129L), com.lantelio.jintegra.Messages.hresult80040151);
		errorMessages.put (new Long (2147746130L), com.lantelio.jintegra.Messages.hresult80040152);
		errorMessages.put (new Long (2147746131L), com.lantelio.jintegra.Messages.hresult80040153);
		errorMessages.put (new Long (2147746132L), com.lantelio.jintegra.Messages.hresult80040154);
		errorMessages.put (new Long (2147746133L), com.lantelio.jintegra.Messages.hresult80040155);
		errorMessages.put (new Long (2147746160L), com.lantelio.jintegra.Messages.hresult80040170);
		errorMessages.put (new Long (2147746176L), com.lantelio.jintegra.Messages.hresult80040180);
		errorMessages.put (new Long (2147746177L), com.lantelio.jintegra.Messages.hresult80040181);
		errorMessages.put (new Long (2147746208L), com.lantelio.jintegra.Messages.hresult800401A0);
		errorMessages.put (new Long (2147746209L), com.lantelio.jintegra.Messages.hresult800401A1);
		errorMessages.put (new Long (2147746240L), com.lantelio.jintegra.Messages.hresult800401C0);
		errorMessages.put (new Long (2147746241L), com.lantelio.jintegra.Messages.hresult800401C1);
		errorMessages.put (new Long (2147746242L), com.lantelio.jintegra.Messages.hresult800401C2);
		errorMessages.put (new Long (2147746243L), com.lantelio.jintegra.Messages.hresult800401C3);
		errorMessages.put (new Long (2147746244L), com.lantelio.jintegra.Messages.hresult800401C4);
		errorMessages.put (new Long (2147746245L), com.lantelio.jintegra.Messages.hresult800401C5);
		errorMessages.put (new Long (2147746256L), com.lantelio.jintegra.Messages.hresult800401D0);
		errorMessages.put (new Long (2147746257L), com.lantelio.jintegra.Messages.hresult800401D1);
		errorMessages.put (new Long (2147746258L), com.lantelio.jintegra.Messages.hresult800401D2);
		errorMessages.put (new Long (2147746259L), com.lantelio.jintegra.Messages.hresult800401D3);
		errorMessages.put (new Long (2147746260L), com.lantelio.jintegra.Messages.hresult800401D4);
		errorMessages.put (new Long (2147746272L), com.lantelio.jintegra.Messages.hresult800401E0);
		errorMessages.put (new Long (2147746273L), com.lantelio.jintegra.Messages.hresult800401E1);
		errorMessages.put (new Long (2147746274L), com.lantelio.jintegra.Messages.hresult800401E2);
		errorMessages.put (new Long (2147746275L), com.lantelio.jintegra.Messages.hresult800401E3);
		errorMessages.put (new Long (2147746276L), com.lantelio.jintegra.Messages.hresult800401E4);
		errorMessages.put (new Long (2147746277L), com.lantelio.jintegra.Messages.hresult800401E5);
		errorMessages.put (new Long (2147746278L), com.lantelio.jintegra.Messages.hresult800401E6);
		errorMessages.put (new Long (2147746279L), com.lantelio.jintegra.Messages.hresult800401E7);
		errorMessages.put (new Long (2147746280L), com.lantelio.jintegra.Messages.hresult800401E8);
		errorMessages.put (new Long (2147746281L), com.lantelio.jintegra.Messages.hresult800401E9);
		errorMessages.put (new Long (2147746282L), com.lantelio.jintegra.Messages.hresult800401EA);
		errorMessages.put (new Long (2147746283L), com.lantelio.jintegra.Messages.hresult800401EB);
		errorMessages.put (new Long (2147746284L), com.lantelio.jintegra.Messages.hresult800401EC);
		errorMessages.put (new Long (2147746285L), com.lantelio.jintegra.Messages.hresult800401ED);
		errorMessages.put (new Long (2147746286L), com.lantelio.jintegra.Messages.hresult800401EE);
		errorMessages.put (new Long (2147746287L), com.lantelio.jintegra.Messages.hresult800401EF);
		errorMessages.put (new Long (2147746288L), com.lantelio.jintegra.Messages.hresult800401F0);
		errorMessages.put (new Long (2147746289L), com.lantelio.jintegra.Messages.hresult800401F1);
		errorMessages.put (new Long (2147746290L), com.lantelio.jintegra.Messages.hresult800401F2);
		errorMessages.put (new Long (2147746291L), com.lantelio.jintegra.Messages.hresult800401F3);
		errorMessages.put (new Long (2147746292L), com.lantelio.jintegra.Messages.hresult800401F4);
		errorMessages.put (new Long (2147746293L), com.lantelio.jintegra.Messages.hresult800401F5);
		errorMessages.put (new Long (2147746294L), com.lantelio.jintegra.Messages.hresult800401F6);
		errorMessages.put (new Long (2147746295L), com.lantelio.jintegra.Messages.hresult800401F7);
		errorMessages.put (new Long (2147746296L), com.lantelio.jintegra.Messages.hresult800401F8);
		errorMessages.put (new Long (2147746297L), com.lantelio.jintegra.Messages.hresult800401F9);
		errorMessages.put (new Long (2147746298L), com.lantelio.jintegra.Messages.hresult800401FA);
		errorMessages.put (new Long (2147746299L), com.lantelio.jintegra.Messages.hresult800401FB);
		errorMessages.put (new Long (2147746300L), com.lantelio.jintegra.Messages.hresult800401FC);
		errorMessages.put (new Long (2147746301L), com.lantelio.jintegra.Messages.hresult800401FD);
		errorMessages.put (new Long (2147746302L), com.lantelio.jintegra.Messages.hresult800401FE);
		errorMessages.put (new Long (2147746303L), com.lantelio.jintegra.Messages.hresult800401FF);
		// These keys are below 2^31 and need no L suffix; 262144 is 0x40000, matching the field
		// name hresult00040000.
		errorMessages.put (new Long (262144), com.lantelio.jintegra.Messages.hresult00040000);
		errorMessages.put (new Long (262145), com.lantelio.jintegra.Messages.hresult00040001);
		errorMessages.put (new Long (262146), com.lantelio.jintegra.Messages.hresult00040002);
		errorMessages.put (new Long (262400), com.lantelio.jintegra.Messages.hresult00040100);
		errorMessages.put (new Long (262401), com.lantelio.jintegra.Messages.hresult00040101);
		errorMessages.put (new Long (262402), com.lantelio.jintegra.Messages.hresult00040102);
		errorMessages.put (new Long (262448), com.lantelio.jintegra.Messages.hresult00040130);
		errorMessages.put (new Long (262464), com.lantelio.jintegra.Messages.hresult00040140);
		errorMessages.put (new Long (262512), com.lantelio.jintegra.Messages.hresult00040170);
		errorMessages.put (new Long (262513), com.lantelio.jintegra.Messages.hresult00040171);
		errorMessages.put (new Long (262514), com.lantelio.jintegra.Messages.hresult00040172);
		errorMessages.put (new Long (262528), com.lantelio.jintegra.Messages.hresult00040180);
		errorMessages.put (new Long (262529), com.lantelio.jintegra.Messages.hresultMessage00040181);
		errorMessages.put (new Long (262530), com.lantelio.jintegra.Messages.hresultMessage00040182);
		errorMessages.put (new Long (262560), com.lantelio.jintegra.Messages.hresultMessage000401A0);
		errorMessages.put (new Long (262592), com.lantelio.jintegra.Messages.hresultMessage000401C0);
		errorMessages.put (new Long (262626), com.lantelio.jintegra.Messages.hresultMessage000401E2);
		errorMessages.put (new Long (262628), com.lantelio.jintegra.Messages.hresultMessage000401E4);
		errorMessages.put (new Long (262629), com.lantelio.jintegra.Messages.hresultMessage000401E5);
		errorMessages.put (new Long (262630), com.lantelio.jintegra.Messages.hresultMessage000401E6);
		errorMessages.put (new Long (262631), com.lantelio.jintegra.Messages.hresultMessage000401E7);
		// 2148007937 is 0x80080001 (2147483648 + 524288 + 1); field names in this group switch to
		// the hresultMessage prefix.
		errorMessages.put (new Long (2148007937L), com.lantelio.jintegra.Messages.hresultMessage80080001);
		errorMessages.put (new Long (2148007938L), com.lantelio.jintegra.Messages.hresultMessage80080002);
		errorMessages.put (new Long (2148007939L), com.lantelio.jintegra.Messages.hresultMessage80080003);
		errorMessages.put (new Long (2148007940L), com.lantelio.jintegra.Messages.hresultMessage80080004);
		errorMessages.put (new Long (2148007941L), com.lantelio.jintegra.Messages.hresultMessage80080005);
		errorMessages.put (new Long (2148007942L), com.lantelio.jintegra.Messages.hresultMessage80080006);
		errorMessages.put (new Long (2148007943L), com.lantelio.jintegra.Messages.hresultMessage80080007);
		errorMessages.put (new Long (2148007944L), com.lantelio.jintegra.Messages.hresultMessage80080008);
		errorMessages.put (new Long (2148007945L), com.lantelio.jintegra.Messages.hresultMessage80080009);
		errorMessages.put (new Long (2148007952L), com.lantelio.jintegra.Messages.hresultMessage80080010);
		errorMessages.put (new Long (2148007953L), com.lantelio.jintegra.Messages.hresultMessage80080011);
		// 524306 is 0x80012, a key below 2^31 matched to Messages.hresultMessage00080012.
		errorMessages.put (new Long (524306), com.lantelio.jintegra.Messages.hresultMessage00080012);
		// Keys 0x80020001 to 0x80020011; several of the class's own constants (code2147614724
		// through code2147614731) fall in this run and get their descriptions from it.
		errorMessages.put (new Long (2147614721L), com.lantelio.jintegra.Messages.hresultMessage80020001);
		errorMessages.put (new Long (2147614723L), com.lantelio.jintegra.Messages.hresultMessage80020003);
		errorMessages.put (new Long (2147614724L), com.lantelio.jintegra.Messages.hresultMessage80020004);
		errorMessages.put (new Long (2147614725L), com.lantelio.jintegra.Messages.hresultMessage80020005);
		errorMessages.put (new Long (2147614726L), com.lantelio.jintegra.Messages.hresultMessage80020006);
		errorMessages.put (new Long (2147614727L), com.lantelio.jintegra.Messages.hresultMessage80020007);
		errorMessages.put (new Long (2147614728L), com.lantelio.jintegra.Messages.hresultMessage80020008);
		errorMessages.put (new Long (2147614729L), com.lantelio.jintegra.Messages.hresultMessage80020009);
		errorMessages.put (new Long (2147614730L), com.lantelio.jintegra.Messages.hresultMessage8002000A);
		errorMessages.put (new Long (2147614731L), com.lantelio.jintegra.Messages.hresultMessage8002000B);
		errorMessages.put (new Long (2147614732L), com.lantelio.jintegra.Messages.hresultMessage8002000C);
		errorMessages.put (new Long (2147614733L), com.lantelio.jintegra.Messages.hresultMessage8002000D);
		errorMessages.put (new Long (2147614734L), com.lantelio.jintegra.Messages.hresultMessage8002000E);
		errorMessages.put (new Long (2147614735L), com.lantelio.jintegra.Messages.hresultMessage8002000F);
		errorMessages.put (new Long (2147614736L), com.lantelio.jintegra.Messages.hresultMessage80020010);
		errorMessages.put (new Long (2147614737L), com.lantelio.jintegra.Messages.hresultMessage80020011);
		// 2147647510 is 0x80028016 (2147483648 + 163862); the following keys are spaced unevenly,
		// so only the listed values have entries.
		errorMessages.put (new Long (2147647510L), com.lantelio.jintegra.Messages.hresultMessage80028016);
		errorMessages.put (new Long (2147647512L), com.lantelio.jintegra.Messages.hresultMessage80028018);
		errorMessages.put (new Long (2147647513L), com.lantelio.jintegra.Messages.hresultMessage80028019);
		errorMessages.put (new Long (2147647516L), com.lantelio.jintegra.Messages.hresultMessage8002801C);
		errorMessages.put (new Long (2147647517L), com.lantelio.jintegra.Messages.hresultMessage8002801D);
		errorMessages.put (new Long (2147647527L), com.lantelio.jintegra.Messages.hresultMessage80028027);
		errorMessages.put (new Long (2147647528L), com.lantelio.jintegra.Messages.hresultMessage80028028);
		errorMessages.put (new Long (2147647529L), com.lantelio.jintegra.Messages.hresultMessage80028029);
		errorMessages.put (new Long (2147647530L), com.lantelio.jintegra.Messages.hresultMessage8002802A);
		errorMessages.put (new Long (2147647531L), com.lantelio.jintegra.Messages.hresultMessage8002802B);
		errorMessages.put (new Long (2147647532L), com.lantelio.jintegra.Messages.hresultMessage8002802C);
		errorMessages.put (new Long (2147647533L), com.lantelio.jintegra.Messages.hresultMessage8002802D);
		errorMessages.put (new Long (2147647534L), com.lantelio.jintegra.Messages.hresultMessage8002802E);
		errorMessages.put (new Long (2147647535L), com.lantelio.jintegra.Messages.hresultMessage8002802F);
		errorMessages.put (new Long (2147649725L), com.lantelio.jintegra.Messages.hresultMessage800288BD);
		errorMessages.put (new Long (2147649733L), com.lantelio.jintegra.Messages.hresultMessage800288C5);
		errorMessages.put (new Long (2147649734L), com.lantelio.jintegra.Messages.hresultMessage800288C6);
		errorMessages.put (new Long (2147649743L), com.lantelio.jintegra.Messages.hresultMessage800288CF);
		errorMessages.put (new Long (2147650720L), com.lantelio.jintegra.Messages.hresultMessage80028CA0);
		errorMessages.put (new Long (2147650721L), com.lantelio.jintegra.Messages.hresultMessage80028CA1);
		errorMessages.put (new Long (2147650722L), com.lantelio.jintegra.Messages.hresultMessage80028CA2);
		errorMessages.put (new Long (2147650723L), com.lantelio.jintegra.Messages.hresultMessage80028CA3);
		errorMessages.put (new Long (2147654730L), com.lantelio.jintegra.Messages.hresultMessage80029C4A);
		errorMessages.put (new Long (2147654787L), com.lantelio.jintegra.Messages.hresultMessage80029C83);
		errorMessages.put (new Long (2147654788L), com.lantelio.jintegra.Messages.hresultMessage80029C84);
		// Run starting at 0x80010001, which covers code2147549185, code2147549445, code2147549459,
		// code2147549460 and code2147549467.
		errorMessages.put (new Long (2147549185L), com.lantelio.jintegra.Messages.hresultMessage80010001);
		errorMessages.put (new Long (2147549186L), com.lantelio.jintegra.Messages.hresultMessage80010002);
		errorMessages.put (new Long (2147549187L), com.lantelio.jintegra.Messages.hresultMessage80010003);
		errorMessages.put (new Long (2147549188L), com.lantelio.jintegra.Messages.hresultMessage80010004);
		errorMessages.put (new Long (2147549189L), com.lantelio.jintegra.Messages.hresultMessage80010005);
		errorMessages.put (new Long (2147549190L), com.lantelio.jintegra.Messages.hresultMessage80010006);
		errorMessages.put (new Long (2147549191L), com.lantelio.jintegra.Messages.hresultMessage80010007);
		errorMessages.put (new Long (2147549192L), com.lantelio.jintegra.Messages.hresultMessage80010008);
		errorMessages.put (new Long (2147549193L), com.lantelio.jintegra.Messages.hresultMessage80010009);
		errorMessages.put (new Long (2147549194L), com.lantelio.jintegra.Messages.hresultMessage8001000A);
		errorMessages.put (new Long (2147549195L), com.lantelio.jintegra.Messages.hresultMessage8001000B);
		errorMessages.put (new Long (2147549196L), com.lantelio.jintegra.Messages.hresultMessage8001000C);
		errorMessages.put (new Long (2147549197L), com.lantelio.jintegra.Messages.hresultMessage8001000D);
		errorMessages.put (new Long (2147549198L), com.lantelio.jintegra.Messages.hresultMessage8001000E);
		errorMessages.put (new Long (2147549199L), com.lantelio.jintegra.Messages.hresultMessage8001000F);
		errorMessages.put (new Long (2147549200L), com.lantelio.jintegra.Messages.hresultMessage80010010);
		errorMessages.put (new Long (2147549201L), com.lantelio.jintegra.Messages.hresultMessage80010011);
		errorMessages.put (new Long (2147549202L), com.lantelio.jintegra.Messages.hresultMessage80010012);
		errorMessages.put (new Long (2147549440L), com.lantelio.jintegra.Messages.hresultMessage80010100);
		errorMessages.put (new Long (2147549441L), com.lantelio.jintegra.Messages.hresultMessage80010101);
		errorMessages.put (new Long (2147549442L), com.lantelio.jintegra.Messages.hresultMessage80010102);
		errorMessages.put (new Long (2147549443L), com.lantelio.jintegra.Messages.hresultMessage80010103);
		errorMessages.put (new Long (2147549444L), com.lantelio.jintegra.Messages.hresultMessage80010104);
		errorMessages.put (new Long (2147549445L), com.lantelio.jintegra.Messages.hresultMessage80010105);
		errorMessages.put (new Long (2147549446L), com.lantelio.jintegra.Messages.hresultMessage80010106);
		errorMessages.put (new Long (2147549447L), com.lantelio.jintegra.Messages.hresultMessage80010107);
		errorMessages.put (new Long (2147549448L), com.lantelio.jintegra.Messages.hresultMessage80010108);
		errorMessages.put (new Long (2147549449L), com.lantelio.jintegra.Messages.hresultMessage80010109);
		errorMessages.put (new Long (2147549450L), com.lantelio.jintegra.Messages.hresultMessage8001010A);
		errorMessages.put (new Long (2147549451L), com.lantelio.jintegra.Messages.hresultMessage8001010B);
		errorMessages.put (new Long (2147549452L), com.lantelio.jintegra.Messages.hresultMessage8001010C);
		errorMessages.put (new Long (2147549453L), com.lantelio.jintegra.Messages.hresultMessage8001010D);
		errorMessages.put (new Long (2147549454L), com.lantelio.jintegra.Messages.hresultMessage8001010E);
		errorMessages.put (new Long (2147549455L), com.lantelio.jintegra.Messages.hresultMessage8001010F);
		errorMessages.put (new Long (2147549456L), com.lantelio.jintegra.Messages.hresultMessage80010110);
		errorMessages.put (new Long (2147549457L), com.lantelio.jintegra.Messages.hresultMessage80010111);
		errorMessages.put (new Long (2147549458L), com.lantelio.jintegra.Messages.hresultMessage80010112);
		errorMessages.put (new Long (2147549459L), com.lantelio.jintegra.Messages.hresultMessage80010113);
		errorMessages.put (new Long (2147549460L), com.lantelio.jintegra.Messages.hresultMessage80010114);
		errorMessages.put (new Long (2147549461L), com.lantelio.jintegra.Messages.hresultMessage80010115);
		errorMessages.put (new Long (2147549462L), com.lantelio.jintegra.Messages.hresultMessage80010116);
		errorMessages.put (new Long (2147549463L), com.lantelio.jintegra.Messages.hresultMessage80010117);
		errorMessages.put (new Long (2147549464L), com.lantelio.jintegra.Messages.hresultMessage80010118);
		errorMessages.put (new Long (2147549465L), com.lantelio.jintegra.Messages.hresultMessage80010119);
		errorMessages.put (new Long (2147549466L), com.lantelio.jintegra.Messages.hresultMessage8001011A);
		errorMessages.put (new Long (2147549467L), com.lantelio.jintegra.Messages.hresultMessage8001011B);
		errorMessages.put (new Long (2147549468L), com.lantelio.jintegra.Messages.hresultMessage8001011C);
		errorMessages.put (new Long (2147549469L), com.lantelio.jintegra.Messages.hresultMessage8001011D);
		errorMessages.put (new Long (2147614719L), com.lantelio.jintegra.Messages.hresultMessage8001FFFF);
		// 2148073473 is 0x80090001 (2147483648 + 589825); this run continues contiguously through
		// 0x80090021.
		errorMessages.put (new Long (2148073473L), com.lantelio.jintegra.Messages.hresultMessage80090001);
		errorMessages.put (new Long (2148073474L), com.lantelio.jintegra.Messages.hresultMessage80090002);
		errorMessages.put (new Long (2148073475L), com.lantelio.jintegra.Messages.hresultMessage80090003);
		errorMessages.put (new Long (2148073476L), com.lantelio.jintegra.Messages.hresultMessage80090004);
		errorMessages.put (new Long (2148073477L), com.lantelio.jintegra.Messages.hresultMessage80090005);
		errorMessages.put (new Long (2148073478L), com.lantelio.jintegra.Messages.hresultMessage80090006);
		errorMessages.put (new Long (2148073479L), com.lantelio.jintegra.Messages.hresultMessage80090007);
		errorMessages.put (new Long (2148073480L), com.lantelio.jintegra.Messages.hresultMessage80090008);
		errorMessages.put (new Long (2148073481L), com.lantelio.jintegra.Messages.hresultMessage80090009);
		errorMessages.put (new Long (2148073482L), com.lantelio.jintegra.Messages.hresultMessage8009000A);
		errorMessages.put (new Long (2148073483L), com.lantelio.jintegra.Messages.hresultMessage8009000B);
		errorMessages.put (new Long (2148073484L), com.lantelio.jintegra.Messages.hresultMessage8009000C);
		errorMessages.put (new Long (2148073485L), com.lantelio.jintegra.Messages.hresultMessage8009000D);
		errorMessages.put (new Long (2148073486L), com.lantelio.jintegra.Messages.hresultMessage8009000E);
		errorMessages.put (new Long (2148073487L), com.lantelio.jintegra.Messages.hresultMessage8009000F);
		errorMessages.put (new Long (2148073488L), com.lantelio.jintegra.Messages.hresultMessage80090010);
		errorMessages.put (new Long (2148073489L), com.lantelio.jintegra.Messages.hresultMessage80090011);
		errorMessages.put (new Long (2148073490L), com.lantelio.jintegra.Messages.hresultMessage80090012);
		errorMessages.put (new Long (2148073491L), com.lantelio.jintegra.Messages.hresultMessage80090013);
		errorMessages.put (new Long (2148073492L), com.lantelio.jintegra.Messages.hresultMessage80090014);
		errorMessages.put (new Long (2148073493L), com.lantelio.jintegra.Messages.hresultMessage80090015);
		errorMessages.put (new Long (2148073494L), com.lantelio.jintegra.Messages.hresultMessage80090016);
		errorMessages.put (new Long (2148073495L), com.lantelio.jintegra.Messages.hresultMessage80090017);
		errorMessages.put (new Long (2148073496L), com.lantelio.jintegra.Messages.hresultMessage80090018);
		errorMessages.put (new Long (2148073497L), com.lantelio.jintegra.Messages.hresultMessage80090019);
		errorMessages.put (new Long (2148073498L), com.lantelio.jintegra.Messages.hresultMessage8009001A);
		errorMessages.put (new Long (2148073499L), com.lantelio.jintegra.Messages.hresultMessage8009001B);
		errorMessages.put (new Long (2148073500L), com.lantelio.jintegra.Messages.hresultMessage8009001C);
		errorMessages.put (new Long (2148073501L), com.lantelio.jintegra.Messages.hresultMessage8009001D);
		errorMessages.put (new Long (2148073502L), com.lantelio.jintegra.Messages.hresultMessage8009001E);
		errorMessages.put (new Long (2148073503L), com.lantelio.jintegra.Messages.hresultMessage8009001F);
		errorMessages.put (new Long (2148073504L), com.lantelio.jintegra.Messages.hresultMessage80090020);
		errorMessages.put (new Long (2148073505L), com.lantelio.jintegra.Messages.hresultMessage80090021);
		// 2148204545 is 0x800B0001 (2147483648 + 720897); a second run at 0x800B0100 follows.
		errorMessages.put (new Long (2148204545L), com.lantelio.jintegra.Messages.hresultMessage800B0001);
		errorMessages.put (new Long (2148204546L), com.lantelio.jintegra.Messages.hresultMessage800B0002);
		errorMessages.put (new Long (2148204547L), com.lantelio.jintegra.Messages.hresultMessage800B0003);
		errorMessages.put (new Long (2148204548L), com.lantelio.jintegra.Messages.hresultMessage800B0004);
		errorMessages.put (new Long (2148204549L), com.lantelio.jintegra.Messages.hresultMessage800B0005);
		errorMessages.put (new Long (2148204550L), com.lantelio.jintegra.Messages.hresultMessage800B0006);
		errorMessages.put (new Long (2148204551L), com.lantelio.jintegra.Messages.hresultMessage800B0007);
		errorMessages.put (new Long (2148204552L), com.lantelio.jintegra.Messages.hresultMessage800B0008);
		errorMessages.put (new Long (2148204553L), com.lantelio.jintegra.Messages.hresultMessage800B0009);
		errorMessages.put (new Long (2148204554L), com.lantelio.jintegra.Messages.hresultMessage800B000A);
		errorMessages.put (new Long (2148204555L), com.lantelio.jintegra.Messages.hresultMessage800B000B);
		errorMessages.put (new Long (2148204800L), com.lantelio.jintegra.Messages.hresultMessage800B0100);
		errorMessages.put (new Long (2148204801L), com.lantelio.jintegra.Messages.hresultMessage800B0101);
		errorMessages.put (new Long (2148204802L), com.lantelio.jintegra.Messages.hresultMessage800B0102);
		errorMessages.put (new Long (2148204803L), com.lantelio.jintegra.Messages.hresultMessage800B0103);
		errorMessages.put (new Long (2148204804L), com.lantelio.jintegra.Messages.hresultMessage800B0104);
		errorMessages.put (new Long (2148204805L), com.lantelio.jintegra.Messages.hresultMessage800B0105);
		errorMessages.put (new Long (2148204806L), com.lantelio.jintegra.Messages.hresultMessage800B0106);
		errorMessages.put (new Long (2148204807L), com.lantelio.jintegra.Messages.hresultMessage800B0107);
		errorMessages.put (new Long (2148204808L), com.lantelio.jintegra.Messages.hresultMessage800B0108);
		errorMessages.put (new Long (2148204809L), com.lantelio.jintegra.Messages.hresultMessage800B0109);
		errorMessages.put (new Long (2148204810L), com.lantelio.jintegra.Messages.hresultMessage800B010A);
		// These descriptions come from decode instead of Messages and are computed once during
		// class initialization; decode is a static method, so calling it from the static block
		// before the block finishes is allowed.
		errorMessages.put (new Long (2147803138L), decode(""));
		errorMessages.put (new Long (2147803139L), decode(""));
		errorMessages.put (new Long (2147803140L), decode(""));
		errorMessages.put (new Long (2147803141L), decode(""));
		errorMessages.put (new Long (2147803143L), decode(""));
		errorMessages.put (new Long (2147803148L), decode(""));
		errorMessages.put (new Long (2147803149L), decode(""));
		errorMessages.put (new Long (2147803150L), decode(""));
		errorMessages.put (new Long (2147803151L), decode(""));
		// Final entry; after this block the table holds every mapping the lookup constructors can
		// find.
		errorMessages.put (new Long (2147803168L), decode(""));
	}

	/**
	 * Transforms a string character by character with XOR against a key chosen by position,
	 * cycling through 76, 98, 79, 33 and 19. The result has the same length as the input, and
	 * because XOR is its own inverse, applying decode twice returns the original text.
	 */
	private static String decode(String s)
	{
		// toCharArray returns a new array, so changing it below leaves the argument untouched.
		char[] a = s.toCharArray();
		int ln = a.length;
		for (int i = 0; i < ln; i++) {
			// The index modulo 5 picks the key: index 7 gives 7 % 5 = 2 and uses 79, index 4 falls
			// to the default case and uses 19, and index 5 starts the cycle again with 76.
			switch (i % 5) {
				// The cast is needed because ^ on a char and an int produces an int; every key is
				// below 128, so only the low 7 bits of each character can change.
				case 0:	a[i] = (char) (a[i]^76);break;
				case 1:	a[i] = (char) (a[i]^98);break;
				case 2:	a[i] = (char) (a[i]^79);break;
				case 3:	a[i] = (char) (a[i]^33);break;
				default: a[i] = (char) (a[i]^19);
			}
		}
		// Builds the returned string from the modified copy, leaving the input string as it was.
		return new String(a) ;
	}
}
