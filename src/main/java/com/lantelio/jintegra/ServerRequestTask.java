/*
 * Carries one incoming ORPC request from dispatch, which queues it on the executor under a thread
 * context or causality key, to execute, which handles it. Requests to the session IPID go to
 * Housekeeping by opnum; any other IPID goes to the registered ProxyInstance. The reply is an
 * error header followed by the body that the handler wrote, sent in fragments together with a
 * process id taken from the auth trailer. HResultExceptions become error responses, IOExceptions
 * are only logged, and the causality id is cleared in every case.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

final class ServerRequestTask implements Executable {
	
	private Housekeeping objectExporter;
	private long callId;
	private ResponseSender responder;
	private RpcInputStream input;
	private RpcOutputStream output;
	private int opnum;
	private int requestId;
	private Uuid ipid;
	private Uuid causalityId;
	private int authLevel;
	CallerCredentials credentials;
	
	private static boolean useThreadContext;
	
	ServerRequestTask(Housekeeping _server, ResponseSender _responder, RpcInputStream _input, RpcOutputStream _output, int _opnum,
		long _callId, int _requestId, Uuid _ipid, Uuid _causalityId, int _authLevel, CallerCredentials _credentials) {
		super();
		responder = _responder;
		objectExporter = _server;
		input = _input;
		output = _output;
		opnum = _opnum;
		callId = _callId;
		requestId = _requestId;
		ipid = _ipid;
		causalityId = _causalityId;
		authLevel = _authLevel;
		credentials = _credentials;
	}
	
	public void execute() {
		handle();
	}
	
	private void handle() {
		try {
			// Set little endian for the output stream
			output.setLittleEndian(true);

			AutomationException exception = null;
			if (ipid == null) {
				Log.log(Log.LEVEL_ERROR, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
				// Requests without an IPID are answered with an error response through the
				// HResultException catch.
				throw new HResultException(2147549459L);
			}

			// Set before routing so that handler code runs under the caller's causality id;
			// cleared in finally.
			CausalityTracker.setUuid(causalityId);
			
			Log.log(Log.LEVEL_DEBUG, decodeString("")+ipid+
				(decodeString("")+opnum));
			
			// The session IPID selects the Housekeeping calls: opnum 3, 4 and 5. Any other opnum
			// is refused with an error.
			if (ipid.equals(Housekeeping.getSessionId())) {
				switch (opnum) {
					case 3 :
						objectExporter.handleCallRequest(input, output);
						break;
					case 4 :
						objectExporter.handleAddRefs(input, output);
						break;
						case 5 :
						objectExporter.handleReleases(input, output);
						break;
					default :
						Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD, Integer.toString(opnum)));
						throw new HResultException(1745L);
				}
			}
			else {
				// The callee object should have registered itself 
				ProxyInstance callee = Housekeeping.getByUuid(ipid);
				if (callee == null) {
					Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, ipid, Integer.toString(opnum)));
					Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, Housekeeping.getSessionId()));
					throw new HResultException(2147549459L);						
				} else {
					// A returned exception is not thrown; it is written into the response header
					// below.
					exception = callee.invokeOnIpid(input, output, ipid, opnum);
				}
			}
			
			long processId = 0;
			// The trailer is present only for authenticated calls; otherwise the process id stays
			// 0.
			if (authLevel != 0) {
				processId = readAuthTrailer(input);
			}
			
			// The handler's body is captured before the envelope is built, so that the header is
			// written ahead of it.
			byte[] buffer = output.toByteArray();
			
			// Write the error header and the body into a child stream, then send it in fragments
			RpcOutputStream responseEnvelope = output.newChildStream();
			responseEnvelope.setLittleEndian(true);
			ResponseSender.writeErrorResponse(responseEnvelope, exception);
			responseEnvelope.writeBytes(buffer, 0, buffer.length, null);
			
			responder.sendFragments(responseEnvelope, callId, requestId, processId);
		} catch (HResultException hre) {
			responder.sendResponse(hre, callId, requestId);
		} catch (IOException ioe) {
			Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, ioe));
		} finally {
			CausalityTracker.clearUuid();
		}
	}
	
	long readAuthTrailer(RpcInputStream jis) throws IOException {
		jis.align(decodeString(""));
		// The fields read after the auth data total 24 bytes (1+3+4+16). For example, 40 available
		// bytes means 16 are skipped as auth data. If fewer than 24 are available, nothing is read
		// and 0 is returned.
		int authLen = jis.available() - (8 + 4 + 4 + 8);
		if (authLen >= 0) {
			jis.readFully(new byte[authLen], decodeString(""));
			int authType = jis.readUnsignedByte(decodeString(""), decodeString(""));
			// A type other than 10 is logged only, and parsing continues.
			if (authType != 10) {
				Log.logError(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authType));
			}
			jis.readUnsignedByte(decodeString(""), decodeString(""));
			jis.readUnsignedByte(decodeString(""), decodeString(""));
			jis.readUnsignedByte(decodeString(""), decodeString(""));
			long processId =  jis.readUnsignedInt(decodeString(""), decodeString(""));
			jis.readFully(new byte[16], decodeString(""));
			jis.finish();
			return processId;
		}
		return 0;
	}
	
	/**
	 * Queues the task keyed by the target's thread context if that option is on and the IPID is
	 * registered, and by the causality id otherwise. If the executor refuses the task, an error
	 * response is sent, and any failure while sending it is logged.
	 */
	static void dispatch(ServerRequestTask requestTask) {
		Object obj = null;
		if (useThreadContext) {
			ProxyInstance instance = Housekeeping.getByUuid(requestTask.ipid);
			if (instance == null) {
				obj = requestTask.causalityId;
			} else {
				obj = instance.getThreadContext();
			}
		} else {
			obj = requestTask.causalityId;
		}
		Log.logDebug(decodeString("")+obj);
		if (!Dispatch.getExecutor().executeOnce(requestTask, obj, requestTask.credentials)) {
			try {
				requestTask.responder.sendResponse(new HResultException(2147549185L),
					requestTask.callId, requestTask.requestId);
			} catch (Throwable t) {
				Log.logError(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, t));
			}
		}
	}

	
	private ServerRequestTask() {
		super();
	}
	
	private static String decodeString(String s) {
		char[] sc = s.toCharArray();
		int sl = sc.length;
		
		char[] keys = new char[] {
			0x2f, 0x38, 0x48, 0x18, 0x3e,		
		};
		for (int i = 0; i < sl; i++) {
			sc[i] = (char) (sc[i] ^ keys[i % 5]);
		}
		return new String(sc);
	}
	
	static {
		// Read once at class load.
		useThreadContext = RuntimeConfig.isUseThreadContext();
	}
}
