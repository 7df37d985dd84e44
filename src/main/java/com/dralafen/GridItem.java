/*
 * Holds four package-visible strings for one grid entry, with no checks or defaults.
 */
package com.dralafen;

/**
 * One cell of the promo grid, filled by GridAdapter.addItem.
 */
public class GridItem {
	String name;
	String description;
	String url;
	String points;
}
