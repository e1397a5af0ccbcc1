package com.renmevik.hdgold.contacts.utils;

/**
 * A contact's name and photo URI, both empty when the number is not a contact.
 */
public class StoredContacts {
    public String name = "";
    public String photoUri = "";
}
