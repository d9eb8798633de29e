/*
 * Holds process-wide static state that the app's classes share: a lock object, run flags, screen
 * metrics, the preferences handle, counts of characters and images, and the table names and column
 * lists for the character databases. Most fields keep their language defaults until other code
 * assigns them.
 */
package alnorio.y.prettygirls;

import android.content.SharedPreferences;

public class Global {
	public static Object lock = new Object();
	public static boolean widgetUpdate = false;
	public static boolean screenON = true;
	public static int screen_width;
	public static int screen_height;
	/**
	 * Stays null until HomeIconActivity.onCreate assigns it, so any code that reads it before then
	 * gets null.
	 */
	public static SharedPreferences prf;
	public static boolean threadSuspended;
	public static boolean serviceStarting = false;		// sericeがスタートされたかどうかを示す

	public static int chara_num = 3;				// キャラの総数

	public static int[] myAppWidgetIds;
	public static boolean charaDraw = true;          // キャラを描画してもいいかどうかを示す

	public static int background_num = 7;
	public static int ayame_num = 20;
	public static int monica_num = 20;
	public static int freesia_num = 20;
	/**
	 * HomeIconActivity's password dialog checks whether this is 0 to decide which value to store
	 * under the "upgrade" preference. No code in these files assigns it.
	 */
	public static int upgrade;							// 有料版化ステータス
	public static float aspectRatio;
	public static int rotation;

	public static String chara_table = "chara_display";		// キャラ情報DB名
	public static String chara_widget_table = "chara_widget_table";	// widgetIDとキャラテーブル名をヒモ付けするDB名

		// ウィジェット用データベース
	public static String sql_chara_display
		= "(chara_id text primary key, chara1_OFF, chara1_1, chara1_2, chara1_3, "
			+ "chara1_4, chara1_5, chara1_6, chara1_7, chara1_8, chara1_9, "
			+ "chara1_10, chara1_11, chara1_12, chara1_13, chara1_14, chara1_15, "
			+ "chara1_16, chara1_17, chara1_18, chara1_19, chara1_20, "
			+ "reserve1 text, reserve2 text, reserve3 text, "
			+ "reserve4 integer, reserve5 integer, reserve6 integer, reserve7 integer, "
			+ "reserve8 integer, reserve9 integer, reserve10 integer)";

	/**
	 * Parenthesized column list with the same layout as sql_chara_display, but keyed by the pair
	 * of widget_id and chara_id, so each widget holds its own row per character. The numbered
	 * chara1 columns carry no type, which SQLite accepts.
	 */
	public static String sql_chara_widget_display
		= "(widget_id text, chara_id text, chara1_OFF, chara1_1, chara1_2, chara1_3, "
			+ "chara1_4, chara1_5, chara1_6, chara1_7, chara1_8, chara1_9, "
			+ "chara1_10, chara1_11, chara1_12, chara1_13, chara1_14, chara1_15, "
			+ "chara1_16, chara1_17, chara1_18, chara1_19, chara1_20, "
			+ "reserve1 text, reserve2 text, reserve3 text, "
			+ "reserve4 integer, reserve5 integer, reserve6 integer, reserve7 integer, "
			+ "reserve8 integer, reserve9 integer, reserve10 integer, "
			+ "PRIMARY KEY(widget_id, chara_id))";
}
