/*
 * Static values the reader shares: the cover width and height, set from the app's dimensions, and
 * the temporary image file, resolved against homeFolder when this class first loads.
 */
package com.elnoren.reader;

import com.elnoren.util.ConstantModule;

import java.io.File;

public class Constant {

    /** Cover size in pixels, set from the app's dimensions at start. */
    public static int COVER_WIDTH;
    public static int COVER_HEIGHT;

    /** Where the reader leaves an image for ReaderImageActivity to show. */
    public static File TEMP_READER_IMAGE_FILE = new File(ConstantModule.homeFolder, "temp_reader_image");
}
