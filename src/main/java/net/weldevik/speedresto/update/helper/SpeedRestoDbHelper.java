/*
 * Opens the local SQLite database "speed_resto" at schema version 4, with five tables: user,
 * printer, category, meja and menu. Writers open a writable handle, apply a single insert, update
 * or delete, and usually close the handle before returning. Readers turn cursor rows into
 * Category, Table or MenuEntry objects, or into a HashMap keyed by column name. getMenus builds
 * its SQL from a category, a name filter and a sort code, and passes the values as bound
 * arguments.
 */
package net.weldevik.speedresto.update.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model2.MenuEntry;
import app.model2.Category;
import app.model2.Table;

public class SpeedRestoDbHelper extends SQLiteOpenHelper {
	// Logcat tag
	private static final String LOG_TAG = SpeedRestoDbHelper.class
			.getSimpleName();
	// Database Version
	private static final int DATABASE_VERSION = 4;
	// Database Name
	private static final String DATABASE_NAME = "speed_resto";

	/**
	 * A null CursorFactory means default cursors are used. The file is opened on the first
	 * getWritableDatabase or getReadableDatabase call, and that is when onCreate or onUpgrade
	 * runs.
	 */
	public SpeedRestoDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * getUser reads this table by column position: id is 0, name 1, email 2, and so on up to logo
	 * at 17. Reordering or inserting columns here changes which value each key receives. Because
	 * email is UNIQUE, inserting a second row with the same email fails.
	 */
	String createUserTable = "CREATE TABLE user("
			+ "id INTEGER PRIMARY KEY," + "name TEXT," + "email TEXT UNIQUE,"
			+ "id_user TEXT," + "address TEXT," + "created_at TEXT, "
			+ "updated_at TEXT, " + "gender TEXT," + "path_photo TEXT,"
			+ "phone TEXT," + "id_restaurant TEXT,"
			+ "name_restaurant TEXT," + "id_customer TEXT,"
			+ "keyword TEXT," + "id_cashier TEXT," + "ig TEXT," + "fb TEXT," + "logo TEXT)" ;

	String createCategoryTable = "CREATE TABLE IF NOT EXISTS category("
			+ "cat_id INTEGER PRIMARY KEY,"
			+ "cat_name TEXT,"
			+ "cat_visibility TEXT)";
	/**
	 * Holds the restaurant's tables. table_status is declared TEXT but getTables reads it with
	 * getInt.
	 */
	String createTableTable = "CREATE TABLE IF NOT EXISTS meja("
			+ "table_id INTEGER PRIMARY KEY,"
			+ "table_name TEXT,"
			+ "table_status TEXT)";
	/**
	 * menu_id is supplied by the caller in insertMenu, not assigned by SQLite. Prices are stored
	 * as INTEGER.
	 */
	String createMenuTable = "CREATE TABLE IF NOT EXISTS menu("
			+ "menu_id INTEGER PRIMARY KEY,"
			+ "menu_name TEXT,"
			+ "description TEXT,"
			+ "menu_price INTEGER,"
			+ "menu_promo_price INTEGER,"
			+ "menu_category TEXT,"
			+ "menu_print_status TEXT,"
			+ "menu_photo TEXT,"
			+ "promo_id TEXT,"
			+ "menu_status_promo TEXT,"
			+ "menu_availability TEXT,"
			+ "menu_position INTEGER,"
			+ "menu_popularity INTEGER,"
			+ "menu_date_added TEXT,"
			+ "menu_date_edit TEXT,"
			+ "menu_date_promo_start TEXT,"
			+ "menu_date_promo_end TEXT,"
			+ "menu_time_promo_start TEXT," + "menu_time_promo_end TEXT)";
	/**
	 * getPrinterSettings reads printer_cashier through printer_bar by positions 2 to 5, after id
	 * and id_user.
	 */
	String createPrinterTable = "CREATE TABLE IF NOT EXISTS printer("
			+ "id INTEGER PRIMARY KEY," + "id_user TEXT,"
			+ "printer_cashier TEXT, " + "printer_kitchen TEXT, "
			+ "printer_waiters TEXT," + "printer_bar TEXT)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file does not exist yet. The order of these
		// statements does not matter because no table references another.
		db.execSQL(createUserTable);
		db.execSQL(createPrinterTable);
		db.execSQL(createCategoryTable);
		db.execSQL(createTableTable);
		db.execSQL(createMenuTable);
		// hanya sekali harus di execute !
		Log.d(LOG_TAG, "tables created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These statements use IF NOT EXISTS, so tables that already exist keep their rows and
		// columns, and only missing tables are created. The user and printer tables are left as
		// they are.
		db.execSQL(createCategoryTable);
		db.execSQL(createMenuTable);
		db.execSQL(createTableTable);


		Log.d(LOG_TAG, "tables updated");
	}

