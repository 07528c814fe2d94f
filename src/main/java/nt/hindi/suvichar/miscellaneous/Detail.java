/*
 * Holds one record with an id, a category string, the detail text, favourite and random-status int
 * flags and an index, exposed through getters and setters. The string constants name the table and
 * its keys. CATEGORY maps to "writer", and DETAIL reuses the table name.
 */
package nt.hindi.suvichar.miscellaneous;

public class Detail {
	public static final String TABLE_NAME = "suvichar";
	public static final String ID = "id";
	public static final String CATEGORY = "writer";
	public static final String DETAIL = TABLE_NAME;
	public static final String RANDOMSTATUS = "randomstatus";
	public static final String DETAILINDEX = "detailindex";
	public static final String FAVOURITE = "favourite";

	/**
	 * Flag values for the favourite field, also used as the default for randomstatus: 1 means set
	 * and 0 means not set.
	 */
	public static int FAVOURITE_ACTIVE = 1;
	public static int FAVOURITE_INACTIVE = 0;

	public Detail() {
	}

	private int id;
	private String category;
	private String detail;
	/**
	 * With the no-arg constructor both flags start at FAVOURITE_INACTIVE (0), id and detailindex
	 * start at 0, and the strings start as null.
	 */
	private int favourite = FAVOURITE_INACTIVE;
	private int randomstatus = FAVOURITE_INACTIVE;
	private int detailindex;

	/**
	 * Arguments are stored as given, in this order, with no range check, so any int is accepted
	 * for the flags.
	 */
	public Detail(int id, String category, String detail, int favourite, int randomstatus, int detailindex) {
		this.id = id;
		this.category = category;
		this.detail = detail;
		this.favourite = favourite;
		this.randomstatus = randomstatus;
		this.detailindex = detailindex;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getFavourite() {
		return this.favourite;
	}

	public void setFavourite(int favourite) {
		this.favourite = favourite;
	}

	public int getRandomStatus() {
		return this.randomstatus;
	}

	public void setRandomStatus(int randomstatus) {
		this.randomstatus = randomstatus;
	}

	public int getDetailIndex() {
		return this.detailindex;
	}

	public void setDetailIndex(int index) {
		this.detailindex = index;
	}
}
