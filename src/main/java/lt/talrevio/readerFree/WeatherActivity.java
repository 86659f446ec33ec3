/*
 * Shows one city's weather forecast as a list of two-line rows. loadActivityData picks the city
 * from the preferences, asks the data store for its weather, and uses runOnUiThread to post
 * updateActivity on success or failedToLoad when the result is null or anything throws.
 * updateActivity then reads the wd field set by the load and turns each forecast into a row.
 */
package lt.talrevio.readerFree;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lt.talrevio.data.objects.ArticleTag;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Forecast;
import lt.talrevio.data.objects.WeatherData;

/**
 * The forecast for the city chosen in the settings, one row per day.
 */
public class WeatherActivity extends CoreActivity {
	WeatherData wd = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weather);
		super.setMaintitle(ArticleTag.TYPE_WEATHER);
		super.setCommonListeners();
		super.startLoadingThread();
	}

	protected void loadActivityData() {
		try {
			ds.loadRequiredXMLFiles();
			// With no city stored the settings screen shows the first city of the stored country.
			String countryID = PreferenceManager.getDefaultSharedPreferences(this).getString("weatherCountry", "1");
			// The fallback is the first city in ds.cities whose country_id matches the stored
			// country, ignoring case. It stays null if none matches, and a stored weatherCity
			// replaces it.
			String cityID = null;
			for (City city : ds.cities) {
				if (cityID == null && city.country_id.equalsIgnoreCase(countryID)) cityID = city.id;
			}
			cityID = PreferenceManager.getDefaultSharedPreferences(this).getString("weatherCity", cityID);
			wd = ds.getWeatherForCity(cityID);
			// A null result from getWeatherForCity counts as a failed load, so updateActivity runs
			// only with a non-null wd.
			runOnUiThread(wd != null ? updateActivity : failedToLoad);
		} catch (Exception e) {
			Log.e("mano", "weather", e);
			runOnUiThread(failedToLoad);
		}
	}

	protected void updateActivity() {
		super.updateActivity();
		super.setSubtitle(wd.city.title);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Forecast f : wd.forecast) {
			Map<String, String> row = new HashMap<String, String>();
			// For example, day D with temperatures 5 and -2 and icon x gives "D  5° / -2°  x"; a
			// missing field prints as null.
			row.put("day", f.day + "  " + f.dayTemp + "° / " + f.nightTemp + "°  " + f.icon);
			row.put("info", "Saulė " + f.sunUp + " - " + f.sunDown + ", mėnulis: " + f.moon
					+ "\nVėjas " + f.windSpeed + " m/s " + f.windOrientation + ", drėgmė " + f.humidity + "%");
			rows.add(row);
		}
		((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "day", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
