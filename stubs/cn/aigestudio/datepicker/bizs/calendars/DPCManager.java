/*
 * Stand-in for the month-grid date picker library's DPCManager, written for this project
 * from the app's calls. It holds the list of days ("yyyy-M-d" text, as the DatePicker
 * reports them) that get the decor's background.
 */
package cn.aigestudio.datepicker.bizs.calendars;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DPCManager {
	private static DPCManager instance;

	private List<String> decorBG = Collections.emptyList();

	private DPCManager() {
	}

	public static synchronized DPCManager getInstance() {
		if (instance == null) {
			instance = new DPCManager();
		}
		return instance;
	}

	/** Keeps a copy of the days to mark; null clears the list. */
	public void setDecorBG(List<String> days) {
		decorBG = days == null ? Collections.<String>emptyList()
				: Collections.unmodifiableList(new ArrayList<String>(days));
	}

	public List<String> getDecorBG() {
		return decorBG;
	}
}
