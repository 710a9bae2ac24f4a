/*
 * Immutable description of one share target. The three-argument constructor makes an enabled item,
 * and the four-argument one sets enabled explicitly. Icon and name are Android resource ids.
 */
package com.elnoren.share.document;

/**
 * One share target: its id (ShareItems.ITEM_*), icon, name and whether it can be used here.
 */
public class ShareItem {

	private final int id;
	private final int iconRes;
	private final int nameRes;
	private final boolean enabled;

	public ShareItem(int id, int iconRes, int nameRes) {
		this(id, iconRes, nameRes, true);
	}

	public ShareItem(int id, int iconRes, int nameRes, boolean enabled) {
		this.id = id;
		this.iconRes = iconRes;
		this.nameRes = nameRes;
		this.enabled = enabled;
	}

	public int getId() {
		return id;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getNameRes() {
		return nameRes;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
