package nt.hindi.suvichar.sliding;

/**
 * One row of the navigation drawer: its title, its icon and, for the rows that have one, the
 * counter text shown beside the title.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private boolean isCounterVisible = false;
	private String count = "0";

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public NavDrawerItem(String title, int icon, boolean isCounterVisible, String count) {
		this.title = title;
		this.icon = icon;
		this.isCounterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() {
		return this.title;
	}

	public int getIcon() {
		return this.icon;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}

	public String getCount() {
		return this.count;
	}
}