	/* create DML from here */

	public void deleteCategories() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row but keeps the table and its schema.
		db.delete("category", null, null);
		db.close();
		Log.d(LOG_TAG, "Deleted all user info from sqlite");
	}

	public void deleteTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("meja", null, null);
		db.close();
		Log.d(LOG_TAG, "Deleted all user info from sqlite");
	}

	public void deleteMenus() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("menu", null, null);
		db.close();
		Log.d(LOG_TAG, "Deleted all user info from sqlite");
	}

	public void deleteMenu(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is an int, so it is inserted into the where clause as digits only.
		db.delete("menu", "menu_id=" + id, null);
		db.close();
	}

	public void deleteUsers() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("user", null, null);
		db.close();
		Log.d(LOG_TAG, "Deleted all user info from sqlite");
	}

	public void clearAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties all five tables through one handle. The schema stays, so later inserts work
		// without a recreate.
		for (String table : new String[]{"user", "printer", "category", "meja", "menu"}) {
			db.delete(table, null, null);
		}
		db.close();
	}

	/**
	 * Matches on cat_id and writes the same cat_id back along with the label and size. If no row
	 * matches, nothing changes and no row is inserted.
	 */
	public void updateCategory(Category item) {
		SQLiteDatabase db = this.getWritableDatabase();

		// update kategori ke table category
		ContentValues values = new ContentValues();
		values.put("cat_id", item.getIndex());
		values.put("cat_name", item.getLabel());
		values.put("cat_visibility", item.getSize());

		db.update("category", values, "cat_id=" + item.getIndex(), null);
	}

	/**
	 * Rewrites only the basic menu columns. The promo columns, position and popularity keep their
	 * stored values. Price is written both here and in updateMenuPromo.
	 */
	public void updateMenu(MenuEntry menu) {
		SQLiteDatabase db = this.getWritableDatabase();

		// update menu ke table menu
		ContentValues values = new ContentValues();
		values.put("menu_name", menu.getName());
		values.put("menu_price", menu.getPrice());
		values.put("description", menu.getDescription());
		values.put("menu_print_status", menu.getPrintStatus());
		values.put("menu_photo", menu.getPhoto());
		values.put("menu_category", menu.getCategoryId());
		values.put("menu_availability", menu.getAvailability());

		db.update("menu", values, "menu_id=" + menu.getId(), null);

		db.close();

	}

	/**
	 * Rewrites the price and all promo fields of the row with this menu_id, leaving the name,
	 * category, photo and availability untouched.
	 */
	public void updateMenuPromo(MenuEntry menu) {
		SQLiteDatabase db = this.getWritableDatabase();

		// update promo menu ke table menu
		ContentValues values = new ContentValues();
		values.put("menu_price", menu.getPrice());
		values.put("promo_id", menu.getPromoId());
		values.put("menu_promo_price", menu.getPromoPrice());
		values.put("menu_status_promo", menu.getPromoStatus());
		values.put("menu_date_promo_start", menu.getPromoStartDate());
		values.put("menu_date_promo_end", menu.getPromoEndDate());
		values.put("menu_time_promo_end", menu.getPromoEndTime());
		values.put("menu_time_promo_start", menu.getPromoStartTime());

		db.update("menu", values, "menu_id=" + menu.getId(), null);

		db.close();

	}

	/**
	 * cat_id is given explicitly, so an id that already exists breaks the primary key. In that
	 * case SQLiteDatabase.insert returns -1, and the log shows -1.
	 */
	public void insertCategory(Category item) {
		SQLiteDatabase db = this.getWritableDatabase();

		// insert kategori ke table category
		ContentValues values = new ContentValues();
		values.put("cat_id", item.getIndex());
		values.put("cat_name", item.getLabel());
		values.put("cat_visibility", item.getSize());

		long id = db.insert("category", null, values);
		// close db connection
		db.close();
		Log.d(LOG_TAG, "menu inserted into sqlite: " + id);
	}

	/**
	 * table_id is the primary key, so inserting a duplicate id yields -1 instead of a second row.
	 */
	public void insertTable(Table tbl) {
		SQLiteDatabase db = this.getWritableDatabase();

		// insert meja ke table meja
		ContentValues values = new ContentValues();
		values.put("table_id", tbl.getId());
		values.put("table_name", tbl.getName());
		values.put("table_status", tbl.getStatus());

		long id = db.insert("meja", null, values);
		// close db connection
		db.close();
		Log.d(LOG_TAG, "menu inserted into sqlite: " + id);
	}

	public int countPrinters(String id_admin) {
		// COUNT returns exactly one row even when nothing matches. That is why moveToFirst
		// followed by getInt(0) is safe here, and it gives 0 for an id_user with no printer row.
		String countQuery = "SELECT COUNT(" + "id_user" + ") AS total_num_rows FROM "
				+ "printer" + " WHERE id_user = ?";

		int total_num_rows = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(id_admin)});
		cursor.moveToFirst();
		total_num_rows = cursor.getInt(0);

		cursor.close();
		db.close();
		return total_num_rows;
	}



	/**
	 * The id column is INTEGER PRIMARY KEY, so SQLite assigns it. Nothing here limits id_user to a
	 * single row. countPrinters gives the number already stored, so a caller can choose between
	 * this method and updatePrinter.
	 */
	public void insertPrinter(String id_admin, String printer_cashier,
			String printer_kitchen, String printer_waiters, String printer_bar) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Inserting Row
		ContentValues values = new ContentValues();
		values.put("id_user", id_admin);
		values.put("printer_cashier", printer_cashier);
		values.put("printer_kitchen", printer_kitchen);
		values.put("printer_waiters", printer_waiters);
		values.put("printer_bar", printer_bar);

		long id = db.insert("printer", null, values);
		// close db connection
		db.close();

		Log.d(LOG_TAG, "printer nserted into sqlite: " + id);
	}

	/**
	 * id_team_restaurant is stored in name_restaurant. id_customer, keyword, id_cashier and phone
	 * stay NULL.
	 */
	public void insertUser(String displayName, String email, String id_user,
			String created_at, String updated_at, String gender,
			String pathPhoto, String id_restaurant, String id_team_restaurant,
			String address, String ig, String fb, String logo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", displayName);
		values.put("email", email);
		values.put("id_user", id_user);
		values.put("created_at", created_at);
		values.put("updated_at", updated_at);
		values.put("gender", gender);
		values.put("path_photo", pathPhoto);
		values.put("id_restaurant", id_restaurant);
		values.put("name_restaurant", id_team_restaurant);
		values.put("address", address);
		values.put("ig", ig);
		values.put("fb", fb);
		values.put("logo", logo);

		// Inserting Row
		long id = db.insert("user", null, values);
		db.close(); // Closing database connection

		Log.d(LOG_TAG, "New user inserted into sqlite: " + id);
	}

	/**
	 * Updates every printer row with this id_user. If none exists, zero rows change and no row is
	 * inserted.
	 */
	public void updatePrinter(String id_admin, String printer_cashier,
			String printer_kitchen, String printer_waiters, String printer_bar) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id_user", id_admin);
		values.put("printer_cashier", printer_cashier);
		values.put("printer_kitchen", printer_kitchen);
		values.put("printer_waiters", printer_waiters);
		values.put("printer_bar", printer_bar);

		db.update("printer", values, "id_user=?", new String[]{String.valueOf(id_admin)});

		db.close();

		Log.d(LOG_TAG, "update printer success");
	}

	/**
	 * Customers go into the same user table, filling only the customer columns. The UNIQUE email
	 * rule applies here as well.
	 */
	public void insertCustomer(String id_customer, String displayName,
			String email, String created_at, String phone, String pathPhoto) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id_customer", id_customer);
		values.put("name", displayName);
		values.put("email", email);
		values.put("created_at", created_at);
		values.put("phone", phone);
		values.put("path_photo", pathPhoto);

		// Inserting Row
		long id = db.insert("user", null, values);
		db.close(); // Closing database connection

		Log.d(LOG_TAG, "New cust inserted into sqlite: " + id);
	}

	/**
	 * position and popularity start at 0. The promo date and time strings are copied from the
	 * entry as they are.
	 */
	public void insertMenu(MenuEntry menu) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("menu_id", menu.getId());
		values.put("menu_name", menu.getName());
		values.put("menu_price", menu.getPrice());
		values.put("promo_id", menu.getPromoId());
		values.put("description", menu.getDescription());
		values.put("menu_print_status", menu.getPrintStatus());
		values.put("menu_promo_price", menu.getPromoPrice());
		values.put("menu_photo",  menu.getPhoto());
		values.put("menu_status_promo",  menu.getPromoStatus());
		values.put("menu_category",  menu.getCategoryId());
		values.put("menu_availability",  menu.getAvailability());
		values.put("menu_position",0);
		values.put("menu_popularity",  0);
		values.put("menu_date_added",  "");
		values.put("menu_date_edit",  "");

		// date times..
		values.put("menu_date_promo_start", menu.getPromoStartDate());
		values.put("menu_date_promo_end", menu.getPromoEndDate());
		values.put("menu_time_promo_start", menu.getPromoStartTime());
		values.put("menu_time_promo_end", menu.getPromoEndTime());


		// Inserting Row
		long id = db.insert("menu", null, values);
		db.close(); // Closing database connection

		Log.d(LOG_TAG, "menu inserted into sqlite: " + id);
	}

	/**
	 * The cashier row sets id_cashier and the restaurant fields. id_user, gender, path_photo,
	 * phone, keyword and id_customer stay NULL.
	 */
	public void insertCashier(String id_cashier, String id_team_restaurant,
			String nameResto, String displayName, String email,
			String created_at, String address, String ig, String fb, String logo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id_cashier", id_cashier);
		values.put("id_restaurant", id_team_restaurant);
		values.put("name_restaurant", nameResto);
		values.put("name", displayName);
		values.put("email", email);
		values.put("created_at", created_at);
		values.put("address", address);
		values.put("ig", ig);
		values.put("fb", fb);
		values.put("logo", logo);

		long id = db.insert("user", null, values);
		db.close(); // Closing database connection

		Log.d(LOG_TAG, "New cashier inserted into sqlite: " + id);
	}

	/**
	 * The admin row sets no id_user, so updateUser cannot find it. updateRestaurant and
	 * updateRestaurantSocial match it by id_restaurant instead.
	 */
	public void insertAdmin(String displayName, String email,
			String id_restaurant, String create_time, String update_time,
			String address, String path, String phone, String keyword,
			String ig, String fb, String logo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", displayName);
		values.put("email", email);
		values.put("id_restaurant", id_restaurant);
		values.put("created_at", create_time);
		values.put("updated_at", update_time);
		values.put("address", address);
		values.put("path_photo", path);
		values.put("phone", phone);
		values.put("keyword", keyword);
		values.put("ig", ig);
		values.put("fb", fb);
		values.put("logo", logo);

		// Inserting Row
		long id = db.insert("user", null, values);
		db.close(); // Closing database connection

		Log.d(LOG_TAG, "New admin inserted into sqlite: " + id);
	}


	/**
	 * Changes name, email and gender on every user row whose id_user matches. Rows without an
	 * id_user, such as admin rows, are not affected.
	 */
	public void updateUser(String displayName, String email, String gender,
			String id_user) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", displayName);
		values.put("email", email);
		values.put("gender", gender);

		db.update("user", values, "id_user=?", new String[]{String.valueOf(id_user)});

		db.close();

		Log.d(LOG_TAG, "update user success");
	}

	/**
	 * Matches by id_restaurant and overwrites name and email on every matching row, along with the
	 * contact fields. logo is handled separately by updateRestaurantSocial.
	 */
	public void updateRestaurant(String restoName, String restoEmail,
			String address, String id_restaurant, String keyword, String phone,
			String ig, String fb) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", restoName);
		values.put("email", restoEmail);
		values.put("phone", phone);
		values.put("address", address);
		values.put("keyword", keyword);
		values.put("ig", ig);
		values.put("fb", fb);

		db.update("user", values, "id_restaurant=?",
				new String[]{String.valueOf(id_restaurant)});

		db.close();

		Log.d(LOG_TAG, "update resto success");
	}

	public void updateRestaurantSocial(String id_restaurant, String ig,
			String fb, String logo) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("ig", ig);
		values.put("fb", fb);
		values.put("logo", logo);

		db.update("user", values, "id_restaurant=?",
				new String[]{String.valueOf(id_restaurant)});

		db.close();

		Log.d(LOG_TAG, "update resto success");
	}

	/**
	 * Receives id_user and returns value in HashMap
	 * */
	public HashMap<String, String> getPrinterSettings(String id_user) {
		// If several rows share this id_user, only the first one the cursor returns is used. With
		// no match, the map comes back empty instead of null.
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM " + "printer"
				+ " WHERE id_user = ?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id_user)});
		// Move to first row
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			user.put("printer_cashier", cursor.getString(2));
			user.put("printer_kitchen", cursor.getString(3));
			user.put("printer_waiters", cursor.getString(4));
			user.put("printer_bar", cursor.getString(5));
		}
		cursor.close();
		db.close();
		// return user
		Log.d(LOG_TAG, "Fetching user from Sqlite: " + user.toString());

		return user;
	}

	/**
	 * Getting category data from database
	 * */
	public Category getCategory(String id) {
		// Returns a freshly constructed Category when no row matches, so the result is never null.
		// The finally block closes the cursor even if a getter throws.
		Category item = new Category();
		String selectQuery = "SELECT  * FROM category WHERE cat_id=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, new String[]{""+id});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				item.setIndex(cursor.getInt(cursor.getColumnIndex("cat_id")));
				item.setLabel(cursor.getString(cursor.getColumnIndex("cat_name")));
				// cat_visibility is a TEXT column read with getInt. SQLite converts numeric text
				// to its integer, for example "1" becomes 1.
				item.setSize(cursor.getInt(cursor.getColumnIndex("cat_visibility")));
			}
		} finally {
			cursor.close();
		}
		return item;
	}


	/**
	 * Getting food categories
	 * */
	public List<Category> getCategories() {
		// There is no ORDER BY, so rows come back in the order SQLite chooses. An empty table
		// gives an empty list.
		List<Category> categories= new ArrayList<Category>();
		String selectQuery = "SELECT  * FROM category";

		Log.e("select cat query=", selectQuery);


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Category m;
				m = new Category();
				m.setIndex(c.getInt(c
						.getColumnIndex("cat_id")));
				m.setLabel(c.getString(c.getColumnIndex("cat_name")));
				m.setSize(c.getInt(c.getColumnIndex("cat_visibility")));
				// adding to list
				categories.add(m);
			} while (c.moveToNext());
		}
		c.close();
		return categories;
	}


	/**
	 * Getting tables
	 * */
	public List<Table> getTables() {
		List<Table> meja= new ArrayList<Table>();
		// table_name is TEXT, so ordering is by string: "10" comes before "2".
		String selectQuery = "SELECT  * FROM meja ORDER BY table_name ASC";

		Log.e("select cat query=", selectQuery);


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);

		if (c.moveToFirst()) {
			do {
				Table m;
				m = new Table();
				// Both values are read as ints and turned into strings, so a status stored as "1"
				// comes back as "1".
				m.setId(String.valueOf(c.getInt(c.getColumnIndex("table_id"))));
				m.setName(c.getString(c.getColumnIndex("table_name")));
				m.setStatus(String.valueOf(c.getInt(c.getColumnIndex("table_status"))));
				// adding to list
				meja.add(m);
			} while (c.moveToNext());
		}
		return meja;
	}






	/**
	 * Getting menus
	 * */
	public List<MenuEntry> getMenus(String category, int sortType, String filter) {
		List<MenuEntry> menus= new ArrayList<MenuEntry>();
		List<String> args = new ArrayList<String>();
		String selectQuery;
		boolean isCategoryExist=false;
		// An empty category means no category clause. A null category throws NullPointerException
		// on equals.
		if(category.equals("")){selectQuery="SELECT  * FROM menu";}else{
			 selectQuery="SELECT * FROM menu WHERE menu_category=?";
			args.add(category);
			isCategoryExist=true;
		}

		// The filter is wrapped in % so that it matches anywhere in the name. SQLite's LIKE
		// ignores ASCII case, so "nasi" also matches "Nasi Goreng". The WHERE or AND keyword is
		// chosen by whether a category clause was already added.
		if(!filter.equals("")){
			if(isCategoryExist){
				selectQuery+=" AND "+"menu_name"+ " LIKE ?";
			}else{
				selectQuery+=" WHERE "+"menu_name"+ " LIKE ?";
			}
			// Arguments are appended in the same order as their ? placeholders, category first and
			// filter second. The SQL text is built to follow that same order.
			args.add("%"+filter+"%");

		}

		// Sort code 0, or any value other than 1 to 3, adds no ORDER BY. For example, category
		// "5", filter "nasi" and sortType 3 give "SELECT * FROM menu WHERE menu_category=? AND
		// menu_name LIKE ? ORDER BY menu_price DESC" with the arguments ["5", "%nasi%"].
		switch (sortType) {
			case 0:
				break;
			case 1:
				selectQuery+=" ORDER BY "+"menu_name"+ " ASC";
				break;
			case 2:
				selectQuery+=" ORDER BY "+"menu_price"+ " ASC";
				break;
			case 3:
				selectQuery+=" ORDER BY menu_price DESC";
				break;
		}

		Log.e("select menu query=", selectQuery);


		SQLiteDatabase db = this.getReadableDatabase();
		// With no category and no filter, args is empty and an empty array is passed, which
		// matches a query with no placeholders.
		Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

		if (cursor.moveToFirst()) {
			do {

				cursor.toString();
				MenuEntry	m = new MenuEntry();
						// Columns are looked up by name, so their order in the CREATE statement
						// does not matter here, unlike in getUser.
						m.setId(cursor.getInt(cursor.getColumnIndex("menu_id")));
						m.setName(cursor.getString(cursor.getColumnIndex("menu_name")));
						m.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						m.setPrice(cursor.getInt(cursor.getColumnIndex("menu_price")));
						m.setPromoPrice(cursor.getInt(cursor.getColumnIndex("menu_promo_price")));
						m.setCategoryId(cursor.getString(cursor.getColumnIndex("menu_category")));
						m.setPrintStatus(cursor.getString(cursor.getColumnIndex("menu_print_status")));
						m.setPromoId(cursor.getString(cursor.getColumnIndex("promo_id")));
						m.setPhoto(cursor.getString(cursor.getColumnIndex("menu_photo")));
				m.setDescription(cursor.getString(cursor.getColumnIndex("description")));

				// dates
				m.setPromoEndDate(cursor.getString(cursor.getColumnIndex("menu_date_promo_end")));
				m.setPromoStartDate(cursor.getString(cursor.getColumnIndex("menu_date_promo_start")));
				m.setPromoStartTime(cursor.getString(cursor.getColumnIndex("menu_time_promo_start")));
				m.setPromoEndTime(cursor.getString(cursor.getColumnIndex("menu_time_promo_end")));

				m.setPromoStatus(cursor.getString(cursor.getColumnIndex("menu_status_promo")));
				m.setAvailability( cursor.getString(cursor.getColumnIndex("menu_availability")));

				// adding to list
				menus.add(m);
			} while (cursor.moveToNext());
		}
		return menus;
	}



	/**
	 * Getting user data from database
	 * */
	public HashMap<String, String> getUser() {
		// Only the first row is read, even when the table holds several user, customer, cashier or
		// admin rows. With an empty table the map comes back empty.
		HashMap<String, String> user = new HashMap<String, String>();
		String selectQuery = "SELECT  * FROM user";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Move to first row
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			// These positions match the column order in createUserTable. Index 0, the id, is
			// skipped, so name is 1 and logo is 17.
			user.put("name", cursor.getString(1));
			user.put("email", cursor.getString(2));
			user.put("id_user", cursor.getString(3));
			user.put("address", cursor.getString(4));
			user.put("created_at", cursor.getString(5));
			user.put("updated_at", cursor.getString(6));
			user.put("gender", cursor.getString(7));
			user.put("path_photo", cursor.getString(8));
			user.put("phone", cursor.getString(9));
			user.put("id_restaurant", cursor.getString(10));
			user.put("name_restaurant", cursor.getString(11));
			user.put("id_customer", cursor.getString(12));
			user.put("keyword", cursor.getString(13));
			user.put("id_cashier", cursor.getString(14));
			user.put("ig", cursor.getString(15));
			user.put("fb", cursor.getString(16));
			user.put("logo", cursor.getString(17));
		}
		cursor.close();
		db.close();
		// return user
		Log.d(LOG_TAG, "Fetching user from Sqlite: " + user.toString());

		return user;
	}

}
