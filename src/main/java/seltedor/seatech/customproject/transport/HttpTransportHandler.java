/*
 * Holds what one request needs: its URL, its form parameters, and the context and UI handler used
 * by the subclass's handle. Fixed parameter rows are sized at construction, optional extra rows
 * can be appended, and getParam merges both for the transport. Subclasses supply handle to process
 * a successful reply body.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class HttpTransportHandler {
	
	public static final String ROOT = "https://shop.example/ws";
	
	private String iUrl;
	private String iUserAgent;
	private Context iContext;
	private UiHandler iUiHandler;
	
	private String[][] iParam;
	
	private ArrayList<String[]> iAdditionalParams;
	
	/**
	 * Creates paramCount rows of key and value, both initially null. The transport skips rows that
	 * stay unset.
	 */
	protected HttpTransportHandler(String keyword, int paramCount) {	
		iParam = new String[paramCount][2];
		// The root is resolved once here, so changing the ws.root system property later does not
		// affect existing handlers.
		iUrl = getRootURL();

        Log.d("URL-ROOT", iUrl);

		if(keyword != null && keyword.length() > 0) {
			iUrl += "/" + keyword;
		}

        Log.d("URL", iUrl);
	}
	
	public static String getRootURL() {
		// The ws.root system property, when set, replaces ROOT as the base URL.
		return System.getProperty("ws.root", ROOT);
	}
	
	/**
	 * index must be below the row count given to the constructor, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	protected void setParam(int index, String key, String value) {
		iParam[index][0] = key;
		iParam[index][1] = value;
	}
	
	/**
	 * Only the value changes. If the row's key was never set, the transport still skips the row.
	 */
	public void setParam(int index, String value) {
		iParam[index][1] = value;
	}
	
	protected void addParam(String key, String value) {
		if(iAdditionalParams == null) {
			iAdditionalParams = new ArrayList<String[]>();
		}
		
		String[] param = new String[2];
		param[0] = key;
		param[1] = value;
		iAdditionalParams.add(param);
	}
	
	protected void clearAdditionalParam() {
		iAdditionalParams = null;
	}
	
	/**
	 * Fixed rows come first, then the extra rows in the order they were added. The row arrays are
	 * shared, not copied, and without extras the internal array itself is returned.
	 */
	public String[][] getParam() {
		String[][] params;
		
		if (iAdditionalParams != null) {
			
			params = new String[iParam.length + iAdditionalParams.size()][2];
			int index = 0;
			
			for(String[] param : iParam) {
				params[index++] = param;
			}
			
			for(String[] param : iAdditionalParams) {
				params[index++] = param;
			}
			
			
		} else {		
			params = iParam;
		}
		
		return params;
	}

	protected Context getContext() {
		return iContext;
	}

	public void setContext(Context iContext) {
		this.iContext = iContext;
	}

	public void setUiHandler(UiHandler iUiHandler) {
		this.iUiHandler = iUiHandler;
	}

	public UiHandler getUiHandler() {
		return iUiHandler;
	}
	
	/**
	 * iUserAgent is private and never assigned in this class, so this returns null.
	 */
	public String getUserAgent() {
		return iUserAgent;
	}
	
	public String getUrl() {
		return iUrl;
	}
	
	/**
	 * HttpTransport calls this on the UI thread only after a reply whose status is 1, and it
	 * ignores the returned value.
	 */
	public abstract boolean handle(byte[] body);

}
