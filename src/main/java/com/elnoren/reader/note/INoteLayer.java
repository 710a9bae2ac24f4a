/*
 * Declares the operations only; every kind of note implements them, so callers can handle any note
 * through this type.
 */
package com.elnoren.reader.note;

/**
 * A note shown on a page (a drawn mark or a text tag), as the selection and the menu handle it.
 */
public interface INoteLayer {

    void setNormalBg();

    void setSelectedBg();

    void setSelected(boolean selected);

    boolean isSelected();

    void delete();

    void setColor(int color);

    void setPenWidth(int width);

    void show();
}
