package com.welvito.inmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.Button;
import org.robolectric.RuntimeEnvironment;
import com.welvito.inm.R;
import com.welvito.inmp.stubs.ContactsProvider;
import com.welvito.inmp.stubs.WidgetManagerShadow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetManagerShadow.class)
public class ScratchWidgetTest {
    private static void contact(ContentResolver cr, long contactId, String name, long group, String number) {
        ContentValues m = new ContentValues();
        m.put(Data.CONTACT_ID, contactId); m.put("display_name", name);
        m.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE); m.put("data1", group);
        cr.insert(Data.CONTENT_URI, m);
        if (number != null) {
            ContentValues p = new ContentValues();
            p.put(Data.CONTACT_ID, contactId); p.put("display_name", name);
            p.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE); p.put("data1", number);
            cr.insert(Data.CONTENT_URI, p);
        }
    }

    @Test public void fillsButtons() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        ContentValues g = new ContentValues(); g.put(Groups.TITLE, "Other");
        long other = ContentUris.parseId(cr.insert(Groups.CONTENT_URI, g));
        g.put(Groups.TITLE, "ICE - emergency contacts");
        Uri gu = cr.insert(Groups.CONTENT_URI, g);
        long group = ContentUris.parseId(gu);
        System.out.println("SCRATCH group uri " + gu);
        contact(cr, 1, "Alice", group, "555-0101");
        contact(cr, 2, "Bob", group, "555-0102");
        contact(cr, 3, "NoPhone", group, null);
        contact(cr, 4, "Carol", other, "555-0103");

        Cursor c = cr.query(Groups.CONTENT_SUMMARY_URI, new String[]{Groups._ID, Groups.TITLE, Groups.SUMMARY_WITH_PHONES}, null, null, null);
        while (c.moveToNext()) System.out.println("SCRATCH summary " + c.getLong(0) + " " + c.getString(1) + " phones=" + c.getInt(2));
        c.close();
        c = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{"2"}, null);
        System.out.println("SCRATCH phones for 2: count=" + c.getCount() + " cols=" + java.util.Arrays.toString(c.getColumnNames()));
        c.close();
        assertNull(cr.query(Uri.parse("content://com.android.contacts/raw_contacts"), null, null, null, null));

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        System.out.println("SCRATCH shadow class " + shadowOf(awm).getClass().getName());
        int id = shadowOf(awm).createWidget(INMAppWidgetProvider.class, R.layout.widget1);
        int[] ids = awm.getAppWidgetIds(new android.content.ComponentName(app, INMAppWidgetProvider.class));
        System.out.println("SCRATCH ids " + java.util.Arrays.toString(ids));
        new INMAppWidgetProvider().onUpdate(app, awm, ids);
        View v = shadowOf(awm).getViewFor(id);
        Button b1 = v.findViewById(R.id.button1), b2 = v.findViewById(R.id.button2);
        System.out.println("SCRATCH b1='" + b1.getText() + "' vis=" + b1.getVisibility() + " b2='" + b2.getText() + "' vis=" + b2.getVisibility());
        assertEquals("Call Alice", b1.getText().toString());
        assertEquals("Call Bob", b2.getText().toString());
        assertEquals(View.VISIBLE, b1.getVisibility());
        assertEquals(View.VISIBLE, b2.getVisibility());
    }
}
