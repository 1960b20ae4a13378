/*
 * Adds no behaviour of its own: onCreate only forwards to BaseActivity, so subclasses get its
 * setup unchanged.
 */
package com.galvinex.mnews.base;

import android.os.Bundle;

import galvinex.com.news.components.BaseActivity;

public class BaseThemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
