/*
 * Carries one language's title and lyrics, and Gson fills the fields by matching JSON keys to
 * these exact names.
 */
package com.quavanix.objects;

/**
 * One language's entry in the chalisa table, read by Gson from SqlLiteDbHelper's JSON.
 */
public class ChalisaInfo {

    public String Title;

    public String Lyrics;
}
