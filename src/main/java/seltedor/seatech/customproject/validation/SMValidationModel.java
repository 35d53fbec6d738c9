/*
 * Supplies the request settings for validation: the endpoint URL, a user agent, the app name from
 * resources and the installed version code. Subclasses must provide getApplicationName and may
 * override getUrl or getUserAgent. getIntent builds an intent once and reattaches the version and
 * app name bundle on each call.
 */
package seltedor.seatech.customproject.validation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import seltedor.seatech.customproject.R;

public abstract class SMValidationModel {

	private static final String URL = "http://api.validation.example/check/index.php/validation";

	private Context context;
	private Intent intent;
	private Bundle params;

	/**
	 * Calls getVersion and getApplicationPremiumName during construction, so overrides of those
	 * run before any subclass constructor body.
	 */
	public SMValidationModel(Context aContext) {
		this.context = aContext;
		params = new Bundle();
		params.putString("ver", getVersion());
		params.putString("appname", getApplicationPremiumName());
	}

	public Context getContext() {
		return context;
	}

	public String getApplicationPremiumName() {
		return getContext().getResources().getString(R.string.app_name);
	}

	protected String getUrl() {
		return URL;
	}

	protected String getUserAgent() {
		return "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/536.11 (KHTML, like Gecko) Chrome/20.0.1132.57 Safari/536.11";
	}

	/**
	 * Returns the package version code as a string, such as "12", which compareVersions treats as
	 * a single numeric part; "0" is returned if the package cannot be looked up.
	 */
	protected String getVersion() {
		String version = "0";
		try {
			version = String
					.valueOf(context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}

	protected abstract String getApplicationName();

	protected Intent onCreateIntent() {
		Intent tempIntent = new Intent();
		tempIntent.putExtra("url", getUrl());
		tempIntent.putExtra("useragent", getUserAgent());

		return tempIntent;
	}

	/**
	 * Creates the intent only once per model, but puts the params bundle on it on every call.
	 */
	Intent getIntent() {
		if (intent == null) {
			intent = onCreateIntent();
		}

		intent.putExtra("params", params);
		return intent;
	}
}
