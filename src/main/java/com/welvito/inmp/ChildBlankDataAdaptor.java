/*
 * Adapts a list of string maps to list rows, each row showing the map's name and phoneType values
 * in two text views. Rows reuse recycled views through a ViewHolder kept in the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvito.inm.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ChildBlankDataAdaptor extends BaseAdapter {


	ImageView thumb_image; 
	List<HashMap<String, String>> childDataCollection;
	Activity activity;
	LayoutInflater inflater;
	ViewHolder holder;

	static class ViewHolder {
	    TextView inmChild;
	    TextView inmDevice;
	    ImageView inmPhoto;
	  }
	
	public ChildBlankDataAdaptor() {
	}

	public ChildBlankDataAdaptor(Activity act,
			List<HashMap<String, String>> list) {
		this.childDataCollection = list;
		activity = act;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return childDataCollection.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so row data has to be read
	 * from childDataCollection itself.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		// Only a newly inflated view gets a holder; a recycled view carries the one stored in its
		// tag, which is why setTag must happen before the view is first returned.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_view_row, null);
			holder = new ViewHolder();
			holder.inmChild = (TextView) vi.findViewById(R.id.inmChild); 
			holder.inmDevice = (TextView) vi.findViewById(R.id.inmDevice);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		
		// A map without the "name" or "phoneType" key yields null, and TextView shows null text as
		// empty.
		String childName = childDataCollection.get(position).get("name"); 
		String phoneType = childDataCollection.get(position).get("phoneType");
		
		holder.inmChild.setText(childName);
		holder.inmDevice.setText(phoneType);

		
		return vi;
	}
}
