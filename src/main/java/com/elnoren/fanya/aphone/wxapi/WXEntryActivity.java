/*
 * Exposes WXEntryActivity2 in this package, adding no behaviour of its own.
 */
package com.elnoren.fanya.aphone.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2
{}
