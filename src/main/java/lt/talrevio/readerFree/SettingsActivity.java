/*
 * Builds the app's settings screen in code from PreferenceActivity widgets: two text-size lists, a
 * country list and a city list for weather, and two image toggles, all stored in the default
 * SharedPreferences under their keys. The country and city lists are filled from the lists held by
 * the DataStore singleton, so onCreate calls it before the hierarchy is built. The selected
 * country lives in currentCountry, which the build step and both change listeners share. Picking a
 * country rebuilds the city list through updateCityPreference; picking a city only refreshes the
 * city title through cityPreferenceChanged.
 */
package lt.talrevio.readerFree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.List;

import lt.talrevio.data.mine.DataStore;
import lt.talrevio.data.objects.City;
import lt.talrevio.data.objects.Country;
import lt.talrevio.data.objects.WeatherData;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Singleton whose countries and cities lists feed both weather lists.
	 */
	DataStore ds = DataStore.getInstance();
	/**
	 * Country whose cities fill cityPref; set while building the screen and replaced whenever a
	 * new country is picked.
	 */
	Country currentCountry = null;
	/**
	 * Kept as fields because the change listeners and updateCityPreference rewrite their entries
	 * and titles after the screen is built.
	 */
	ListPreference cityPref;
	ListPreference countriesPref;
	WeatherData wd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the activity's views are created with it.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// Must run before createPreferenceHierarchy, which reads ds.countries and ds.cities and
		// indexes their first items.
		ds.loadRequiredXMLFiles();
        setPreferenceScreen(createPreferenceHierarchy());
        setTitle("news.example programėlės nustatymai");
	}
	
	private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        // Reading preferences
        PreferenceCategory dialogBasedPrefCat = new PreferenceCategory(this);
        dialogBasedPrefCat.setTitle("Skaitymas");
        root.addPreference(dialogBasedPrefCat);

        // List preference
        ListPreference listPref = new ListPreference(this);
        listPref.setEntries(R.array.text_size_titles);
        listPref.setEntryValues(R.array.text_size_values);
        // Used only when nothing is stored under articleTextSize yet.
        listPref.setDefaultValue("14");
        listPref.setDialogTitle("Pasirinkite...");
        listPref.setKey("articleTextSize");
        listPref.setTitle("Straipsnių teksto dydis");
        listPref.setSummary("Pasirinkite norimą straipsnių teksto dydį.");
        dialogBasedPrefCat.addPreference(listPref);
        
        // List preference
        ListPreference listPref2 = new ListPreference(this);
        // Both text-size lists share the same titles and values, so the stored strings for
        // articles and comments come from the same set.
        listPref2.setEntries(R.array.text_size_titles);
        listPref2.setEntryValues(R.array.text_size_values);
        listPref2.setDefaultValue("14");
        listPref2.setDialogTitle("Pasirinkite...");
        listPref2.setKey("commentTextSize");
        listPref2.setTitle("Komentarų teksto dydis");
        listPref2.setSummary("Pasirinkite norimą komentarų teksto dydį.");
        dialogBasedPrefCat.addPreference(listPref2);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);        
        // Falls back to country id "1" when no country has been chosen yet; countriesPref uses the
        // same default below.
        String currentCountryID = prefs.getString("weatherCountry", "1");
        
        List<Country> countries = ds.countries;
        List<City> cities = ds.cities;
        int countryCount = countries.size();
        int cityCount = cities.size();
        
        CharSequence[] countryNames = new CharSequence[countryCount];
        CharSequence[] countryIDs = new CharSequence[countryCount];
        
        for (int i = 0; i < countryCount; i++) {
        	Country country = countries.get(i);
        	// Ids are matched as strings ignoring case; if several countries share the id, the
        	// last one wins.
        	if (country.id.equalsIgnoreCase(currentCountryID)) currentCountry = country;
        	countryNames[i] = country.title;
        	countryIDs[i] = country.id;
        }
        
        if (currentCountry == null) {
        	// No stored id matched, so the first country is used; ds.countries must not be empty
        	// here.
        	currentCountry = countries.get(0);
        }
        
        // A country's cities list is filled once from the global city list and reused later,
        // including by updateCityPreference. Example: with cities belonging to countries 1, 1 and
        // 2, country 1 gets the first two.
        if (currentCountry.cities.size() == 0) {
            for (int i = 0; i < cityCount; i++) {
            	City city = cities.get(i);
            	if (city.countryIntID == currentCountry.intID) {
            		currentCountry.cities.add(city);
            	}
            }
        }
        
        // The default city is the first city of the current country, so that country must have at
        // least one city.
        String currentCityID = prefs.getString("weatherCity", currentCountry.cities.get(0).id);
        int currentCityCount = currentCountry.cities.size();
        // Starts as the first city and is replaced only when the stored id is among this country's
        // cities; a stored city of another country leaves the first city as the title.
        City currentCity = currentCountry.cities.get(0);
        
        CharSequence[] cityNames = new CharSequence[currentCityCount];
        CharSequence[] cityIDs = new CharSequence[currentCityCount];
        for (int i = 0; i < currentCityCount; i++) {
        	City city = currentCountry.cities.get(i);
        	if (currentCityID.equalsIgnoreCase(city.id)) currentCity = city;
        	cityNames[i] = city.title;
        	cityIDs[i] = city.id;
        }
        
        // Weather preferences
        PreferenceCategory weatherCat = new PreferenceCategory(this);
        weatherCat.setTitle("Orai");
        root.addPreference(weatherCat);
        
        // countries
        countriesPref = new ListPreference(this);
        countriesPref.setEntries(countryNames);
        countriesPref.setEntryValues(countryIDs);
        // Same default as the stored-value fallback above, so an untouched screen and the matching
        // logic agree on country "1".
        countriesPref.setDefaultValue("1");
        countriesPref.setDialogTitle("Pasirinkite...");
        countriesPref.setKey("weatherCountry");
        // The title shows the chosen country's name, while the summary stays a fixed prompt.
        countriesPref.setTitle(currentCountry.title);
        countriesPref.setSummary("Pasirinkite šalį");
        weatherCat.addPreference(countriesPref);
        
        // Returning false stops the framework from storing newValue itself; setValue stores it
        // instead, and it runs before updateCityPreference so the country is saved before the city
        // list is rebuilt and a new city is saved.
        countriesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String value = newValue.toString();
            	countriesPref.setValue(value);
            	updateCityPreference(value);
                return false;
            }
        });
        
        // cities
        cityPref = new ListPreference(this);
        cityPref.setEntries(cityNames);
        cityPref.setEntryValues(cityIDs);
        // The default is the id resolved above, which is either the stored city or the first city
        // of the current country.
        cityPref.setDefaultValue(currentCityID);
        cityPref.setDialogTitle("Pasirinkite...");
        cityPref.setKey("weatherCity");
        cityPref.setTitle(currentCity.title);
        cityPref.setSummary("Pasirinkite miestą");
        weatherCat.addPreference(cityPref);
        
        // Same pattern as the country listener: setValue stores the value, the listener returns
        // false, and only the title is refreshed.
        cityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
            	String value = newValue.toString();
            	cityPref.setValue(value);
            	cityPreferenceChanged(value);
                return false;
            }
        });
        
        // Inline preferences
        PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
        inlinePrefCat.setTitle("Grafiniai elementai");
        root.addPreference(inlinePrefCat);

        // Toggle preference
        CheckBoxPreference togglePref = new CheckBoxPreference(this);
        togglePref.setKey("showArticleImages");
        // The checked state is read from the stored value with true as default, so both toggles
        // start on when nothing is stored yet.
        togglePref.setChecked(prefs.getBoolean("showArticleImages", true));
        togglePref.setTitle("Straipsnių paveikslėliai");
        inlinePrefCat.addPreference(togglePref);
        
        // Toggle preference
        CheckBoxPreference togglePref2 = new CheckBoxPreference(this);
        togglePref2.setKey("showListImages");
        togglePref2.setChecked(prefs.getBoolean("showListImages", true));
        togglePref2.setTitle("Sąrašų paveikslėliai");
        inlinePrefCat.addPreference(togglePref2);

        return root;
    }
	
	/**
	 * Switches the weather city list to the country picked in countriesPref and selects that
	 * country's first city. The id is parsed as an int and compared with intID, so country ids
	 * must be numeric; for example "3" selects the country whose intID is 3, and if none matches,
	 * currentCountry stays as it was.
	 */
	private void updateCityPreference(String countryID) {
		int cid = Integer.parseInt(countryID);
        List<Country> countries = ds.countries;
        List<City> cities = ds.cities;
        int countryCount = countries.size();
        int cityCount = cities.size();
        
        for (int i = 0; i < countryCount; i++) {
        	Country country = countries.get(i);
        	if (country.intID == cid) {
        		currentCountry = country;
        		break;
        	}
        }
        
        // cities are filled only once per country
        if (currentCountry.cities.size() == 0) {
            for (int i = 0; i < cityCount; i++) {
            	City city = cities.get(i);
            	if (city.countryIntID == currentCountry.intID) {
            		currentCountry.cities.add(city);
            	}
            }
        }
        
        int currentCityCount = currentCountry.cities.size();
        CharSequence[] cityNames = new CharSequence[currentCityCount];
        CharSequence[] cityIDs = new CharSequence[currentCityCount];
        for (int i = 0; i < currentCityCount; i++) {
        	City city = currentCountry.cities.get(i);
        	cityNames[i] = city.title;
        	cityIDs[i] = city.id;
        }
        
        countriesPref.setTitle(currentCountry.title);
        cityPref.setEntries(cityNames);
        cityPref.setEntryValues(cityIDs);
        // The first city becomes both the default and the stored value, so the city of the
        // previous country is not kept; cityIDs must not be empty.
        cityPref.setDefaultValue(cityIDs[0]);
        cityPref.setValue(cityIDs[0].toString());
        
        // Updates the city title to match the newly stored first city.
        cityPreferenceChanged(cityIDs[0].toString());
	}
	
	/**
	 * Finds the city in currentCountry whose intID equals the parsed id and shows its name as
	 * cityPref's title. It falls back to the first city when nothing matches, and with a single
	 * city the search is skipped because that city is the answer. Example: cities with intIDs 4
	 * and 7 and cityID "7" give the second city's title.
	 */
	private void cityPreferenceChanged(String cityID) {
		int cid = Integer.parseInt(cityID);
        int currentCityCount = currentCountry.cities.size();
        City currentCity = currentCountry.cities.get(0);
        
        if (currentCityCount > 1) {
	        for (int i = 0; i < currentCityCount; i++) {
	        	City city = currentCountry.cities.get(i);
	        	if (city.intID == cid) currentCity = city;
	        }
        }
        
        cityPref.setTitle(currentCity.title);
	}

}
