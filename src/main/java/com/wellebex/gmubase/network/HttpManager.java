/*
 * Sends HTTP requests through URLWrapper connections and hands back the response as a JSONObject,
 * a String or a decoded Bitmap. syncGet reads a GET body into a JSON object.
 * sendJsonRequestToService POSTs a JSON body and can also report the outcome to an Android
 * Handler. ImageGetFromHttp decodes an image stream through FlushedInputStream, whose skip keeps
 * going until the requested count is reached or the stream ends. The methods share no state: each
 * opens its own connection, catches failures itself and returns null or an empty string instead of
 * throwing.
 */
package com.wellebex.gmubase.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private static final String HTTP_HTTPS_REGEX = "(http|https)://.*?(?=(&nbsp;|\\s|\u3000|<br />|$|[<>]))";

    public static boolean isUrl(String url){
        return (url!=null)&&url.matches(HTTP_HTTPS_REGEX);
    }

    /**
     * Holder passed between request code and its receivers: an id, a user-info string and an
     * untyped payload, all null until set.
     */
    public static class MessageObj{
        private String mFuncID;
        private String mUserInfo;
        private Object mData;
        public MessageObj(){
        }

        public String getmFuncID() {
            return mFuncID;
        }

        public void setmFuncID(String mFuncID) {
            this.mFuncID = mFuncID;
        }

        public void setUserInfo(String sUserInfo){
        	mUserInfo = sUserInfo;
        }
        
        public String getUserInfo(){
        	return mUserInfo;
        }
        /**
         * src is never read; it only fixes T for the caller, and a payload of another type fails
         * with ClassCastException where the result is used, not here.
         */
        @SuppressWarnings("unchecked")
        public <T> T  getMessageData(T src){
        	return (T)mData;
        }
        
        public void setMessageData(Object obj){
        	this.mData = obj;
        }
    }
    private static final String LOG_TAG = "QIIHttpManager";
    /**
     * The declared type is Object, but the result is always a JSONObject or null: null for a
     * non-200 status, a body that is not a JSON object, or any exception.
     */
    public static Object syncGet(String surl){
        JSONObject buf = null;
        HttpURLConnection conn =null;
        try{
            URLWrapper url = new URLWrapper(surl);
            Map<String, String> reqProp = new HashMap<String, String>();
            reqProp.put("Charset", "UTF-8");
              conn = url.openConnection("GET", 5000, null, reqProp, null,true, null, null, null);
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                // The whole body is buffered in 1024-byte chunks before it is decoded as UTF-8, so
                // multi-byte characters split across chunks still decode correctly.
                BufferedInputStream bin = new BufferedInputStream((conn.getInputStream()));
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];
                int len = 0;
                while ((len = bin.read(tmp)) != -1){
                    bout.write(tmp, 0, len);
                    bout.flush();
                }
                bout.close();
                String ret = bout.toString("utf-8");
                // A body that is not a JSON object throws JSONException, which is caught without
                // logging, so the caller gets null as for any other failure.
                buf = new JSONObject(ret);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
        }catch (Exception e) {
			e.printStackTrace();
		}finally{
            if(conn != null){
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buf;
    }
    public static final String KEY_RETCODE = "retcode";
    public static final String RET_SUCCESS = "20000";
    public static final String RET_ERROR = "10000";
    /**
     * @param url
     * @param sReqcode
     * @param sUserInfo
     * @param json
     * @param handler
     * @return
     */
    public static String sendJsonRequestToService(String url,String sReqcode,String sUserInfo,JSONObject json,Handler handler){
    	// Stays empty unless a 200 response is read, so callers get "" for a non-200 status and
    	// for any exception.
    	String buf = "";
		try {
			URLWrapper urlWrapper = new URLWrapper(url);
			HttpURLConnection connection = urlWrapper.openConnection("POST", null, null, null, null, true, null, true, true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.connect();
			// The fields are written into the caller's JSONObject, so the object keeps reqcode and
			// userinfo after the call; both values are URL-encoded first.
			if(!TextUtils.isEmpty(sReqcode)){
				json.put("reqcode", URLEncoder.encode(sReqcode,"UTF-8"));
			}
			if(!TextUtils.isEmpty(sUserInfo)){
				json.put("userinfo",URLEncoder.encode(sUserInfo,"UTF-8"));
			}
			PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
			printWriter.write(new String(json.toString().getBytes(),"UTF-8"));
			printWriter.flush();
			printWriter.close();
			
			// A non-200 status sends no Handler message at all; only success and exceptions notify
			// the handler.
			if(connection.getResponseCode()==200){
				InputStream inputStream = connection.getInputStream();
				BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
				StringBuffer stBuffer = new StringBuffer();
				String liner = null;
				// readLine removes line breaks, so a multi-line response comes back joined into
				// one line.
				while((liner=buffer.readLine())!=null){
					stBuffer.append(liner);
				}
				buf = stBuffer.toString();
				if(handler != null){
					Message msg = new Message();
					msg.what = 1024;
					msg.obj = "HttpPost Sucess!";
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a null json reaching toString, ends here, and the handler
			// gets the exception message as msg.obj.
			if(handler != null){
				Message msg = new Message();
				msg.what = 2308;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		}
		return buf;
	}
    
    /**
     * Builds a string from the eleven millisecond values after the current time, choosing the
     * branch by time % 3; e.g. a time with time % 3 == 1 and time % 26 == 2 appends 'C' (65 + 2).
     */
    static String getBoundry() { 
    	StringBuffer _sb = new  StringBuffer(); 
    	for (int t = 1; t < 12; t++) { 
    		long time = System.currentTimeMillis() + t; 
    		if (time % 3 == 0) { 
    			_sb.append((char) time % 9); 
    		} else if (time % 3 == 1) { 
    			_sb.append((char) (65 + time % 26)); 
    		} else { 
    			_sb.append((char) (97 + time % 26)); 
    		} 
    	} 
    	return _sb.toString(); 
    }
    public static class ImageGetFromHttp {
    	/**
    	 * Load an image specified by the given URL, and decodes it into a Bitmap.
    	 * 
    	 * @param url
    	 *            The URL pointing to the image that will be downloaded and
    	 *            decoded into a Bitmap
    	 * @return The Bitmap that was downloaded and decoded from the specified URL,
    	 *         or null if it could not be downloaded
    	 */
    	 public static Bitmap downloadBitmap(String url) {
    		Bitmap bitmap = null;
    		URLWrapper urlWrapper = new URLWrapper(url);
			// This call is outside the try below, so any exception it throws reaches the caller
			// instead of being logged.
			HttpURLConnection connection = urlWrapper.openConnection(null, null, null, null, null, true, null, null, null);
    		InputStream inputStream = null;

    		try {
    			int statusCode = connection.getResponseCode();
    			// Any status other than 200 is logged and returns null without reading the body.
    			if (statusCode != HttpURLConnection.HTTP_OK) {
    				Log.w(LOG_TAG, "Error " + statusCode + " while retrieving bitmap from "
    						+ url);
    				return null;
    			}
    			inputStream = connection.getInputStream();
    			// The stream is decoded even if available() reports 0, and is closed afterwards.
    			if(inputStream != null){
    				try {
    					// Wrapping the stream means every skip made while decoding goes through
    					// the looping skip below.
    					final FilterInputStream fit = new FlushedInputStream(inputStream);
    					bitmap = BitmapFactory.decodeStream(fit);
    				} finally {
    					if (inputStream != null) {
    						inputStream.close();
    					}
    				}
    			}
    		} catch (IOException e) {
    			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
    		} catch (IllegalStateException e) {
    			Log.w(LOG_TAG, "Incorrect URL: " + url);
    		} catch (Exception e) {
    			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
    		}
    		return bitmap;
    	}

    	/**
    	 * Stream whose skip does not stop early while data remains: when the wrapped stream skips
    	 * 0 bytes, it reads one byte to move forward, and stops only at end of stream.
    	 */
    	static class FlushedInputStream extends FilterInputStream {
    		public FlushedInputStream(InputStream inputStream) {
    			super(inputStream);
    		}

    		@Override
    		public long skip(long n) throws IOException {
    			long totalBytesSkipped = 0L;
    			// Example for n = 10: in.skip gives 4, then 0, so one byte is read (total 5), then
    			// in.skip gives 5 and the loop ends at 10; if read returns -1 first, fewer than n
    			// is returned.
    			while (totalBytesSkipped < n) {
    				long bytesSkipped = in.skip(n - totalBytesSkipped);
    				if (bytesSkipped == 0L) {
    					int bytes = read();
    					if (bytes < 0) {
    						break; 
    					} else {
    						bytesSkipped = 1; // we read one byte
    					}
    				}
    				totalBytesSkipped += bytesSkipped;
    			}
    			return totalBytesSkipped;
    		}
    	}
    }
    public enum RequestType {
    	Common,
    	Trade,
    	FundFlow
    }
}
