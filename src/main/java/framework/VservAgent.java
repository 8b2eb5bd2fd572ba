/*
 * Sends start and end tracking requests over HTTP and keeps an identifier (record 1) and the last
 * session length (record 2) in a record store. showAtStart and showAtEnd build the URL in
 * sendTrack, which also starts a background thread. run checks the flags every 80 ms, sends the
 * pending URL while following redirects, stores any identifier the server returns, and then
 * rewrites the session length every 30 s. Statics carry the start time, identifier, store name and
 * the once-only end flag across instances.
 */
package framework;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class VservAgent implements Runnable{
	
	private long lastLoopTime ;
	private long loopNow;
	private long loopElapsed ;	
	/**
	 * Set by a start request to propId, "_" and the app name; every store operation opens whatever
	 * name it holds at that moment.
	 */
	private static String recordName = "";
	/**
	 * 0 means no start has been tracked in this run; only the first showAtStart sends a request,
	 * and later calls only reset the session clock.
	 */
	private static long lastStartTime = 0;
	private static String analyticId = "0";
	private boolean trackPending = false;
	private boolean running = false;
	private long lastSendTime ;
	private static boolean sendPending = false;
	private long sessionTime = 0;
	private Thread thread;	
	private Hashtable handlers = new Hashtable() ;
	private String trackUrl ="";
	/**
	 * Once showAtEnd has run this stays true: later constructors leave midlet null and running
	 * false, and later showAtEnd calls return at once.
	 */
	public  static boolean isInstanceAlreadyRunning= false;
	private String event = "";
	private RecordStore rs = null;
	public MIDlet midlet;
	public VservAgent(MIDlet midl){
		try{
			if(!isInstanceAlreadyRunning){
				midlet = midl;		
				if(midlet.getAppProperty("propId")!=null){
					handlers.put("propId",midlet.getAppProperty("propId").toString());
				}
				running = true;
			}else{
				return;
			}
		}catch(Exception e){
			
		}
	}
	public void showAtStart(){
		if(lastStartTime == 0){
			lastStartTime = System.currentTimeMillis();
			event ="start";
			try{
				sendTrack();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			lastStartTime = System.currentTimeMillis();
		}
	}
	public void showAtEnd(){
		if(isInstanceAlreadyRunning){
			return;
		}
		event = "end";
		// sendPending is static, so clearing it stops the 30 s saves in any agent's loop before
		// the final duration is written.
		sendPending = false;
		saveSession();
		isInstanceAlreadyRunning = true;
		try{
		sendTrack();
		}catch(Exception e){
			
		}

	}
	private void saveSession(){
		// Session length in milliseconds since the last showAtStart, stored as decimal text.
		sessionTime = System.currentTimeMillis()- lastStartTime;
		
		try{
			openStore();
			updateRecord(sessionTime +"", 2);
			closeStore();
		}catch(Exception e){ }
	}

	private void openStore(){
		try {								

			// Creates the store if it does not exist; on failure rs keeps its earlier value.
			rs = RecordStore.openRecordStore(recordName,true);
		} catch(Exception e) {}
	}
	private void closeStore(){
		try {
			rs.closeRecordStore();
		} catch (Exception e) {}
	}
	public void writeRecord(String str) {
		byte[] rec = str.getBytes();
		try {
			rs.addRecord(rec, 0, rec.length);
		} catch(Exception e) {}
	}
	public void updateRecord(String str , int id) {
		byte[] rec = str.getBytes();
		try {
			// Overwrites an existing record id; any error, including a missing record, is ignored.
			rs.setRecord(id, rec, 0, rec.length);	      	     	
		} catch(Exception e) {}
	}	
	public String getRecordFormRMS(int id){
		String record = "";
		try{

			// Starts with a 5-byte buffer and enlarges it for longer records; the loop runs only
			// once, for id. Any error returns "".
			byte[] recData = new byte[5];
			int len;
			for (int i = id; i < id+1; i++) {
				if (rs.getRecordSize(i) > recData.length)
					recData = new byte[rs.getRecordSize(i)];			
				len = rs.getRecord(i, recData, 0);
				record = new String(recData, 0, len);	
			}
		}catch(Exception e){					


		}
		return record;

	}

	private void sendTrack(){
		// Each instance creates its sending thread on its first sendTrack.
		if(thread == null){
			thread = new Thread(this);
			thread.start();
		}
		String url = "http://www.vserv.mobi/market/analytic/track.php?propId="+ handlers.get("propId");

		if(event.equals("start")){

			// A start URL carries "platform Profile/profiles Configuration/config" as ua, then
			// locale, SMS centre, app name, vendor and the agent version, each only when present.
			String t = "";
			String locale = "";
			String platform = "";
			String smsc = "";
			if(System.getProperty("microedition.profiles")!=null){
				t = System.getProperty("microedition.profiles");
			}
			if(System.getProperty("microedition.platform")!=null){
				platform = System.getProperty("microedition.platform");
			}
			String pfl = "";
			pfl = platform+" Profile/"+t;
			pfl+=" Configuration/";
			String config = "";
			if(System.getProperty("microedition.configuration")!=null){
				config = System.getProperty("microedition.configuration");
			}
			pfl+=config;
			t = pfl;

			url+="&ua="+urlEncode(t);

			if(System.getProperty("microedition.locale")!=null){
				locale=System.getProperty("microedition.locale");
				url+="&lc="+urlEncode(locale);
			}
			if(System.getProperty("wireless.messaging.sms.smsc")!=null){
				smsc=System.getProperty("wireless.messaging.sms.smsc");
				url+="&smsc="+urlEncode(smsc);
			}

			// analyticsName takes priority over MIDlet-Name, both for the mn parameter and for the
			// store name.
			if(midlet.getAppProperty("analyticsName")!=null){
				url+="&mn="+urlEncode(midlet.getAppProperty("analyticsName"));
				recordName =  handlers.get("propId").toString() +"_"+midlet.getAppProperty("analyticsName");
			}else{
				if(midlet.getAppProperty("MIDlet-Name")!=null){
					url+="&mn="+urlEncode(midlet.getAppProperty("MIDlet-Name"));
					recordName =  handlers.get("propId").toString() +"_"+midlet.getAppProperty("MIDlet-Name");
				}
			}
			if(midlet.getAppProperty("MIDlet-Vendor")!=null){
				url+="&mv="+urlEncode(midlet.getAppProperty("MIDlet-Vendor"));
			}
			String vrs = "0.0.8";
			url+="&vr="+urlEncode(vrs);

		}
		if(event.equals("end")){
			
			{
				// parseInt throws on a non-numeric identifier; sendTrack does not catch it on this
				// path, and showAtEnd swallows it. Only a positive identifier is sent.
				if (Integer.parseInt(analyticId)>0){
					url+= "&uId="+ urlEncode(analyticId);}
				else {
					url += "&uId="; }   
			} 
			url += "&st="+urlEncode(sessionTime +"");	
		}
		trackUrl = url;
		if(event.equals("start")){ 
			try{
				openStore();
				
				// A store that has never held a record (next id 1) gets the identifier and the
				// session time added as records 1 and 2, which fixes those ids for every later
				// read and update.
				if(rs.getNumRecords()==0 && rs.getNextRecordID()==1){
					
					writeRecord(analyticId);
					writeRecord(sessionTime+"");				
				    trackUrl += "&uId="; 
				} else {
					// An existing store supplies the identifier and the previous session length
					// for the URL, and the identifier is cached in analyticId.
					String tempId = getRecordFormRMS(1);	
					String session ;   
						if(Integer.parseInt(tempId)>0){
							trackUrl+= "&uId="+urlEncode(tempId);}
						else {
							trackUrl += "&uId="; }   
					session = getRecordFormRMS(2);
					trackUrl += "&st="+urlEncode(session);
					analyticId = tempId;
				}
				closeStore();
			}catch(Exception e){ }
		}
		// Set even if the store steps above failed, so the URL built so far is still sent.
		trackPending = true;
	}
	private static String urlEncode(String rawValue){
		// Percent-encodes only : / space - < >, so "a b/c" becomes "a%20b%2Fc"; other characters,
		// & and ? included, pass through unchanged, and null gives null.
		if (rawValue==null)
			return null;
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < rawValue.length(); i++){
			char ch = rawValue.charAt(i);
			switch(ch){
			case ':':			encoded.append("%3A");		break;
			case '/':			encoded.append("%2F");		break;
			case ' ':			encoded.append("%20");		break;
			case '-':			encoded.append("%2D");		break;
			case '<':			encoded.append("%3C");		break;
			case '>':			encoded.append("%3E");		break;

			default:			encoded.append(ch);			break;
			}
		}
		return encoded.toString();
	}

	public void run() {
		try {
			// Run until running flag is reset


			while (running) {
				if(sendPending){
					// Once a request has been sent, the session length is saved again every 30 s.
					if(System.currentTimeMillis()-lastSendTime >= 30000){
						saveSession();					
						lastSendTime = System.currentTimeMillis();
					}

				}
				
				// Track time between loops
				
				lastLoopTime = System.currentTimeMillis();
				// Send the pending track request
				if (trackPending) {				
					String message = trackUrl;
					HttpConnection con = null;
					try {
						int responseCode;
						while (true) {
							con = (HttpConnection) Connector.open(message,Connector.READ_WRITE);
							responseCode = con.getResponseCode();
							// 301, 302 and 307 reopen the request at the Location header; any
							// other code ends the loop.
							if (responseCode == HttpConnection.HTTP_TEMP_REDIRECT
									|| responseCode == HttpConnection.HTTP_MOVED_TEMP
									|| responseCode == HttpConnection.HTTP_MOVED_PERM) {
								message = con.getHeaderField("location");
								con.close();
							} else {
								// Only a 200 answer to a start request that carries the identifier
								// header updates analyticId and record 1.
								if (responseCode == HttpConnection.HTTP_OK
										&& con.getHeaderField("X-VSER-ANALYTIC-ID")!=null
										&& event.equals("start")) {
									
									analyticId = con.getHeaderField("X-VSER-ANALYTIC-ID");
									{

										openStore();
										updateRecord(analyticId, 1);								
										closeStore();	

									}
								
								}
								break;
							}
						}
					} catch (Exception e) {
					} finally {
						try {
							if (con != null){
								con.close();}
							System.gc();
						} catch (Exception e) {
						}
					}
					// After every attempt, successful or not, the URL is cleared from pending so
					// it is sent only once, and the periodic saves are switched on.
					lastSendTime = System.currentTimeMillis();
					sendPending = true;
					trackPending = false;

				}
				loopNow = System.currentTimeMillis();
				loopElapsed = loopNow-lastLoopTime;
				if (loopElapsed < 80) { // Keep 80ms between loops to reduce
										// CPU time
					Thread.sleep(80 - loopElapsed);
					
				} else { // If loop is taking longer, call yield
							// to allow other threads time slice
					Thread.yield();
				}
				
			
				

			}

		} catch (Exception e) {
		}
	}
}
