/*
 * Declares an activity with no behaviour beyond what Activity provides.
 */
package com.taldavio.adcloudcp.activity;

import android.app.Activity;

public class LocationActivity extends Activity {
}
