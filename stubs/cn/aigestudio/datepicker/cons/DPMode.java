/*
 * Stand-in for the month-grid date picker library's DPMode, written for this project from
 * the app's calls. The app only uses SINGLE: a tap on a day picks that one day.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
	SINGLE
}
