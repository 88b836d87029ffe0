/*
 * Builds a province, city and district tree from an asset XML once in onCreate, then drives three
 * cascading spinners from it. Choosing a province refills the cities and the districts of the
 * first city; choosing a city refills the districts. The confirm button reads the three current
 * selections back through the same tree and hands the names and zip code to the listener before it
 * closes. The in-memory lists never change after loading, and every spinner adapter is rebuilt
 * from them.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.CityModel;
import com.lannoro.pmkoo.model.DistrictModel;
import com.lannoro.pmkoo.model.ProvinceModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Region picker: province, city and district from the app's assets/province_data.xml
 * (&lt;province name&gt;&lt;city name&gt;&lt;district name zipcode/&gt;). Confirm hands the names and the
 * district's zip code to the listener.
 */
public class AddressSelectorDialog extends Dialog {

	public interface AddressSelectorListener {
		void callback(String province, String city, String area, String postCode);
	}

	/**
	 * Kept as an Activity because the assets and the spinner adapters are created from it.
	 */
	private Activity context;
	private AddressSelectorListener listener;
	private List<ProvinceModel> provinces;
	private Spinner provinceView, cityView, districtView;

	public AddressSelectorDialog(Activity context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only one listener is kept, and a second call replaces the first. It is read when confirm is
	 * tapped, so it can be set before or after show().
	 */
	public void addListener(AddressSelectorListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_selector);
		// The window is as wide as the screen, so that each of the three names has room.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		provinces = loadProvinces();
		provinceView = (Spinner) findViewById(R.id.id_province);
		cityView = (Spinner) findViewById(R.id.id_city);
		districtView = (Spinner) findViewById(R.id.id_district);
		List<String> names = new ArrayList<String>();
		for (ProvinceModel p : provinces) names.add(p.getName());
		provinceView.setAdapter(names(names));
		// Fills the city spinner and the first city's districts for province 0 at once, so all
		// three spinners hold data before any selection event arrives.
		showCities(0);
		provinceView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		cityView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A newly chosen city always starts at its first district.
				showDistricts(city(), 0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The district position indexes the district list of whatever city city() resolves
				// at tap time.
				DistrictModel district = city().getDistrictList().get(districtView.getSelectedItemPosition());
				if (null != listener) {
					listener.callback(provinces.get(provinceView.getSelectedItemPosition()).getName(),
							city().getName(), district.getName(), district.getZipcode());
				}
				dismiss();
			}
		});
	}

	/**
	 * Resolves the selected city from the two spinner positions. The city position is clamped to 0
	 * when it is -1 (nothing selected) or past the end. That happens when the province has changed
	 * but the city spinner still reports a position from the old, longer list: old position 5
	 * under a new province with 3 cities yields city 0.
	 */
	private CityModel city() {
		ProvinceModel p = provinces.get(provinceView.getSelectedItemPosition());
		int c = cityView.getSelectedItemPosition();
		return p.getCityList().get(c < 0 || c >= p.getCityList().size() ? 0 : c);
	}

	private void showCities(int province) {
		List<String> names = new ArrayList<String>();
		for (CityModel c : provinces.get(province).getCityList()) names.add(c.getName());
		cityView.setAdapter(names(names));
		// The districts follow the first city because the new city adapter starts at position 0.
		showDistricts(provinces.get(province).getCityList().get(0), 0);
	}

	private void showDistricts(CityModel city, int selected) {
		List<String> names = new ArrayList<String>();
		for (DistrictModel d : city.getDistrictList()) names.add(d.getName());
		districtView.setAdapter(names(names));
		// Every caller passes 0, so a refilled district spinner always shows its first row.
		districtView.setSelection(selected);
	}

	/**
	 * Uses the platform's simple spinner rows for both the closed spinner and its drop-down list.
	 */
	private ArrayAdapter<String> names(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Streams the XML with a pull parser and builds the tree from document order. A province tag
	 * opens a new province, a city joins the latest province, and a district with its zipcode
	 * joins the latest city. Text and end tags are skipped. Any exception is printed, and the list
	 * parsed so far is returned, which may be empty. The stream is closed either way.
	 */
	private List<ProvinceModel> loadProvinces() {
		List<ProvinceModel> list = new ArrayList<ProvinceModel>();
		try {
			InputStream in = context.getAssets().open("province_data.xml");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				ProvinceModel province = null;
				CityModel city = null;
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e != XmlPullParser.START_TAG) continue;
					// Read before the tag is identified, since all three tags carry a name
					// attribute.
					String name = parser.getAttributeValue(null, "name");
					if ("province".equals(parser.getName())) {
						province = new ProvinceModel(name, new ArrayList<CityModel>());
						list.add(province);
					} else if ("city".equals(parser.getName())) {
						city = new CityModel(name, new ArrayList<DistrictModel>());
						province.getCityList().add(city);
					} else if ("district".equals(parser.getName())) {
						city.getDistrictList().add(new DistrictModel(name, parser.getAttributeValue(null, "zipcode")));
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
