/*
 * Supplies the app's version string and a persisted app id as a map setting component. The version
 * is built once from the package manager and then cached. The id is read from shared preferences.
 * When it is absent, an id is generated from IdGenerator, hashed and stored, so later calls return
 * the same value.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import appinfo.AppInfoProvider;
import app.util.Logger;
import app.map.core.ServiceLocator;
import app.mapapi.XmlElementHandler;
import app.res.StringRes;
import app.util.GeoMath;
import util.IdGenerator;

public class AppInfoSettings extends BaseLayerManager implements AppInfoProvider {


	private String cachedAppVersion;

	private final String idPrefKey;

	AppInfoSettings(final Context context,
			final ServiceLocator settingsRepository,
			final SharedPreferences pref) {
		super(context, settingsRepository, pref);
		this.idPrefKey = this.context.getString(StringRes.app_id_pref_key);
	}

	@Override
	public String getAppVersion() {
		if (TextUtils.isEmpty(this.cachedAppVersion)) {
			try {
				final String packageName = this.context.getPackageName();
				// No separator is inserted, so package "a.b" with versionName "2.1" yields
				// "a.b2.1". If the lookup fails, the field stays empty and the next call tries
				// again.
				this.cachedAppVersion = packageName
						+ this.context.getPackageManager().getPackageInfo(
								packageName, 0).versionName;
			} catch (final PackageManager.NameNotFoundException ex) {
				Logger.error(this.logTag,
						"getAppVersion :: cannot get the application version info",
						ex);
			}
		}
		return this.cachedAppVersion;
	}

	@Override
	public XmlElementHandler createHandler() {
		return null;
	}

	/**
	 * Overwrites any stored id. getAppId calls this only when the preference is missing or empty.
	 */
	public String generateAppId() {
		IdGenerator.init(this.context, true);
		final String appId = GeoMath
				.toHash(IdGenerator.getId());
		this.preferences.edit().putString(this.idPrefKey, appId).apply();
		return appId;
	}

	@Override
	public String getAppId() {
		final String appId = this.preferences.getString(this.idPrefKey, null);
		return TextUtils.isEmpty(appId) ? generateAppId() : appId;
	}
}
