package com.elnoren.core;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base screen that hosts support fragments; RoboGuice injects its fields in onCreate.
 */
public class DefaultFragmentActivity extends RoboFragmentActivity {
}
