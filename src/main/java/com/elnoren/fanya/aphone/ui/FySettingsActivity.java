/*
 * App-specific subclass of the inherited settings screen; it adds no behaviour.
 */
package com.elnoren.fanya.aphone.ui;

import com.gartetor.ui.settings.SettingsActivity;

public class FySettingsActivity extends SettingsActivity {

}
