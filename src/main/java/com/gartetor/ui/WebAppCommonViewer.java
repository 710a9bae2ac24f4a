package com.gartetor.ui;

/**
 * The viewer of the web apps whose useClientTool is 2.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
