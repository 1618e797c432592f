/*
 * Keeps the app's login session and settings in a private SharedPreferences file named
 * "SpeedRestoLogin", with one setter and, for most keys, one getter per key. The constructor opens
 * the file and creates a single Editor that every setter reuses. Each setter puts one value and
 * commits at once, so the value is on disk before the call returns. Getters read straight from the
 * preferences with a per-key default, so reading a key that was never written still yields a
 * usable value.
 */
package net.weldevik.speedresto.update.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LoginPrefs {
	/**
	 * The Editor is created once here and shared by all setters. Each setter commits right after
	 * its own put, so no pending change is left for a later setter to write.
	 */
	public LoginPrefs(Context c) {
		this.context = c;
		this.prefs = context.getSharedPreferences("SpeedRestoLogin",
				Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}

	int counter = 0;

	// Context
	Context context;

	// Shared preferences
	SharedPreferences prefs;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	private static String LOG_TAG = "g";

	/**
	 * commit() writes synchronously on the calling thread and replaces any earlier value under
	 * "printer_cashier", which getPrinterCashier then returns.
	 */
	public void setPrinterCashier(String name) {
		editor.putString("printer_cashier", name);
		editor.commit();
		Log.d(LOG_TAG, "printer cashier name modified");
	}
	
	public void setDisc(String x) {
		editor.putString("disc", x);
		editor.commit();
	}

	public void setIdManajemen(String x) {
		editor.putString("id_manajemen", x);
		editor.commit();
	}

	
	public void setPrinterKitchen(String name) {
		editor.putString("printer_kitchen", name);
		editor.commit();
		Log.d(LOG_TAG, "printer cashier name modified");
	}
	
	/**
	 * Pairs with isLoggedIn, which reports false until this has stored true.
	 */
	public void setLoggedIn(boolean session) {
		editor.putBoolean("isLoggedIn", session);
		editor.commit();
		Log.d(LOG_TAG, "User login session modified!");
	}

	public void setNotifOn(boolean session) {
		editor.putBoolean("isNotifOn", session);
		editor.commit();
		Log.d(LOG_TAG, "Notification change");
	}

	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	/**
	 * Whatever string is passed is stored under "account_lvl" and is what getAccountLevel returns.
	 */
	public void setAccountLevel(String password) {
		editor.putString("account_lvl", password);
		editor.commit();
	}
	
	public void setVersion(String version) {
		editor.putString("version", version);
		editor.commit();
		Log.d(LOG_TAG, "version modified");
	}

	public String getLastTableUpdate() {
		return prefs.getString("last_meja_update", "");
	}

	public String getLastMenuUpdate() {
		return prefs.getString("last_menu_update", "");
	}
	
	public String getManagementName() {
		return prefs.getString("nama_manajemen", "");
	}

	

	public String getPassword() {
		return prefs.getString("password", "");
	}

	/**
	 * Defaults to 1 when setPrinterMethod has never been called.
	 */
	public int getPrinterMethod() {
		return prefs.getInt("printer_method", 1);
	}


	public String getPrinterBar() {
		return prefs.getString("printer_bar", "");
	}

	public String getPrinterCashier() {
		return prefs.getString("printer_cashier", "");
	}

	public String getPrinterKitchen() {
		return prefs.getString("printer_kitchen", "");
	}
	
	public String getAccountLevel() {
		return prefs.getString("account_lvl", "");
	}
	/**
	 * Service and tax are kept as strings that default to "0", so a numeric parse of a value that
	 * was never set gives 0.
	 */
	public String getService() {
		return prefs.getString("service", "0");
	}

	public String getTax() {
		return prefs.getString("tax", "0");
	}
	
	public String getVersion() {
		return prefs.getString("version", "");
	}

	/**
	 * The user type is a string stored under the key "isAdmin" and written by setUserType. When
	 * nothing is stored, it reads as "user".
	 */
	public String getUserType() {
		return prefs.getString("isAdmin", "user");
	}

	public boolean isAllowEdit() {
		return prefs.getBoolean("isAllowEdit", false);
	}

	public boolean isLoggedIn() {
		return prefs.getBoolean("isLoggedIn", false);
	}

	/**
	 * Compares the given token with the value stored under a key named by idResto, which falls
	 * back to "" when unset. For example, with "abc" stored, token "abc" gives false and "abd"
	 * gives true. With nothing stored, an empty token gives false and any other token gives true.
	 * A null token throws at isEmpty. The log records only whether the token was empty, not its
	 * value.
	 */
	public boolean isTokenChanged(String idResto, String token) {
		Log.e("token nya ", token.isEmpty() ? "empty" : "received");
		if (token.equals(prefs.getString(idResto, "")) ) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Notifications default to on, unlike the login and edit flags, which default to false.
	 */
	public boolean isNotifOn() {
		return prefs.getBoolean("isNotifOn", true);
	}

	public void setLastTableUpdate(String date) {
		editor.putString("last_meja_update", date);
		editor.commit();
		Log.d(LOG_TAG, "last update modified");
	}

	public void setLastMenuUpdate(String date) {
		editor.putString("last_menu_update", date);
		editor.commit();
		Log.d(LOG_TAG, "last update modified");
	}
	
	public void setPrinterMethod(int method) {
		editor.putInt("printer_method", method);
		editor.commit();
		Log.d(LOG_TAG, "version modified");
	}

	public void setService(String x) {
		editor.putString("service", x);
		editor.commit();
	}

	public void setTax(String x) {
		editor.putString("tax", x);
		editor.commit();
	}

	public void setManagementName(String x) {
		editor.putString("nama_manajemen", x);
		editor.commit();
	}

	public void setUserType(String level) {
		editor.putString("isAdmin", level);
		editor.commit();
		Log.d(LOG_TAG, "User tipe login session modified!");
	}

	public void setAllowEdit (boolean level) {
		editor.putBoolean("isAllowEdit", level);
		editor.commit();
	}
	public void setPrinterBar(String name) {
		editor.putString("printer_bar", name);
		editor.commit();
		Log.d(LOG_TAG, "printer cashier name modified");
	}

	public void setEmail(String email) {
		editor.putString("email", email);
		editor.commit();
	}

	public void setRestaurantId(String id) {
		editor.putString("id_restaurant", id);
		editor.commit();
	}

	public void setUserId(String id) {
		editor.putString("id_user", id);
		editor.commit();
	}

}
