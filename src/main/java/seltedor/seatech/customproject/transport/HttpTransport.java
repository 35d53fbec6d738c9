/*
 * Runs one POST request on a background thread for the handler passed to execute, then reports
 * back on the UI thread. The handler's parameter rows are URL-encoded into a form body and sent to
 * the handler's URL, and a 200 reply is read as text. In onPostExecute, transport failures become
 * error events, a JSON reply with status 1 goes to the handler's handle method, and any other
 * status or an unparsable body becomes an error for the UI handler. The UI handler also gets a
 * start event before the request and a cancel event if the task is cancelled.
 */
package seltedor.seatech.customproject.transport;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpTransport extends AsyncTask<HttpTransportHandler, Integer, byte[]> {

	public static final String STARTING = "Loading...";
	public static final String ERROR_CONNECTION = "Gangguan koneksi internet, silahkan cek koneksi internet anda dan coba kembali";
	public static final String ERROR_SERVER = "Maaf, terdapat gangguan pada server. Silahkan dicoba kembali nanti";

	/**
	 * Measured in milliseconds and applied only as the connect timeout. No read timeout is set.
	 */
	private static final int TIME_OUT = 50000;

	private HttpURLConnection connection;
	private Exception iError;
	/**
	 * Set in doInBackground and read in onPostExecute, so it ties the background and UI-thread
	 * halves of one run.
	 */
	protected HttpTransportHandler iTransportHandler;

	private UiHandler iUiHandler;

	public HttpTransport(UiHandler uihandler) {
		iUiHandler = uihandler;
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();

		if(iUiHandler != null) {
			iUiHandler.onChange(UiHandler.Type.start, STARTING);
		}
	}

	@SuppressLint("LongLogTag")
	@Override
	protected byte[] doInBackground(HttpTransportHandler... params) {
		// Cleared first so that onPostExecute sees only this run's failure.
		iError = null;
		// Only the first argument is used. Any extra handlers are ignored.
		iTransportHandler = params[0];
		BufferedReader responsereader;
		byte[] result = null;
		StringBuffer buffresult = new StringBuffer();		

		int statusCode;
		String reason;	

		try {
			URL url = null;
			Log.d("HTTP TRANSPORT - URL", iTransportHandler.getUrl());
			Log.d("HTTP TRANSPORT - USER AGENT", "" + iTransportHandler.getUserAgent());

			boolean firstloop = true;
			StringBuilder valueparam = new StringBuilder();

			String[][] param = iTransportHandler.getParam();

			for(String[] item : param) {
				// Rows with a null key or value are skipped, and only the rows that are kept get
				// an "&" between them. For example, rows {user_id,"7"}, {null,null},
				// {keyword,"notif"} produce "user_id=7&keyword=notif".
				if(item[0] != null && item[1] != null) {
					if(firstloop) {
						firstloop = false;
					} else {
						valueparam.append("&");
					}
					valueparam.append(URLEncoder.encode(item[0], "UTF-8"));
					valueparam.append("=");
					valueparam.append(URLEncoder.encode(item[1], "UTF-8"));

					// values can hold verification codes and tokens, so only the name is logged
					Log.d("HTTP TRANSPORT - " + item[0], "***");
				}
			}

			setUrlConnection(url, iTransportHandler);

			// getOutputStream opens the connection implicitly, so the connect() call below has no
			// further effect.
			OutputStream outstream = connection.getOutputStream();
			BufferedWriter outwriter = new BufferedWriter(new OutputStreamWriter(outstream));
			outwriter.write(valueparam.toString());
			outwriter.flush();
			outwriter.close();

			Log.d("HTTPTRANSPORT", "START EXEC");

			connection.connect();
			// For status 400 and above, getInputStream throws. Those replies land in the catch and
			// reach the UI as a connection error, not an HttpException, so the else branch only
			// sees other non-200 codes.
			InputStream stream = connection.getInputStream();

			Log.d("HTTPTRANSPORT", "START DONE");

			statusCode = connection.getResponseCode();
			reason = connection.getResponseMessage();

			Log.d("HTTPTRANSPORT", "1");
			Log.d("HTTPTRANSPORT", statusCode + " - " + reason);
			
			if(statusCode == HttpURLConnection.HTTP_OK) {
				String line;

				responsereader = new BufferedReader(new InputStreamReader(stream));
				// readLine drops line breaks, so a multi-line body is joined into one line, for
				// example "{\n\"status\":1\n}" becomes "{\"status\":1}".
				while ((line = responsereader.readLine()) != null) {
					buffresult.append(line);
				}

				result = buffresult.toString().getBytes();
				responsereader.close();			
				Log.d("HTTPTRANSPORT", "buffreader = " + buffresult.toString());
			} else {
				Log.d("HTTPTRANSPORT", statusCode + " - " + reason);
				iError = new HttpException(statusCode, ERROR_SERVER, reason);
			}		
		} catch(Exception e) {
			// Any exception, including a malformed URL or a timeout, is kept as the run's error,
			// and result stays null.
			iError = e;
		} finally {
			try {
				// connection is still null if opening the URL threw. The NullPointerException from
				// that is caught and printed here.
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	

		// This is null whenever iError is set, and non-null otherwise.
		return result;
	}

	private void setUrlConnection(URL url, HttpTransportHandler iTransportHandler) throws IOException {
		// The url argument is always null from doInBackground, so the URL is always taken from the
		// handler.
		if(url == null) {
			url = new URL(iTransportHandler.getUrl());
		}
		
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("User-Agent", iTransportHandler.getUserAgent());
		connection.setRequestMethod("POST"); 
		connection.setConnectTimeout(TIME_OUT);
		connection.setDoInput(true);
		connection.setDoOutput(true);
	}	

	@Override
	protected void onCancelled() {
		super.onCancelled();
		onCancelledTask();
	}

	@Override
	protected void onCancelled(byte[] result) {
		super.onCancelled(result);
		onCancelledTask();
	}

	/**
	 * onPostExecute is not called after a cancel, so this null-payload cancel event replaces any
	 * success or error event.
	 */
	private void onCancelledTask() {
		if(iUiHandler != null) {
			iUiHandler.onChange(UiHandler.Type.cancel, null);
		}

		Log.d("HTTPTRANSPORT", "CANCELED");
	}

	@Override
	protected void onPostExecute(byte[] result) {
		if(iError != null) {
			iError.printStackTrace();

			if(iUiHandler != null) {

				// An HttpException is passed as it is, with ERROR_SERVER as its message and the
				// server's reason phrase as its description. Every other failure is replaced by
				// the generic connection message.
				if (iError instanceof HttpException) {
					iUiHandler.onChange(UiHandler.Type.error, iError);

				} else {
					iUiHandler.onChange(UiHandler.Type.error, new Exception(HttpTransport.ERROR_CONNECTION));
				}
			}

		} else {
			JSONObject jsonObj;
            String jsonString;
            // result is non-null here because iError is null only after the 200 branch stored the
            // body.
            jsonString = new String(result);
            Log.d("azzz", jsonString+" && "+result);
			boolean status = true;
			try {
				jsonObj = new JSONObject(jsonString);
                Log.d("azzz", "" + jsonObj);
				// A missing or non-numeric status throws and becomes ERROR_SERVER. Any value other
				// than 1 takes the message branch.
				if(jsonObj.getInt("status") != 1) status = false;
				if (status && iTransportHandler != null) {
					// The return value of handle is ignored.
					iTransportHandler.handle(result);
				} else {
					// A failing status without a "message" field throws and ends up as the
					// ERROR_SERVER error below.
					String msg = jsonObj.getString("message");
						
					if(iUiHandler != null) {
						iUiHandler.onChange(UiHandler.Type.error, new ServerException(msg));
					}

					Log.d("HTTPTRANSPORT", "ERROR MESSAGE: " + msg);
				}

			} catch (Exception error) {
				error.printStackTrace();
				Log.d("HTTPTRANSPORT", "JSON ERROR");
				if(iUiHandler != null) {
					iUiHandler.onChange(UiHandler.Type.error, new Exception(HttpTransport.ERROR_SERVER));
				}
			}
		}
	}

}
