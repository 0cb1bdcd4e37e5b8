/*
 * Feeds a list of strings to a spinner, using the platform's standard layouts for the closed item
 * and the dropdown rows.
 */
package com.Dorsanex.driver.Classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StringsSpinnerAdapter extends ArrayAdapter<String> {

    public StringsSpinnerAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
