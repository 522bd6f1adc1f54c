/*
 * Holds fixed layout values for the URCap's Swing screens: pixel spacings, a header font size,
 * component sizes and a light gray. Instance getters hand back the class constants unchanged.
 */
package com.callara.urcap.dg3f.impl;

import java.awt.Color;
import java.awt.Dimension;

class DeltoStyle {
	private static final int HORIZONTAL_SPACING = 10;
	private static final int VERTICAL_SPACING = 10;
	private static final int LARGE_VERTICAL_SPACING = 25;
	private static final int XLARGE_VERTICAL_SPACING = 50;
	private static final int SMALL_HEADER_FONT_SIZE = 16;
	/**
	 * Each size getter returns this same shared Dimension object, and Dimension is mutable, so a
	 * caller that edits it changes the size every later caller receives. Copy it before adjusting.
	 */
	private static final Dimension LABEL_SIZE = new Dimension(160, 30);
	private static final Dimension SMALL_TEXTFIELD_SIZE = new Dimension(60, 30);
	private static final Dimension MIDDLE_TEXTFIELD_SIZE = new Dimension(120, 30);
	private static final Dimension LARGE_TEXTFIELD_SIZE = new Dimension(180, 30);
	private static final Dimension TEXTFIELD_SIZE = new Dimension(240, 30);
	private static final Dimension MIDDLE_BUTTON_SIZE = new Dimension(120, 50);
	/**
	 * RGB 230,230,230, a little lighter than Color.LIGHT_GRAY (192,192,192).
	 */
	private static final Color LIGHT_GRAY_2 = new Color(230, 230, 230);

	public int getHorizontalSpacing() {
		return HORIZONTAL_SPACING;
	}

	public int getVerticalSpacing() {
		return VERTICAL_SPACING;
	}

	public int getExtraLargeVerticalSpacing() {
		return XLARGE_VERTICAL_SPACING;
	}

	public int getLargeVerticalSpacing() {
		return LARGE_VERTICAL_SPACING;
	}

	public int getSmallHeaderFontSize() {
		return SMALL_HEADER_FONT_SIZE;
	}

	public Dimension getLabelSize() {
		return LABEL_SIZE;
	}

	public Dimension getTextFieldSize() {
		return TEXTFIELD_SIZE;
	}

	public Dimension getSmallTextFieldSize() {
		return SMALL_TEXTFIELD_SIZE;
	}

	public Dimension getMiddleTextFieldSize() {
		return MIDDLE_TEXTFIELD_SIZE;
	}

	public Dimension getLargeTextFieldSize() {
		return LARGE_TEXTFIELD_SIZE;
	}

	public Dimension getMiddleButtonSize() {
		return MIDDLE_BUTTON_SIZE;
	}

	public Color getColorLightGray2() {
		return LIGHT_GRAY_2;
	}
}
