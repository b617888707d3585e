/*
 * Keeps one writable SQLite connection from DBOpenHelper and stores search history rows (id,
 * brand_name, brandid) in the search_log table. Writes go through execSQL with bound arguments,
 * and reads copy cursor columns into Person objects. add consults queryOne so that a brandid is
 * stored only once, while adds inserts a whole list in one transaction without that check.
 */
package com.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBOpenHelper helper;
	/**
	 * Opened once in the constructor and shared by every method.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBOpenHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * 品牌尚未记录时才插入
	 */
	public void add(Person person) {
		Person person_search = queryOne(person.getBrandid());
		// queryOne returns an empty Person when no row matches, so a brandid of 0 is taken to mean
		// the brand is not yet recorded.
		if (person_search.getBrandid() == 0) {
			this.db.execSQL(
					"insert into search_log(brand_name,brandid) values(?,?)",
					new Object[] { person.getBrand_name(), person.getBrandid() });
		}

	}

	public void adds(List<Person> persons) {
		// If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// whole batch back; the exception is printed and not rethrown.
		db.beginTransaction();
		try {
			for (Person person : persons) {
				db.execSQL("insert into search_log(brand_name,brandid) values(?,?)",
						new Object[] {person.getBrand_name(),
								person.getBrandid()});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public void update(Person person) {
		// Matches on the row id, so the Person's id has to come from an earlier query.
		this.db.execSQL("update search_log set brand_name=?,brandid=? where id=?",
				new Object[] { person.getBrand_name(), person.getBrandid(),
						person.getId() });
	}

	public void delete(int id) {
		db.execSQL("delete from search_log where id=?", new Object[] { id });
	}

	public Person queryOne(int _id) {
		Person person = new Person();
		// brandid is bound as text; if several rows share it, the loop leaves the last row's
		// values in person.
		Cursor c = this.db.rawQuery("select * from search_log where brandid=?",
				new String[] { _id + "" });
		while (c.moveToNext()) {
			person.setId(c.getInt(c.getColumnIndex("id")));
			person.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
			person.setBrandid(c.getInt(c.getColumnIndex("brandid")));
		}
		c.close();
		return person;
	}

	public List<Person> queryMany() throws Exception {
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = this.db.rawQuery(
				"select * from search_log order by id desc limit 0,20", null);
		while (c.moveToNext()) {
			Person person = new Person();
			person.setId(c.getInt(c.getColumnIndex("id")));
			person.setBrand_name(c.getString(c.getColumnIndex("brand_name")));
			person.setBrandid(c.getInt(c.getColumnIndex("brandid")));
			persons.add(person);
		}
		c.close();
		return persons;
	}
}
