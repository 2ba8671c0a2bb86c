/*
 * Shows a three-row list of about, help and web page entries. Tapping a row opens
 * TAboutDetailsActivity with the row's position, so the details screen can pick its content.
 */
package com.calnedex.babycaret6.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calnedex.babycaret6.R;

/**
 * About list; a row opens TAboutDetailsActivity with its "index" (0 about, 1 help, 2 web page).
 */
public class TAboutActivity extends TBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabout);
		setBackTitle(R.drawable.back_img_t5);
		setBaseTitle(getString(R.string.about_our));
		ListView mListView = (ListView) findViewById(R.id.listview);
		// The order of this array sets the "index" each row sends, so reordering it changes what
		// each row opens.
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {getString(R.string.about), getString(R.string.help), getString(R.string.web)}));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TAboutActivity.this, TAboutDetailsActivity.class);
				// position is 0, 1 or 2, taken straight from the tapped row.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}
}
