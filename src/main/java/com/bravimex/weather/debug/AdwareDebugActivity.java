/*
 * Debug screen that shows the network ad configuration, the country id and the app's first-start
 * time. onCreate binds three text views and calls loadConfigs, which asks NetworkConfigLoader for
 * the config and fills the first-entry line from local preferences. The config callback renders
 * every config field. Only for a valid, non-null result does it chain a country id fetch, whose
 * callback fills the country line, so that line is left as the layout set it when the config is
 * invalid.
 */
package com.bravimex.weather.debug;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.bravimex.config.BaseConfigLoader;
import com.bravimex.config.CountryIdLoader;
import com.bravimex.config.NetworkConfigLoader;
import com.bravimex.weather.R;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.config.NWConfigsData;

import java.util.Date;

public class AdwareDebugActivity extends Activity
{
	private TextView countryIdText;
	private TextView configsText;
	private TextView firstEntryText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must provide ad_country_id, ad_configs and first_entry as TextViews, because
		// the casts below assume that type.
		setContentView(R.layout.activity_adware_debug);

		countryIdText = (TextView)findViewById(R.id.ad_country_id);
		configsText = (TextView)findViewById(R.id.ad_configs);
		firstEntryText = (TextView)findViewById(R.id.first_entry);

		// Runs after the views are bound, because both the first-entry line and the config
		// callbacks write into them.
		loadConfigs();
		CommonUtils.setLightStatusBar(this, true);
	}

	private void loadConfigs()
	{
		NetworkConfigLoader.fetchConfig(getApplication(),
										NWConfigsData.class, configsCallback);
		// Does not depend on the fetch result; it reads only the weather_data preferences.
		showFirstEntry();
	}

	/**
	 * Field initializers run before onCreate, so both callbacks exist when loadConfigs passes this
	 * one. It reads countryCallback only when invoked, so the declaration order of the two fields
	 * does not matter.
	 */
	private NetworkConfigLoader.ConfigCallback configsCallback = new NetworkConfigLoader.ConfigCallback()
	{
		@Override
		public void onConfigResult(Object result, BaseConfigLoader.ResultSource source)
		{
			// An invalid source or a null result shows "Configs is null." and skips the country
			// lookup.
			if (BaseConfigLoader.ResultSource.invalid == source || result == null)
			{
				showConfigs(null);
			}
			else
			{
				if (result instanceof NWConfigsData)
				{
					NWConfigsData datas = (NWConfigsData)result;
					showConfigs(datas);
				}
				// Called for any valid non-null result, even one that is not NWConfigsData and so
				// was not displayed.
				CountryIdLoader.fetchCountryId(getApplication(), countryCallback);
			}
		}
	};

	private CountryIdLoader.CountryIdCallback countryCallback = new CountryIdLoader.CountryIdCallback()
	{
		@Override
		public void onCountryIdResult(String countryId, BaseConfigLoader.ResultSource source)
		{
			// Any source other than invalid counts as usable, and the id is shown as given, so a
			// null id prints "Country id: null".
			if (BaseConfigLoader.ResultSource.invalid != source)
			{
				countryIdText.setText("Country id: " + countryId);
			}
			else
			{
				countryIdText.setText("Country id invalid");
			}
		}
	};

	private void showConfigs(NWConfigsData results)
	{
		StringBuilder builder = new StringBuilder();

		// Each field is null-checked separately, so a partial config still lists every entry and
		// names the missing ones.
		if (null != results)
		{

			if (null != results.getIsShowAds())
			{
				builder.append("\n" + "ShowAds: " + results.getIsShowAds().isValue());
			}
			else
			{
				builder.append("\n" + "ShowAds is null");
			}

			if (null != results.getIsShowACLink())
			{
				builder.append(",  ShowAcLink: " + results.getIsShowACLink().isValue());
			}
			else
			{
				builder.append(",  ShowAcLink is null ");
			}

			if (null != results.getFbNativeId())
			{
				builder.append("\n\nFbNativeId: " + results.getFbNativeId().getValue());
			}
			else
			{
				builder.append("\n\nFbNativeId is null");
			}

			if (null != results.getAdMobId())
			{
				builder.append("\n\nAdMobBannerId: " + results.getAdMobId().getValue());
			}
			else
			{
				builder.append("\n\nAdMobBannerId is null");
			}

			if (null != results.getAdMobNativeId())
			{
				builder.append("\n\nAdMobNativeId: " + results.getAdMobNativeId().getValue());
			}
			else
			{
				builder.append("\n\nAdMobNativeId is null");
			}

			if (null != results.getRsHubNativeId())
			{
				builder.append("\n\nRsHubNativeId: " + results.getRsHubNativeId().getValue());
			}
			else
			{
				builder.append("\n\nRsHubNativeId is null");
			}

			if (null != results.getBlockAdDurAfterClick())
			{
				builder.append("\n\nBlockAdDurAfterClick: " + results.getBlockAdDurAfterClick().getValue());
			}
			else
			{
				builder.append("\n\nBlockAdDurAfterClick is null");
			}

			if (null != results.getJdCheckUrl())
			{
				builder.append("\n\nJdCheckUrl: " + results.getJdCheckUrl().getValue());
			}
			else
			{
				builder.append("\n\nJdCheckUrl is null");
			}

			if (null != results.getAdsOrder())
			{
				builder.append("\n\nAdsOrder:" + results.getAdsOrder().getValue());
			}
			else
			{
				builder.append("\n\nAdsOrder is null");
			}

            if (null != results.getAdsOrderList())
            {
                builder.append("\n\nAdsOrderList:" + results.getAdsOrderList().getValue());
            }
            else
            {
                builder.append("\n\nAdsOrderList is null");
            }

			// about lastUpdate
			SharedPreferences pref = getApplicationContext().getSharedPreferences("networkConfigs", 0);
			long updateDur = pref.getLong("update_data_dur", 0); // 单位ms
			long lastSave = pref.getLong("last_update_time", 0); // 单位ms
			// The duration is shown in whole seconds by integer division, so 90500 ms gives 90. A
			// missing last_update_time reads as 0 and prints the epoch date.
			builder.append("\n\nupdateDuring:" + updateDur/1000 +  ", lastUpdateTime:" + new Date(lastSave));

			if (null != results.getNotificationDur())
			{
				builder.append("\n\nNotificationDur:" + results.getNotificationDur().getValue());
			}
			else
			{
				builder.append("\n\nNotificationDur is null");
			}
		}
        else
		{
			builder.append("\nConfigs is null.");
		}

		configsText.setText(builder.toString());
	}

	private void showFirstEntry()
	{
		SharedPreferences pref = getSharedPreferences("weather_data", 0);
		// first_use_time is saved at the app's first start.
		long firstEntry = pref.getLong("first_use_time", 0);
		// With no stored first_use_time the default 0 makes this the milliseconds since the epoch.
		// Seconds are truncated, so 1999 ms elapsed shows 1.
		long nDur = System.currentTimeMillis() - firstEntry;
		nDur = nDur / 1000;
		Date entryTime = new Date(firstEntry);

		firstEntryText.setText("First entry: " + entryTime.toString() + "\nDuring: " + nDur);
	}
}
