/*
 * Card bean that sorts by cardorder. It parses nothing itself and returns null for appendUrlParms
 * instead of the base class's empty string.
 */
package com.elnoren.fanya.common.model;

public class Card extends BaseGearBean implements Comparable<Card> {
	private static final long serialVersionUID = -3311642835249410011L;

	public String knowledgeid;
	public String title;
	public String knowledgeTitile;
	public String description;
	public int cardorder;
	public int cardIndex;
	public String theme;

	@Override
	public void parseJsonData() {
	}

	@Override
	public String appendUrlParms() {

		return null;
	}

	@Override
	public int compareTo(Card another) {
		// Sorts ascending: cardorder 2 against 5 gives -3, so the first card comes first.
		return cardorder - another.cardorder;
	}

	@Override
	public String toString() {
		return "Card [knowledgeid=" + knowledgeid + ", title=" + title + ", description=" + description + ", cardorder="
				+ cardorder + ", theme=" + theme + "]";
	}

}
