/*
 * Decides whether the app may keep running by reading a server reply cached in shared preferences,
 * checking its status and version fields against the installed version, and showing the matching
 * dialog. validate() loads the cached JSON, sets the status, message and link fields, and reports
 * through the ValidationListener; showNotification() then acts on that status. When the cached
 * status is inactive, fetch() runs an AsyncTask request behind a progress dialog and passes the
 * bytes to onFinishValidating, which caches them and reports again. requestFetchInBackground()
 * instead starts SMValidationService to refresh the cache for a later validate().
 */
package seltedor.seatech.customproject.validation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SMValidationEngine {

	/**
	 * Status codes matched against the integer in the response's "status" field; showNotification
	 * handles only these four values and does nothing for any other.
	 */
	public static final int APP_ACTIVE = 1;
	public static final int APP_INACTIVE = 2;
	public static final int APP_FORCE_UPDATE = 3;
	public static final int APP_OPTIONAL_UPDATE = 4;

	/**
	 * Shared by every engine instance, so stopEngine stops whichever service intent was started
	 * most recently.
	 */
	private static Intent intentService;

	/**
	 * Packs appname and version into a Bundle that the service turns into POST form fields, next
	 * to the url and user agent extras; the service saves the reply under the same preference name
	 * validate() reads.
	 */
	public static void requestFetchInBackground(Context context,
			SMValidationModel model) {
		Bundle bParams = new Bundle();
		bParams.putString("appname", model.getApplicationPremiumName());
		bParams.putString("ver", model.getVersion());

		intentService = new Intent(context, SMValidationService.class);
		intentService.putExtra("url", model.getUrl());
		intentService.putExtra("useragent", model.getUserAgent());
		intentService.putExtra("params", bParams);

		context.startService(intentService);
	}

	public static void stopEngine(Context context) {
		if (intentService != null) {
			context.stopService(intentService);
		}
	}

	public interface ValidationListener {
		void doneValidating(SMValidationEngine engine);

		void onFinish(SMValidationEngine engine);
	}

	/**
	 * Message, link and status keep their last values between calls, because a response without
	 * "message" or "link" does not clear them; status starts as APP_ACTIVE, which is what the
	 * listener sees when nothing is cached.
	 */
	private Context context;
	private SMValidationModel _model;
	private String _validationDownloadUrl = null;
	private ProgressDialog progressDialog;
	private ValidationListener _listener;
	private int _validationStatus = APP_ACTIVE;
	private String validationMessage = null;

	public SMValidationEngine(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public SMValidationModel getModel() {
		return _model;
	}

	public int getValidationStatus() {
		return _validationStatus;
	}

	/**
	 * Called after doneValidating to act on the status: active hands straight on to onFinish,
	 * while inactive, forced and optional updates each show a non-cancelable dialog built from the
	 * stored message.
	 */
	public void showNotification() {
		switch (_validationStatus) {
		case SMValidationEngine.APP_ACTIVE:
			if (_listener != null) {
				_listener.onFinish(this);
			}
			break;
		case SMValidationEngine.APP_INACTIVE:
			onHandleNotAllowedToRun(validationMessage);
			break;
		case SMValidationEngine.APP_FORCE_UPDATE:
			onHandleForceUpdate(validationMessage, _validationDownloadUrl);
			break;
		case SMValidationEngine.APP_OPTIONAL_UPDATE:
			onHandleOptionalUpdate(validationMessage, _validationDownloadUrl);
			break;
		}
	}

	/**
	 * Works only from cached data and never waits on the network, except in the inactive case.
	 * With no cache, unparsable JSON or no "status" field, the listener is told at once with
	 * whatever status is already set.
	 */
	public void validate(SMValidationModel aModel, ValidationListener aListener) {
		this._model = aModel;
		this._listener = aListener;

		// Preference file name is "sm_validation:" plus the app name; onFinishValidating and
		// SMValidationService write the reply to the same file under the key "data".
		SharedPreferences sp = getContext()
				.getSharedPreferences(
						new StringBuffer("sm_validation:").append(aModel
								.getApplicationPremiumName()).toString(),
						Activity.MODE_PRIVATE);

		String sp_rawData = sp.getString("data", null);
		if (sp_rawData != null) {
			System.out.println("BALIKAN JSON : " + sp_rawData);
			try {
				JSONObject obj = new JSONObject(sp_rawData);

				String _currentVer = null;
				String _localVer = aModel.getVersion();

				if (!obj.isNull("message")) {
					validationMessage = obj.getString("message");
				}

				if (!obj.isNull("link")) {
					_validationDownloadUrl = obj.getString("link");
				}

				if (!obj.isNull("curr ver")) {
					_currentVer = obj.getString("curr ver");
				}

				// Without a status the version check is skipped entirely.
				if (!obj.isNull("status")) {
					_validationStatus = obj.getInt("status");
				} else {
					if (_listener != null) {
						_listener.doneValidating(this);
					}
					return;
				}

				System.out.println("LOCAL : " + _localVer);
				System.out.println("CURRENT : " + _currentVer);
				if (_currentVer != null) {
					System.out.println("LOCAL COMPARE CURRENT : "
							+ compareVersions(_localVer, _currentVer));
					System.out.println("CURRENT COMPARE LOCAL : "
							+ compareVersions(_currentVer, _localVer));
				}

				// Order matters: inactive is tested first, so a newer local version cannot lift
				// it. Next, any status becomes active when the server says active or the local
				// version is not below "curr ver". For example, cached status 3 with curr ver
				// "14": local "12" compares as -1, so the force-update branch runs, while local
				// "14" compares as 0 and the app becomes active.
				if (_validationStatus == SMValidationEngine.APP_INACTIVE) {
					System.out.println("APPLICATION INACTIVE");

					// Rechecks with the server instead of reporting the cached inactive status;
					// the listener hears back only through onFinishValidating, or after the user
					// presses Refresh in the failure dialog and the retry succeeds.
					fetch();
				} else if (_validationStatus == SMValidationEngine.APP_ACTIVE
						|| (_currentVer != null && compareVersions(_localVer,
								_currentVer) > -1)) {
					_validationStatus = SMValidationEngine.APP_ACTIVE;

					if (_listener != null) {
						_listener.doneValidating(this);
					}
				} else if (_validationStatus == SMValidationEngine.APP_FORCE_UPDATE) {
					System.out.println("APPLICATION FORCE UPDATE");

					// Refreshes the cache in the background while the listener is told of the
					// forced update right away from the cached data.
					requestFetchInBackground(getContext(), _model);

					if (_listener != null) {
						_listener.doneValidating(this);
					}
				} else {
					if (_listener != null) {
						_listener.doneValidating(this);
					}
				}
			} catch (JSONException e) {
				System.out.println("PARSE VALIDATION DATA FAILED : "
						+ e.toString());

				if (_listener != null) {
					_listener.doneValidating(this);
				}
			}
		} else {
			if (_listener != null) {
				_listener.doneValidating(this);
			}
		}
	}

	/**
	 * Compares dot-separated versions part by part and returns the first non-zero result. A
	 * missing part counts as "0", so "1" equals "1.0". Parts that are both all digits compare as
	 * numbers, so "1.10" is above "1.9"; any other pair compares as text, which can return values
	 * other than -1, 0 and 1.
	 */
	private static int compareVersions(String aVersion, String aOther) {
		String[] parts = aVersion.split("\\.");
		String[] others = aOther.split("\\.");
		for (int i = 0; i < parts.length || i < others.length; i++) {
			String part = i < parts.length ? parts[i] : "0";
			String other = i < others.length ? others[i] : "0";
			int result = part.matches("\\d+") && other.matches("\\d+") ? new BigInteger(
					part).compareTo(new BigInteger(other)) : part.compareTo(other);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	protected void onCancelValidating() {
		exit();
	}

	/**
	 * Hides the progress dialog and offers Refresh, which repeats fetch(), or Cancel, which closes
	 * the host; setCancelable(false) stops the back key from dismissing the dialog without a
	 * choice.
	 */
	protected void onFailedValidating(String aReason) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(aReason);
		builder.setPositiveButton("Refresh",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						fetch();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				});
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Handles a successful fetch: the raw reply is saved to preferences before any field is read,
	 * so even a reply without a status becomes the cache for the next validate().
	 */
	protected void onFinishValidating(byte[] aData) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// Decoded with the platform default charset.
		String sData = new String(aData);

		try {
			JSONObject obj = new JSONObject(sData);

			Log.d("sm validation", "success : " + aData);

			SharedPreferences sp = getContext()
					.getSharedPreferences(
							new StringBuffer("sm_validation:").append(
									_model.getApplicationPremiumName())
									.toString(), Activity.MODE_PRIVATE);

			SharedPreferences.Editor spEdit = sp.edit();
			spEdit.putString("data", sData);
			spEdit.commit();

			if (!obj.isNull("message")) {
				validationMessage = obj.getString("message");
			}

			if (!obj.isNull("link")) {
				_validationDownloadUrl = obj.getString("link");
			}

			// Here the listener is told first, and a forced update then also starts a background
			// refresh. Unlike validate(), "curr ver" is not consulted, so a forced status stays
			// forced whatever the local version.
			if (!obj.isNull("status")) {
				_validationStatus = obj.getInt("status");

				if (_listener != null) {
					_listener.doneValidating(this);
				}

				if (_validationStatus == SMValidationEngine.APP_FORCE_UPDATE) {
					System.out.println("APPLICATION FORCE UPDATE");

					requestFetchInBackground(getContext(), _model);
				}
			} else if (_listener != null) {
				_listener.doneValidating(this);
			}
		} catch (JSONException e) {
			System.out.println("PARSE VALIDATION DATA FAILED : " + e.toString());

			if (_listener != null) {
				_listener.doneValidating(this);
			}
		}
	}

	/**
	 * The Update button opens the stored download link in a browser and then closes the host; Exit
	 * only closes it. The link comes from the field, not from aActionUrl.
	 */
	protected void onHandleForceUpdate(String aMessage, String aActionUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(aMessage);
		builder.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent browser = new Intent(Intent.ACTION_VIEW, Uri
								.parse(_validationDownloadUrl));
						browser.addCategory(Intent.CATEGORY_BROWSABLE);
						browser.addCategory(Intent.CATEGORY_DEFAULT);
						getContext().startActivity(browser);

						exit();
					}
				});
		builder.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				});
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Offers only Exit, and the dialog cannot be cancelled, so the user must close the host to
	 * leave it.
	 */
	protected void onHandleNotAllowedToRun(String aMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(aMessage);
		builder.setNegativeButton("Exit",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit();
					}
				});
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Both buttons call onFinish so the app carries on; Yes also opens the stored download link in
	 * a browser afterwards.
	 */
	protected void onHandleOptionalUpdate(String aMessage, String aActionUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(aMessage);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (_listener != null) {
					_listener.onFinish(SMValidationEngine.this);
				}

				Intent browser = new Intent(Intent.ACTION_VIEW, Uri
						.parse(_validationDownloadUrl));
				browser.addCategory(Intent.CATEGORY_BROWSABLE);
				browser.addCategory(Intent.CATEGORY_DEFAULT);
				getContext().startActivity(browser);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (_listener != null) {
					_listener.onFinish(SMValidationEngine.this);
				}
			}
		});
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Indeterminate progress that cannot be cancelled; it is kept in a field so onFinishValidating
	 * and onFailedValidating can dismiss it.
	 */
	protected void onStartValidating() {
		progressDialog = ProgressDialog.show(getContext(), null, "Loading ...",
				true, false);
	}

	/**
	 * Finishes an Activity or stops a Service; for any other kind of Context it does nothing.
	 */
	private void exit() {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		} else if (getContext() instanceof Service) {
			((Service) getContext()).stopSelf();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call, so the dialogs
	 * they show are safe to create there.
	 */
	private void fetch() {
		// Perform network operation in background and pass back data to UI
		// thread using on postExecute method of AsyncTask
		AsyncTask<String, Object, Object> networkTask = new AsyncTask<String, Object, Object>() {

			@Override
			protected Object doInBackground(String... params) {
				String url = params[0];
				String userAgent = params[1];
				String appName = params[2];
				String version = params[3];

				Object oResult = null;
				Exception iError = null;

				HttpEntity inputEntity = null;
				// Sends appname and ver as a form-encoded POST body, the same fields the
				// background service sends.
				HttpUriRequest httpRequest = new HttpPost(url);
				httpRequest.addHeader("User-Agent", userAgent);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("appname", appName));
				nameValuePairs.add(new BasicNameValuePair("ver", version));
				try {
					inputEntity = new UrlEncodedFormEntity(nameValuePairs);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// Returning the exception sends it to onFailedValidating, whose dialog shows
					// its message.
					return e;
				}

				if (inputEntity != null) {
					((HttpPost) httpRequest).setEntity(inputEntity);
				}

				DefaultHttpClient httpClient = null;

				InputStream inputStream = null;
				ByteArrayOutputStream output = null;

				try {
					httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient
							.execute(httpRequest);
					int status = response.getStatusLine().getStatusCode();
					String reason = response.getStatusLine()
							.getReasonPhrase();
					// A non-200 status becomes an Exception carrying the reason phrase, which
					// onFailedValidating shows as the dialog text.
					if (status != HttpStatus.SC_OK) {
						iError = new Exception(reason);
					} else {
						inputStream = response.getEntity().getContent();
						oResult = null;

						byte[] databuffer = new byte[2048];
						output = new ByteArrayOutputStream();
						int numRead = 0;
						// Copies the body in 2048-byte chunks until read returns -1 at end of
						// stream.
						while ((numRead = inputStream.read(databuffer)) != -1) {
							output.write(databuffer, 0, numRead);
						}

						oResult = output.toByteArray();
					}
				} catch (ClientProtocolException ex) {
					iError = ex;
				} catch (IOException ex) {
					iError = ex;
				} catch (Exception ex) {
					iError = ex;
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

					// Shuts down the client's connections on every path, success or error.
					httpClient.getConnectionManager().shutdown();
				}

				// The type of the returned object carries the outcome: byte[] for a body,
				// Exception for a failure.
				return iError != null ? iError : oResult;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Anything that is neither bytes nor an exception falls through to the "Unknown
				// reason" failure.
				if (result instanceof byte[]) {
					onFinishValidating((byte[]) result);
				} else if (result instanceof Exception) {
					onFailedValidating(((Exception) result).getMessage());
				} else {
					onFailedValidating("Unknown reason");
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				onStartValidating();
			}

		};

		// Array order must match the indexes doInBackground reads: url, user agent, app name,
		// version.
		networkTask.execute(new String[] { _model.getUrl(),
				_model.getUserAgent(), _model.getApplicationPremiumName(),
				_model.getVersion() });
	}

}
