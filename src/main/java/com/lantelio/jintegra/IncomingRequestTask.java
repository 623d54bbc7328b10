/*
 * Carries one incoming ORPC request from a server connection to its target and sends the reply
 * back. dispatchOnThread picks a context object and hands the task to the shared executor, which
 * later calls execute. process then routes the call either to the exporter's own IRemUnknown
 * methods or to the exported object found by IPID. The reply body is buffered, then copied behind
 * a freshly written ORPCTHAT into a new stream and sent with the call id, flags and any sequence
 * number from the auth trailer. Faults go back to the caller, while I/O errors are only logged.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

final class IncomingRequestTask
  implements Executable
{
  private ObjectExporter dispatch;
  private NDRInputStream input;
  private NDROutputStream output;
  private int opnum;
  private long callId;
  private int flags;
  private Uuid ipid;
  /**
   * Any nonzero value means the request ends with an auth trailer, from which process reads the
   * sequence number for the reply.
   */
  private int hasAuthTrailer;
  private Uuid objectUuid;
  private ServerConnection responder;
  /**
   * Package-private so dispatchOnThread can pass it to the executor along with the task.
   */
  CallerCredentials credentials;
  /**
   * Read once when the class loads. When true, dispatchOnThread uses the target object's thread
   * context instead of the object UUID.
   */
  private static boolean useThreadContext = SystemSettings.isThreadContextEnabled();

  IncomingRequestTask(ObjectExporter dispatch, ServerConnection responder, NDRInputStream input, NDROutputStream output, int opnum, long callId, int flags, Uuid ipid, Uuid objectUuid, int hasAuthTrailer, CallerCredentials credentials)
  {
    this.responder = responder;
    this.dispatch = dispatch;

    this.input = input;
    this.output = output;
    this.opnum = opnum;
    this.callId = callId;
    this.flags = flags;
    this.ipid = ipid;
    this.objectUuid = objectUuid;
    this.hasAuthTrailer = hasAuthTrailer;
    this.credentials = credentials;
  }

  public void execute()
  {
    process();
  }

  private void process()
  {
    try
    {
      // Replies are encoded little-endian, and the same setting is applied again to the
      // replacement stream below.
      this.output.setLittleEndian(true);
      AutomationException response = null;
      if (this.ipid == null) {
        Log.log(Log.LEVEL_ERROR, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID); throw new RpcFaultException(2147549459L);
      }

      // Paired with CallContext.exit in the finally block.
      CallContext.enter(this.objectUuid);

      // Requests aimed at the exporter's own IPID accept only opnums 3, 4 and 5, and any other
      // opnum becomes a fault; response stays null on this path.
      if (this.ipid.equals(ObjectExporter.getIpid())) {
        // IRemUnknown calls addressed to the exporter itself
        switch (this.opnum) {
        case 3:
          this.dispatch.remQueryInterface(this.input, this.output);
          break;
        case 4:
          this.dispatch.remAddRef(this.input, this.output);
          break;
        case 5:
          this.dispatch.remRelease(this.input, this.output);
          break;
        default:
          Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD, Integer.toString(this.opnum))); throw new RpcFaultException(1745L);
        }
      } else {
        // An IPID with no exported object is answered with a fault, after logging both the unknown
        // IPID and the exporter's own IPID.
        ExportedObject targetDispatch = ObjectExporter.lookup(this.ipid);
        if (targetDispatch == null) {
          Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, this.ipid, Integer.toString(this.opnum)));
          Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, ObjectExporter.getIpid()));
          throw new RpcFaultException(2147549459L);
        }

        response = targetDispatch.invoke(this.input, this.output, this.ipid, this.opnum);
      }

      long sequenceNumber = 0L;
      // The trailer is read after dispatch, so the target has already consumed the body. With no
      // trailer the sequence number sent is 0.
      if (this.hasAuthTrailer != 0) sequenceNumber = readAuthTrailer(this.input);
      // The ORPCTHAT must precede the body on the wire but is written only now, so the body is
      // captured here and copied in after it.
      byte[] encodedResponse = this.output.toByteArray();

      this.output = this.output.newStream();
      this.output.setLittleEndian(true);

      ServerConnection.writeOrpcThat(this.output, response);
      this.output.writeBytes(encodedResponse, 0, encodedResponse.length, null);

      this.responder.sendResponse(this.output, this.callId, this.flags, sequenceNumber);
    }
    catch (RpcFaultException e)
    {
      // The fault goes back with the same call id and flags as the request.
      this.responder.sendFault(e, this.callId, this.flags);
    }
    catch (IOException e) {
      // I/O failures are only logged; no reply or fault is sent.
      Log.log(Log.LEVEL_ERROR, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, e));
    }
    finally {
      CallContext.exit();
    }
  }

  /**
   * Reads the sequence number from the last 24 bytes of the remaining input. Everything before
   * them is skipped, then it reads a type byte, three ignored bytes, the sequence value and 16
   * more bytes. For example, with 100 bytes available, 76 are skipped. Fewer than 24 bytes throws
   * IOException, while a type other than 10 is only logged.
   */
  long readAuthTrailer(NDRInputStream buffer)
    throws IOException
  {
    buffer.beginStruct(decodeString(""));

    int trailerStart = buffer.available() - 8 - 16;
    if (trailerStart < 0) {
      Log.warning(Messages.NOT_ENOUGH_DATA_IN_PDU);
      throw new IOException(Messages.NOT_ENOUGH_DATA_IN_PDU);
    }

    // skip everything before the 24-byte auth trailer
    buffer.readBytes(new byte[trailerStart], decodeString(""));

    int authType = buffer.readUnsignedByte(decodeString(""), decodeString(""));
    if (authType != 10) {
      Log.warning(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authType));
    }

    buffer.readUnsignedByte(decodeString(""), decodeString(""));
    buffer.readUnsignedByte(decodeString(""), decodeString(""));
    buffer.readUnsignedByte(decodeString(""), decodeString(""));

    long sequenceNumber = buffer.readUnsignedLong(decodeString(""), decodeString(""));

    buffer.readBytes(new byte[16], decodeString(""));

    buffer.endStruct();

    return sequenceNumber;
  }

  /**
   * Uses the target's thread context when thread context is enabled and the IPID is exported, and
   * otherwise uses the object UUID. If executeOnce returns false, the call is rejected with a
   * fault. Any error while sending that fault is logged rather than thrown.
   */
  static void dispatchOnThread(IncomingRequestTask task)
  {
    Object contextObject = null;

    if (useThreadContext) {
      ObjectProxy targetDispatch = ObjectExporter.lookup(task.ipid);
      if (targetDispatch == null)
        contextObject = task.objectUuid;
      else
        contextObject = targetDispatch.getThreadContext();
    }
    else {
      contextObject = task.objectUuid;
    }

    boolean success = Dispatch.getExecutor().executeOnce(task, contextObject, task.credentials);

    if (!success)
      try {
        task.responder.sendFault(new RpcFaultException(2147549185L), task.callId, task.flags);
      }
      catch (Throwable t)
      {
        Log.warning(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, t));
      }
  }

  // XOR-decodes an obfuscated string literal
  private static String decodeString(String string) {
    char[] chars = string.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int v = i % 5;
      int m = v == 1 ? 54 : v == 2 ? 91 : v == 3 ? 127 : v == 0 ? 123 : 66;
      chars[i] = ((char)(c ^ m));
    }
    return new String(chars); }

  private IncomingRequestTask()
  {
  }
}
