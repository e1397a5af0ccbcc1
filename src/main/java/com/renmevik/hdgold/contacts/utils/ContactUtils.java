/*
 * Resolves a phone number to its contact's display name and photo through the contacts provider's
 * PhoneLookup filter. The private lookup runs one query per call and returns the first matching
 * row's column, turning an unmatched number or any query failure into null. getName,
 * getLargeContactsPhoto and the static getContactNameAndPhotoUri all build on it; the static one
 * uses the Application instance as its context and runs two queries per number.
 */
package com.renmevik.hdgold.contacts.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.renmevik.hdgold.main.Application;

import java.io.InputStream;

/**
 * Looks numbers up in the phone's contacts.
 */
public class ContactUtils {

    private final Context context;

    public ContactUtils(Context context) {
        this.context = context;
    }

    /**
     * The first match's value of a PhoneLookup column; null when the number is no contact or the
     * contacts can't be read.
     */
    private String lookup(String number, String column) {
        // Uri.encode escapes characters such as + and # so the number stays a single path segment
        // of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Try-with-resources closes the cursor on every return or exception; a null cursor is
        // skipped at close.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName(String number) {
        return lookup(number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public Bitmap getLargeContactsPhoto(String number) {
        String photoUri = lookup(number, ContactsContract.PhoneLookup.PHOTO_URI);
        // No contact, or a contact without a photo, returns null without opening a stream.
        if (photoUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(photoUri))) {
            // decodeStream yields null when the bytes are not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static StoredContacts getContactNameAndPhotoUri(String number) {
        ContactUtils contactUtils = new ContactUtils(Application.getInstance());
        StoredContacts storedContacts = new StoredContacts();
        String name = contactUtils.getName(number);
        // A second provider query for the same number, separate from the name lookup.
        String photoUri = contactUtils.lookup(number, ContactsContract.PhoneLookup.PHOTO_URI);
        // Unmatched fields keep StoredContacts' empty-string defaults, so callers get "" rather
        // than null.
        if (name != null) {
            storedContacts.name = name;
        }
        if (photoUri != null) {
            storedContacts.photoUri = photoUri;
        }
        return storedContacts;
    }
}
