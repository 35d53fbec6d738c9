/*
 * Loads the bundled asset named countries once, at construction. It parses the asset as a JSON
 * array of objects, each with a name and a callingCode array, into the Country list that
 * getCountryList returns. Reading and parsing both happen in the constructor, so the list is fixed
 * for the life of the object.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import seltedor.seatech.customproject.model.Country;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryStorage {
    /**
     * Filled once by the constructor and handed out directly by getCountryList.
     */
    private List<Country> countryList;

    public CountryStorage(Context context) {
        String countriesJSONString = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open("countries");

            // The bytes are decoded once, with the platform charset, after the whole asset is read.
            byte[] b = new byte[2048];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int len = 0;

            // Copies the stream in chunks of up to 2048 bytes until read returns -1.
            while((len = is.read(b)) != -1){
                buffer.write(b, 0 , len);
            }
            is.close();

            countriesJSONString = buffer.toString();
        } catch (IOException e) {
        }
        // If reading failed, the string is still null when it reaches the parser.
        countryList = parseCountryListFromJSONString(countriesJSONString);
    }

    private List<Country> parseCountryListFromJSONString(String countriesJSON) {
        List<Country> countriesArray = new ArrayList<>();

        try {
            // A JSON error stops the loop and is logged; countries added before it are still
            // returned.
            JSONArray countriesJSONArray = new JSONArray(countriesJSON);

            for(int index = 0; index < countriesJSONArray.length(); index++) {
                JSONObject countryJSON = countriesJSONArray.optJSONObject(index);

                // Array entries that are not objects are skipped.
                if(countryJSON != null) {
                    String countryName = countryJSON.optString("name");
                    List<String> countryCallingCodes = new ArrayList<>();
                    JSONArray callingCodes = countryJSON.optJSONArray("callingCode");
                    for(int i = 0; i < callingCodes.length(); i++) {
                        countryCallingCodes.add(callingCodes.optString(i));
                    }
                    // A country is kept only if it has at least one calling code and the first
                    // code is non-empty. For example, {"name":"X","callingCode":[""]} is dropped.
                    if(countryCallingCodes.size() > 0 && !callingCodes.optString(0).equals("") && callingCodes.optString(0) != null) {
                        Country country = new Country(countryName, countryCallingCodes);
                        countriesArray.add(country);
                    }
                }
            }
        } catch (JSONException e) {
            Log.d("PARSE JSON ERROR", "ERROR IN PARSING COUNTRY LIST JSON");
            e.printStackTrace();
        }

        return countriesArray;
    }

    public List<Country> getCountryList() {
        return countryList;
    }

}
