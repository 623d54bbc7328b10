/*
 * Serves one incoming RPC connection. newPDU reads each framed PDU, takes its length from the
 * header and dispatches by packet kind to bind, alter-context, auth3 or request handling; binds
 * and alter-contexts are answered directly on the output stream. Request PDUs split over several
 * fragments are reassembled per call ID in the fragments table. processRequest then decodes the
 * opnum and UUIDs and hands the body to the apartment registry or instance. A bind must be handled
 * first, because it sets currentRequest and the fragment limit that auth, request and
 * sendFragments rely on. Replies leave through the synchronized sendResponse and sendFragments,
 * which share one output stream.
 */
package com.lantelio.jintegra;

class PduConnection implements com.lantelio.spi.PDUFeedable, D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
	private java.io.OutputStream output;
	private String[] endpoints;
	private int port;
	private java.net.InetAddress address;
	private int localPort;
	/**
	 * Call ID for the next bind acknowledgement; sendBindAck post-increments it, so the first ack
	 * uses 1.
	 */
	private int nextCallId=1;
	private java.io.PrintStream traceStream;
	private String name=decodeString("");
	/**
	 * Cleared by the first request without an object UUID, so connection listeners hear of the new
	 * connection only once.
	 */
	private boolean notifyPending=true;
	/**
	 * Largest fragment the peer will receive, taken from its bind; sendFragments subtracts the
	 * 24-byte header from it.
	 */
	private int fragmentLimit;
	private com.lantelio.spi.CallerCredentials callerCredentials;
	private Uuid activityUuid;
	private RpcAuthRequest currentRequest;
	/**
	 * Static, so one listener list is shared by every connection in the process.
	 */
	private static java.util.Vector connectionListeners=new java.util.Vector(); // of ConnectionListener
	/**
	 * Partial request bodies keyed by Long call ID, holding the bytes collected until the closing
	 * fragment arrives.
	 */
	private java.util.Hashtable fragments=new java.util.Hashtable();
	private int pduCount;

	PduConnection(java.io.OutputStream output,String[] endpoints,int port,java.net.InetAddress address, int localPort)
	{
		this.endpoints=endpoints;
		this.port=port;
		this.output=output;
		this.address=address;
		this.localPort=localPort;
	}

	private final void processBind(NdrReader rdr)
			throws java.io.IOException
	{
		RpcBind request=new RpcBind(rdr);

		// Recorded before the ack is sent, so later sendFragments calls size their output against
		// the peer's limit.
		fragmentLimit=request.getMaxRecvFrag();

		sendBindAck(request);

		activityUuid=request.getTransferSyntax();
	}

	private final RpcAuthRequest sendBindAck(RpcBind request)
			throws java.io.IOException
	{
		NdrWriter wtr=new NdrWriter(true,traceStream);
		// Replaces currentRequest, so processAuth uses the authenticator from the latest bind; the
		// port is sent as its decimal string.
		currentRequest=new RpcAuthRequest(request,nextCallId++,port+"");
		currentRequest.write(wtr);
		byte[] arr=wtr.toByteArray();
		// Length fields are known only once the PDU is serialized, so they are patched into the
		// finished bytes, together with the request's auth length, before writing.
		RpcCommonHeader.writeLengths(arr,arr.length,currentRequest.getLength(),true);
		//Replace the buffer in the stream with the corrected one
		wtr.writeBuffer(arr);
		output.write(arr);

		return currentRequest;
	}

	private final void processAlterContext(NdrReader rdr)
			throws java.io.IOException
	{
		RpcCommonHeader hdr=new RpcCommonHeader(rdr);
		RpcAlterContext req=new RpcAlterContext(rdr,hdr);

		activityUuid=req.getTransferSyntax();

		RpcAuth3Request rpcAuth3Request=new RpcAuth3Request(req,req.getAssocGroup(),port+"");
		NdrWriter wtr=new NdrWriter(true,traceStream);
		rpcAuth3Request.write(wtr);
		byte[] arr=wtr.toByteArray();
		// Unlike the bind ack, this reply's auth length is patched as 0.
		RpcCommonHeader.writeLengths(arr,arr.length,0,true);
		//Replace the buffer in the stream with the corrected one
		wtr.writeBuffer(arr);
		output.write(arr);
	}

	static void printConnectionCount(java.io.PrintStream stream)
	{
		// Prints the size of the shared listener list after a prefix string.
		stream.println(decodeString("")+connectionListeners.size());
	}

	static void addConnectionListener(ConnectionListener listener)
	{
		connectionListeners.addElement(listener);
	}

	static void removeConnectionListener(ConnectionListener listener)
	{
		connectionListeners.removeElement(listener);
	}

	/**
	 * For a new connection, each listener gets the peer address plus the caller's domain, user and
	 * authenticated flag, or null, null and false if no auth3 PDU has set credentials. The first
	 * listener returning false aborts with an IOException, and later listeners are not asked.
	 * Otherwise each listener is told that the address closed.
	 */
	private final void notifyConnectionListeners(boolean newConnection) throws java.io.IOException
	{
		for(java.util.Enumeration e=connectionListeners.elements();e.hasMoreElements();)
		{
			ConnectionListener listener=(ConnectionListener)e.nextElement();
			if(newConnection)
			{
				String domain=(callerCredentials==null)?null:callerCredentials.getCallerDomain();
					
				String user=(callerCredentials==null)?null:callerCredentials.getCallerUser();

				boolean auth=(callerCredentials==null)?false:callerCredentials.isCallerAuthenticated();
					
				if(!listener.newConnection(address,domain,user,auth))
					throw new java.io.IOException(Messages.CONNECTION_LISTENER_REJECTED_CONNECTION);
			}
			else
				listener.connectionClosed(address);
		}
	}

	private final void processAuth(NdrReader rdr) throws java.io.IOException
	{
		RpcCommonHeader hdr=new RpcCommonHeader(rdr);
		SessionPdu pdu=new SessionPdu(rdr,hdr);
		// Authentication needs both the authenticator from the bind ack and a signature in the
		// PDU; otherwise the credentials are stored as unauthenticated. currentRequest must
		// already have been set by a bind.
		if(currentRequest.authenticator!=null && pdu.signature!=null)
		{
			boolean authenticated=currentRequest.authenticator.authenticate(pdu.senderName,pdu.receiverName,pdu.signature,pdu.data);
			Log.log(Log.LEVEL_DEBUG,decodeString("")+pdu.senderName+
				""+pdu.receiverName+decodeString(""));
			
			callerCredentials=new CallerCredentialsImpl(pdu.senderName,pdu.receiverName,authenticated);
		}
		else
		{
			Log.log(Log.LEVEL_DEBUG,decodeString("")+pdu.senderName+
				""+pdu.receiverName+decodeString(""));
			
			callerCredentials=new CallerCredentialsImpl(pdu.senderName,pdu.receiverName,false);
		}
	}

	private final void processRequest(NdrReader rdr) throws java.io.IOException
	{
		RpcCommonHeader hdr=new RpcCommonHeader(rdr);
		// This first field is read only to move the reader past it.
		rdr.readUnsignedInt(decodeString(""),decodeString(""));
		int context=rdr.readUnsignedShort(decodeString(""),decodeString(""));
		int opnum=rdr.readUnsignedShort(decodeString(""),decodeString(""));
		Uuid objectUUID=null;
		Uuid activityUUID=null;
		// When hasAllFlags is set, the PDU carries an object UUID, after which the reader switches
		// byte order to read the activity block.
		if(hdr.hasAllFlags())
		{
			objectUUID=rdr.readUuid(decodeString(""),decodeString(""));
			rdr.setEndian(true);
			activityUUID=readActivityUuid(rdr);
		}
		rdr.setEndian(true);
			
		// Object-addressed calls go to the registry and return early, so listener notification
		// happens only on the path below.
		if(objectUUID!=null)
		{
			name=Messages.PRODUCT_NAME+decodeString("");
			ApartmentId.registry.dispatchRequest(this,rdr,opnum,hdr.getCallId(),context,objectUUID,activityUUID,hdr.getAuthLength(),callerCredentials,traceStream);
			return;
		}

		if(notifyPending)
		{
			name=Messages.PRODUCT_NAME+decodeString("");
			notifyPending=false;
			// May throw if a listener rejects the connection, in which case handleRequest is not
			// reached.
			notifyConnectionListeners(true);
		}
		ApartmentId.instance.handleRequest(this,rdr,opnum,hdr.getCallId(),context,objectUUID,activityUUID,hdr.getAuthLength(),traceStream);
	}

	private final Uuid readActivityUuid(NdrReader rdr)
			throws java.io.IOException
	{
		// Reads and discards a fixed run of fields, keeping only the activity UUID.
		rdr.readTag(decodeString(""));
		rdr.readTag(decodeString(""));
		rdr.readUnsignedShort(decodeString(""),decodeString(""));
		rdr.readUnsignedShort(decodeString(""),decodeString(""));
		rdr.endSection();
		rdr.readUnsignedInt(decodeString(""),decodeString(""));
		rdr.readUnsignedInt(decodeString(""),decodeString(""));

		Uuid activityUUID=rdr.readUuid(decodeString(""),decodeString(""));
		// A nonzero value here means an array follows: cnt entries, each with a byte count whose
		// payload is skipped, then alignment to 8.
		if(rdr.readUnsignedInt(decodeString(""),decodeString(""))!=0)
		{
			rdr.readTag(decodeString(""));
			long cnt=rdr.readUnsignedInt(decodeString(""),decodeString(""));
			rdr.readUnsignedInt(decodeString(""),decodeString(""));
			for(int i=0;i<cnt;i++)
			{
				rdr.readTag(decodeString(""));
				rdr.readUuid(decodeString(""),decodeString(""));
				long size=rdr.readUnsignedInt(decodeString(""),decodeString(""));
				rdr.readUuid(decodeString(""),decodeString(""));
				rdr.readUnsignedInt(decodeString(""),decodeString(""));
				skipBytes(rdr,size);
			}
			rdr.align(8);
			rdr.endSection();
		}
		rdr.endSection();
		return activityUUID;
	}

	private static void skipBytes(NdrReader rdr,long count)
			throws java.io.IOException
	{
		// The buffer is capped at 4096 bytes, and a negative count gives an empty buffer and no
		// reads; a count of 10000 reads 4096, 4096, then 1808 bytes.
		byte[] buf=new byte[(int)Math.min(Math.max(count,0),4096)];
		while(count>0)
		{
			int n=(int)Math.min(count,buf.length);
			rdr.readBytes(buf,0,n,decodeString(""));
			count-=n;
		}
	}

	public void connectionClosed()
	{
	}

	/**
	 * Reads the fixed-size header first to learn the full PDU length, then reads the remainder
	 * into one array, which each handler re-reads through its own NdrReader.
	 */
	public void newPDU(java.io.InputStream in) throws java.io.IOException
	{
		IRpcCommonHeader cmnCons=(IRpcCommonHeader)InternalInstanciator.getObj(this);
		pduCount++;
		NdrReader rdr=new NdrReader(true,in,traceStream);
		byte[] baHdr=new byte[cmnCons.getValue(21)]; // RpcCommonHeader
		rdr.readBytes(baHdr,0,baHdr.length,null);
		int len=RpcCommonHeader.readLength(baHdr,true);
		byte[] ba=new byte[len];
		// A declared length shorter than the header cannot describe a PDU, so after logging, the
		// header bytes are pushed back and the PDU is dropped.
		if(len<baHdr.length)
		{
			Object[] lst = new Object[] { name,Integer.toString(pduCount),Integer.toString(baHdr.length),Integer.toString(len) };
			Log.logError(Messages.translate(Messages.PDU_HEADER_LARGER_THAN_BODY,lst));
			rdr.pushBack(baHdr);
			return;
		}
		System.arraycopy(baHdr,0,ba,0,baHdr.length);
		rdr.readBytes(ba,baHdr.length,len-baHdr.length,null);
		byte packetKind=RpcCommonHeader.getPacketKind(ba);
		if(packetKind==cmnCons.getValue(3)/*(bind)*/)
		{
			rdr.pushBack(ba);
			processBind(new NdrReader(true,new java.io.ByteArrayInputStream(ba),traceStream));
		}
		else if(packetKind==cmnCons.getValue(6)/*(alterContext)*/)
				processAlterContext(new NdrReader(true,new java.io.ByteArrayInputStream(ba),traceStream));
		else if(packetKind==cmnCons.getValue(8)/*(auth3)*/)
				processAuth(new NdrReader(true,new java.io.ByteArrayInputStream(ba),traceStream));
		else if(packetKind==cmnCons.getValue(0)/*(request)*/)
		{
			// The first request ends the authentication phase, so the bind's authenticator is
			// released and cleared; a bind must have come earlier.
			if(currentRequest.authenticator!=null)
			{
				currentRequest.authenticator.release();
				currentRequest.authenticator=null;
			}
			Long callId=new Long(RpcCommonHeader.readCallId(ba,true));
			java.io.ByteArrayOutputStream existing=(java.io.ByteArrayOutputStream)fragments.get(callId);
			boolean first=false;
			// With no buffer for this call ID, a PDU without the stream flag opens a new
			// reassembly, while one with it is a complete request and is processed at once.
			if(existing==null)
			{
				if(!RpcCommonHeader.hasStreamFlag(ba))
				{
					first=true;
				}
				else
				{
					Log.log(Log.LEVEL_DEBUG,name+pduCount+decodeString("")+callId);
					rdr.pushBack(ba);
					processRequest(new NdrReader(true,new java.io.ByteArrayInputStream(ba),traceStream));
					return;
				}
			}
			NdrReader reader=rdr.createFromBytes(ba);
			RpcCommonHeader rpcCmnHdr=new RpcCommonHeader(reader);
			int authLen=rpcCmnHdr.getAuthLength();
			// A nonzero auth length also drops its 8-byte auth header from the end, so with an
			// auth length of 16 the last 24 bytes are excluded.
			if(authLen!=0)
				authLen+=8;
			// The body starts 24 bytes in, or 40 when the object UUID is present; a later 200-byte
			// fragment with auth length 16 contributes bytes 24 to 175.
			int hdrSize=24+(rpcCmnHdr.hasAllFlags()?16:0);
			if(first)
			{
				Log.log(Log.LEVEL_DEBUG,name+pduCount+decodeString("")+callId);
				reader.readUnsignedInt(decodeString(""),decodeString(""));
				java.io.ByteArrayOutputStream baOS=new java.io.ByteArrayOutputStream(ba.length);
				fragments.put(callId,baOS);
				// The opening fragment is kept with its header, so the reassembled buffer parses
				// as one request; only the auth trailer is cut.
				baOS.write(ba,0,ba.length-authLen);
			}
			else if(!RpcCommonHeader.hasStreamFlag(ba))
			{
				Log.log(Log.LEVEL_DEBUG,name+pduCount+decodeString("")+callId);
				existing.write(ba,hdrSize,ba.length-authLen-hdrSize);
			}
			else
			{
				Log.log(Log.LEVEL_DEBUG,name+pduCount+decodeString("")+callId);
				//Strip the header from the collected packet
				existing.write(ba,hdrSize,ba.length-authLen-hdrSize);
				// Removed before dispatch, so this call ID can start a fresh reassembly later.
				fragments.remove(callId);
				
				byte[] arr=existing.toByteArray();
				reader.pushBack(arr);
				
				processRequest(new NdrReader(true,new java.io.ByteArrayInputStream(arr),traceStream));
				return;
			}
			return;
		}
		else
		{
			rdr.pushBack(ba);
			Object[] lst = new Object[] { name,Integer.toString(pduCount),Integer.toString(packetKind) };
			Log.logError(Messages.translate(Messages.NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER,lst));
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_REQUEST_BUT_GOT,Integer.toString(packetKind)));
		}
	}

	/**
	 * Synchronized with sendFragments, so whole PDUs from different threads never interleave on
	 * the shared stream. Write failures are swallowed, and the caller gets no signal.
	 */
	final synchronized void sendResponse(HResultException result, long callId, int context)
	{
		IRpcCommonHeader cmnCons=(IRpcCommonHeader)InternalInstanciator.getObj(this);
		try
		{
			NdrWriter wtr=new NdrWriter(true,traceStream);
			result.write(wtr);
			byte[] ba=wtr.toByteArray();
			NdrWriter dstWtr=new NdrWriter(true,traceStream);
			// The response body is serialized first, so that this header can be placed ahead of it
			// in a second writer.
			new RpcCommonHeader(cmnCons.getValue(2),cmnCons.getValue(26),callId).write(dstWtr); // RpcResponse
			dstWtr.writeBytes(ba,0,ba.length,null);
			ba=dstWtr.toByteArray();
			RpcCommonHeader.writeLengths(ba,ba.length,0,true);
			//Replace the buffer in the stream with the corrected one
			dstWtr.writeBuffer(ba);
			output.write(ba);
			output.flush();
		}
		catch(java.io.IOException ignore)
		{
		}
	}

	static final void writeErrorResponse(NdrWriter wtr,AutomationException e)
			throws java.io.IOException
	{
		// With no exception, writes two zeros and finishes. With one, writes an object reference
		// whose size field is the marshalled error object's length minus 4, padded up to a
		// multiple of 8.
		wtr.writeTag(decodeString(""));
		wtr.writeLong(0,decodeString(""),decodeString(""));
		if(e==null)
		{
			wtr.writeLong(0,decodeString(""),decodeString(""));
			wtr.finish();
		}
		else
		{
			wtr.writeLong(wtr.nextCallIdValue(),decodeString(""),decodeString(""));

			// objref
			wtr.writeTag(decodeString(""));

			wtr.writeLong(1,decodeString(""),decodeString(""));

			wtr.writeLong(0,decodeString(""),decodeString(""));

			wtr.writeTag(decodeString(""));

			wtr.writeUuid(new Uuid(decodeString("")),decodeString(""));

			// Measure the marshalled error object to compute its padded size
			NdrWriter dstWtr=new NdrWriter(true,null);
			StdObjRef.writeErrorCustomObjRef(dstWtr,e);

			long size=dstWtr.toByteArray().length-4;
				
			// For a size of 45 the padding is 3, giving 48; for 40 the padding computes as 8 and
			// is reset to 0.
			int padding=8-(int)(size%8);
			if(padding==8)padding=0;
			size+=padding;
			wtr.writeLong(size,decodeString(""),decodeString(""));

			wtr.writeUuid(new Uuid(decodeString("")),decodeString(""));

			// Append the error object marshalled by a duplicate writer
			NdrWriter stubWtr=wtr.duplicate(true);
			StdObjRef.writeErrorCustomObjRef(stubWtr,e);
			byte[] stubBytes=stubWtr.toByteArray();
			wtr.writeBytes(stubBytes,0,stubBytes.length,null);
		}
	}

	final synchronized void sendFragments(NdrWriter wtr,long callId, int context, long cntxtId)
	{
		IRpcCommonHeader cmnCons=(IRpcCommonHeader)InternalInstanciator.getObj(this);
		// Each fragment carries at most fragmentLimit minus 24 bytes of data; with a limit of
		// 1024, 2500 bytes go out as 1000, 1000 and 500.
		int dataLength=fragmentLimit-24;
			
		try
		{
			byte[] data=wtr.toByteArray();
			int offset=0;
			while(true)
			{
				if(offset>=data.length)break;
				int length=data.length-offset;
				int flags=0;
				if(length>dataLength)
				{
					// Once the data needs more than one fragment, cntxtId stays 0 for the rest of
					// the loop, so the 16-byte trailer is added only when everything fits in one
					// fragment.
					cntxtId=0;
					length=dataLength;
				}
				// The first fragment gets one header flag and the fragment that ends the data gets
				// the other; a single fragment gets both.
				if(offset==0)flags|=cmnCons.getValue(24);
				if(length==data.length-offset)flags|=cmnCons.getValue(25);
				NdrWriter dstWtr=new NdrWriter(true,traceStream);
				RpcCommonHeader hdr=new RpcCommonHeader(cmnCons.getValue(1),flags,callId);
				hdr.write(dstWtr);
				// Each fragment states the total data length, not its own share.
				dstWtr.writeLong(data.length,decodeString(""),decodeString(""));
				dstWtr.writeAlignedShort(context,decodeString(""),decodeString(""));
				dstWtr.writeByteTagged(0,decodeString(""),decodeString(""));
				dstWtr.writeByteTagged(0,decodeString(""),decodeString(""));
				dstWtr.writeBytes(data,offset,length,null);
				if(cntxtId!=0)
				{
					dstWtr.writeTag(decodeString(""));
					int start=dstWtr.position();
					dstWtr.setAlign(true);
					// Pads to 16-byte alignment and records the padding count for the trailer.
					dstWtr.writePadding(16);
					int size=dstWtr.position()-start;

					dstWtr.writeByteTagged(10,decodeString(""),decodeString(""));

					dstWtr.writeByteTagged(2,decodeString(""),decodeString(""));

					dstWtr.writeByteTagged(size,decodeString(""),decodeString(""));

					dstWtr.writeByteTagged(0,decodeString(""),decodeString(""));

					dstWtr.writeLong(cntxtId,decodeString(""),decodeString(""));

					byte[] auth3Data=new byte[16];
					auth3Data[0]=1;
					dstWtr.writeBytes(auth3Data,0,auth3Data.length,decodeString(""));
					dstWtr.finish();
				}

				byte[] ba=dstWtr.toByteArray();
				// The 16 passed here matches the trailer's 16-byte block.
				RpcCommonHeader.writeLengths(ba,ba.length,(cntxtId!=0)?16:0,true);
				//Replace the buffer in the stream with the corrected one
				dstWtr.writeBuffer(ba);
				output.write(ba);
				output.flush();
				offset+=length;
			}
		}
		catch(java.io.IOException ignore){}
	}
/**
 * Returns a copy of the string with each character XORed against a key that repeats every five
 * positions.
 */
private static String decodeString(String obfuscated) {char[]chars=obfuscated.toCharArray();int len=chars.length;int mask1;for(int i=0;i<len;i++){switch(i%5){case 0:mask1=0x08;break;case 1:mask1=0x31;break;case 2:mask1=0x69;break;case 3:mask1=0x3d;break;default:mask1=0x6b;break;}chars[i]^=mask1;}return new String(chars);}
}
