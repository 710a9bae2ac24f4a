/*
 * Gives the app and the reader a fixed set of static statistics hooks, one for each user action,
 * such as scanning a barcode, opening an app or annotating a page, and each takes a Context. Every
 * method body is empty, so a call has no effect and never reads its Context. Callers may invoke
 * the hooks in any order, and nothing is kept between calls.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * Stand-in for the usage-statistics SDK, which is not available here: every event is dropped.
 * com.elnoren.util.StatWrapper calls the reader events (onPause, onAnno...) by reflection.
 */
public class StatWrapper {

    public static void onStartApplication(Context context) {
    }

    public static void onGetDeviceInfo(Context context, String meta) {
    }

    public static void onAppInstall(Context context, String meta) {
    }

    public static void onOpenRssFavorite(Context context) {
    }

    public static void onOpenScanHistory(Context context) {
    }

    public static void onOpenBorrowInfo(Context context) {
    }

    public static void onUseSubscribe(Context context) {
    }

    public static void onOpenApp(Context context, String appId) {
    }

    public static void onScanBarcode(Context context) {
    }

    public static void onScanBarcodeManual(Context context) {
    }

    /**
     * Keep this method public and static, with this exact name and a single Context parameter;
     * callers that look it up reflectively fail if that signature changes.
     */
    public static void onPause(Context context) {
    }

    public static void onAnnoList(Context context) {
    }

    public static void onShareAnno(Context context) {
    }

    public static void onOpenSharedAnno(Context context) {
    }

    public static void onAnnoLine(Context context) {
    }

    public static void onAnnoLiberaline(Context context) {
    }

    public static void onAnnoHighlight(Context context) {
    }

    public static void onAnnohLink(Context context) {
    }

    public static void onAnnoNote(Context context) {
    }

    public static void onAnnoBrush(Context context) {
    }

    public static void onAnnoChangeColor(Context context) {
    }

    public static void onAnnoChangeLine(Context context) {
    }
}
