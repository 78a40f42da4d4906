/*
 * Adapts a list of household members to list rows showing "first last" and the phone type, reusing
 * recycled rows through a ViewHolder in the view tag. Its private helpers look up a contact photo
 * by name. queryAllRawContacts walks the raw contacts, detailsForContact compares each contact's
 * normalized display name with the requested one, and on a match queryContactBitmap loads and
 * decodes that contact's photo bytes.
 */
package com.welvito.inmp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvito.inm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ChildDataAdapter extends BaseAdapter {


	ImageView thumb_image; 
	List<HouseholdMember> childDataCollection;
	Activity activity;
	LayoutInflater inflater;
	ViewHolder holder;

	static class ViewHolder {
	    TextView inmChild;
	    TextView inmDevice;
	    ImageView inmPhoto;
	  }
	
	public ChildDataAdapter() {
	}

	public ChildDataAdapter(Activity act, ArrayList<HouseholdMember> list
			) {
		this.childDataCollection = list;
		activity = act;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return childDataCollection.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		String childName = "";

		// Views are inflated and their children looked up only when no recycled view is passed in;
		// otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_view_row, null);
			holder = new ViewHolder();
			holder.inmChild = (TextView) vi.findViewById(R.id.inmChild); 
			holder.inmDevice = (TextView) vi.findViewById(R.id.inmDevice);


			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}


		// Java string concatenation prints a null first or last name as the word null, e.g. a null
		// last name gives "Sam null".
		childName = 
				childDataCollection.get(position).getFirstName() + " " +
				childDataCollection.get(position).getLastName(); 
		String phoneType = childDataCollection.get(position).getPhoneType();

		
		holder.inmChild.setText(childName);
		holder.inmDevice.setText(phoneType);

		
		return vi;
	}
	
	//////////////////////////////MANAGE CONTACT PHOTOS FOR CHILDREN ON PARENTS DEVICE //////////////////////////////
	
	private Bitmap queryAllRawContacts(String contact) {
	    // Every raw contact row is scanned, so a contact with several raw contacts is checked once
	    // per row. The first non-null photo wins, and the cursor is closed on both the early and
	    // the normal exit.
	    String[] projection = new String[]{ContactsContract.RawContacts.CONTACT_ID,ContactsContract.RawContacts.DELETED};
	    Cursor cursor = activity
	        .getContentResolver()
	        .query(ContactsContract.RawContacts.CONTENT_URI, projection, null, null, null);
	    int contactIdIndex   = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
	    int deletedIndex     = cursor.getColumnIndex(ContactsContract.RawContacts.DELETED);
	    if (cursor.moveToFirst()) {
	        while (!cursor.isAfterLast()) {
	            int contactId = cursor.getInt(contactIdIndex);
	            // DELETED holds 0 or 1, and rows flagged 1 are skipped.
	            boolean deleted = cursor.getInt(deletedIndex) == 1;
	            		if (!deleted) {
	            			Bitmap result = detailsForContact(contactId,contact);
	            				if(result != null){
	            					cursor.close();
	            					return result; 
	            				}
	            		}
	            		cursor.moveToNext();
	        }
	    }       
	    cursor.close();
		return null;
	}
	
	/**
	 * Fetches the display name and photo id of the single contact whose _ID matches, then returns
	 * its photo only when the names match.
	 */
	private Bitmap detailsForContact(int contactId,String contactname) {
	    String[] projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME,ContactsContract.Contacts.PHOTO_ID};
	    String selection = ContactsContract.Contacts._ID+"=?";
	    String[] selectionArgs = new String[]{String.valueOf(contactId)};
	    Cursor cursor = activity.getContentResolver()
	            .query(ContactsContract.Contacts.CONTENT_URI,
	            projection, 
	            selection, 
	            selectionArgs, 
	            null);

	    if (cursor.moveToFirst()) {
	        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        String photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

	        //Remove spaces
	        name = name.toLowerCase(Locale.ENGLISH).replaceAll("\\s", "");
	        
	        // Both names are lowercased and stripped of all whitespace before comparing, so "Big
	        // Sis" and "bigsis" count as equal.
	        contactname = contactname.toLowerCase(Locale.ENGLISH).replaceAll("\\s", "");
	        
            if (name.equalsIgnoreCase("janedoe"))
            	Log.d("JANE DOE","PHOTO_ID:" + photoId);
            
	        if(name.equalsIgnoreCase(contactname)){
	        	cursor.close();
				// The cursor is closed before queryContactBitmap opens its own query.
				return queryContactBitmap(photoId);
	        }
	    }
	    cursor.close();
	    return null;
	}
	
    /**
     * Reads the PHOTO blob from the data row whose _ID equals the photo id and returns null when
     * no row matches.
     */
    private Bitmap queryContactBitmap(String photoId){
        Cursor cursor = activity.getContentResolver()
             .query(ContactsContract.Data.CONTENT_URI,
                 new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                 ContactsContract.Data._ID+"=?",
                 new String[] {photoId},
                 null);
        Bitmap photoBm = null;
        if (cursor.moveToFirst()) {
            byte[] photoBlob = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
            photoBm = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
        } 
        cursor.close();
        return photoBm;
    }
}
