/*
 * Runs one validation POST per intent on the IntentService worker thread and saves a successful
 * reply to shared preferences for SMValidationEngine.validate() to read later. The url, user agent
 * and a params bundle arrive as intent extras, and every bundle entry is sent as a form field.
 * Failures are only logged; nothing is returned to the caller.
 */
package seltedor.seatech.customproject.validation;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SMValidationService extends IntentService {

	private HttpClient httpClient;
	private Exception iError;

	public SMValidationService() {
		super("SM Validation Engine for Android");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Cleared on each intent because the same service instance can handle several intents one
		// after another.
		iError = null;

		HttpEntity inputEntity = null;
		HttpUriRequest httpRequest = new HttpPost(intent.getStringExtra("url"));
		httpRequest.addHeader("User-Agent",
				intent.getStringExtra("useragent"));
		
		Log.d("SMValidationService - URL", intent.getStringExtra("url"));
		Log.d("SMValidationService - USER-AGENT", intent.getStringExtra("useragent"));

		Bundle params = intent.getBundleExtra("params");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// Every key in the bundle becomes a form field; from the engine these are appname and
			// ver.
			Iterator<String> iterator = params.keySet().iterator();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next();
				nameValuePairs.add(new BasicNameValuePair(key, params.getString(key)));
				Log.d("HTTP SMValidationService - " + key, params.getString(key));
			}
			inputEntity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (Exception e) {
			iError = e;
		}

		if (inputEntity != null) {
			((HttpPost) httpRequest).setEntity(inputEntity);
		}

		InputStream inputStream = null;
		ByteArrayOutputStream output = null;

		byte[] oResult = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpRequest);
			int status = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();
			if (status != HttpStatus.SC_OK) {
				iError = new HttpException(reason);
				// Non-OK responses end the request without logging or storing anything
				return;
			} else {
				inputStream = response.getEntity().getContent();

				byte[] databuffer = new byte[2048];
				output = new ByteArrayOutputStream();
				int numRead = 0;
				while ((numRead = inputStream.read(databuffer)) != -1) {
					output.write(databuffer, 0, numRead);
				}

				oResult = output.toByteArray();
			}
		} catch (ClientProtocolException e) {
			iError = e;
		} catch (IOException e) {
			iError = e;
		} catch (Exception e) {
			iError = e;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}

			// Runs as well when the non-OK branch returns early from inside the try.
			httpClient.getConnectionManager().shutdown();
		}

		// Only a clean run with a body updates the cache; any error leaves the previous cached
		// reply in place.
		if (iError != null) {
			Log.e("SM VALIDATION SERVICE", "failed : " + iError.getMessage());

			iError.printStackTrace();
		} else if (oResult != null) {
			String sData = new String(oResult);
			Log.d("SM VALIDATION SERVICE", "success : " + sData);

			// Must produce the same name SMValidationEngine uses, "sm_validation:" plus the app
			// name, which works because the engine sends getApplicationPremiumName as "appname".
			SharedPreferences sp = getSharedPreferences(
					new StringBuffer("sm_validation:").append(
							params.get("appname")).toString(), MODE_PRIVATE);

			SharedPreferences.Editor spEdit = sp.edit();
			spEdit.putString("data", sData);
			spEdit.commit();
		}
	}

}
