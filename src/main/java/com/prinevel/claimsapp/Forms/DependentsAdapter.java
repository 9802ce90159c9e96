package com.prinevel.claimsapp.Forms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the forms' dependents, one description per row. It works on the given list itself, so
 * remove(...) takes the dependent out of that list too.
 */
public class DependentsAdapter extends ArrayAdapter<Dependent> {

	public DependentsAdapter(Activity activity, ArrayList<Dependent> dependents) {
		super(activity, android.R.layout.simple_list_item_1, dependents);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvDescription = (TextView) super.getView(position, convertView, parent);
		tvDescription.setText(this.getItem(position).getDescription());
		return tvDescription;
	}
}
