/*
 * App-specific subclass of the inherited cache-clearing service; it adds no behaviour.
 */
package com.elnoren.fanya.aphone.ui;

import com.gartetor.ui.settings.ClearCacheService;

public class FyClearCacheService extends ClearCacheService {

}
