/*
 * Holds the app's one client SQLite database on top of DBSupport. init builds the single instance,
 * whose constructor picks a storage directory and calls openDatabase. openDatabase either copies
 * the bundled asset file into place and opens it, or gets the database from AssetDatabaseHelper.
 * In every branch it then runs upgradeSchema, which adds any missing tables and columns one
 * checked step at a time, so older files reach the current layout. The row helpers work on the
 * inherited sql handle and return 0 or -1 instead of throwing when that handle is null.
 */
package com.zenvolix.financing.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Environment;
import android.util.Log;

import com.soldalix.android.androidcommon.database.DBSupport;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.exception.ReInitException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The fields sql and context come from DBSupport and are read by every method below; sql is the
 * handle all reads, writes and schema changes go through.
 */
public class ClientDatabase extends DBSupport {
	
	/**
	 * Set once by init and never cleared here, so a process gets at most one ClientDatabase.
	 */
	private static ClientDatabase instance = null;
	/**
	 * Static lock taken inside openDatabase, so opens serialize across the whole class and not
	 * just on one instance, which is what the synchronized method alone would give.
	 */
	private static Object lock = new Object();
	
	/**
	 * Filled in the constructor before openDatabase runs, because getDatabasePath builds the file
	 * path from it; read any earlier, the path would start with the text "null".
	 */
	String dbDirectory = null;

	/**
	 * Singleton
	 */
	private ClientDatabase(Context context) {
		super(context);
		// Must come before openDatabase(false) so that getDatabasePath, used by the copy and open
		// steps, sees a real directory.
		dbDirectory = getDbDirectory(context);
		// The boolean result is dropped, so init succeeds and the instance exists even when
		// opening or upgrading failed.
		openDatabase(false);
	}
	
	/**
	 * Example: with external storage mounted and getExternalFilesDir non-null, its absolute path
	 * is used. Otherwise an internal path such as "/data/data/<pkg>/files" becomes
	 * "/data/data/<pkg>/databases".
	 */
	public String getDbDirectory(Context context) {
		// String.replace swaps every occurrence of "files" in the path, not only the last segment.
		// getExternalFilesDir is called twice, once for the null check and once for the value.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 
				(context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null).getAbsolutePath() : context.getFilesDir().getAbsolutePath().replace("files", "databases")) :
					context.getFilesDir().getAbsolutePath().replace("files", "databases");
	}

	/**
	 * Synchronized on the class, so two threads racing here cannot both see instance == null.
	 * Every call after the first throws ReInitException, even from the same caller.
	 */
	public static synchronized void init(Context context) throws ReInitException {
		if (instance == null) {
			instance = new ClientDatabase(context);
		} else {
			throw new ReInitException();
		}
	}

	/**
	 * Not synchronized and does no lazy creation: it returns null until init has completed.
	 */
	public static ClientDatabase getInstance() {
		return instance;
	}

	@Override
	public String getDatabasePath() {
		// Example: a directory "/storage/x/files" gives "/storage/x/files/msflydb_client1.dat".
		// The same file name is used for the asset copy and for AssetDatabaseHelper.
		return dbDirectory + File.separator + "msflydb_client1.dat";
	}
	
	public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed. When there is no handle it returns 0, which callers
		// cannot tell apart from a where clause that matched nothing.
		return sql != null ? sql.update(table, values, whereClause, whereArgs) : 0;
	}
	
	/**
	 * Same contract as updateRows: row count deleted, or 0 when sql is null.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return sql != null ? sql.delete(table, whereClause, whereArgs) : 0;
	}
	
	public long insertRow(String table, ContentValues values) {
		// With no handle this returns 0, while SQLiteDatabase.insert reports its own failures as
		// -1. A caller testing only for -1 will treat the null case as a row id.
		return sql != null ? sql.insert(table, null, values) : 0;
	}
	
    /**
     * Inserts, or replaces a row that clashes on a UNIQUE or PRIMARY KEY constraint, between
     * beginWrite and endWrite. Returns the new row id, or -1 when sql is null or the insert
     * throws. endWrite runs whether or not the insert throws.
     */
    public long insertOrReplace(String table, ContentValues values) {
        // Stays -1 unless both the insert and endWrite finish without throwing.
        long result = -1;
        if (sql != null) {
            try {
                // If beginWrite itself throws, the inner finally is never entered, so endWrite is
                // not called for that attempt.
                beginWrite();
                long inserted;
                try {
                    // CONFLICT_REPLACE deletes any row that clashes on a UNIQUE or PRIMARY KEY
                    // column and then inserts. For example, with
                    // appointment_reminder.appointment_id UNIQUE, a second insert for the same id
                    // replaces the earlier reminder. This call also returns -1 on its own
                    // failures.
                    inserted = sql.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } finally {
                    endWrite();
                }
                // Assigned only after the finally block, so if endWrite throws, the method still
                // returns -1 even though the row may already be written.
                result = inserted;
            } catch (SQLiteFullException e) {
                // A full disk gets its own catch but is handled the same way as any other
                // exception; both only log and leave result at -1.
                e.printStackTrace();
                LogManager.LogShow("ChatListDb queryList exception: " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.LogShow("ChatListDb queryList exception: " + e.toString());
            }

        }
        return result;
    }
	
	/**
     * 判断表中是否存在某个字段的方法
     * @param db SQLiteDatabase
     * @param tableName 表名
     * @param columnName 字段名
     * @return true：字段存在，false：字段不存在
     */
	private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        // False is also the answer when the table itself is missing, because the query below then
        // throws.
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询该字段，没抛出异常，说明字段存在,否则反之
            String sql = "SELECT " + columnName + " FROM " + tableName;
            // Nothing is read from the rows; the cursor is only used for its column metadata and
            // is closed in the finally block.
            cursor = db.rawQuery(sql, null);
            //通过getColumnIndex获取指定字段索引，索引值-1，说明字段不存在
            int cIndex = cursor.getColumnIndex(columnName);
            if(cIndex != - 1){
                result = true;
            }
        } catch(Exception e) {
            // Every failure, including a missing table, is logged and collapses to false. The
            // caller then attempts an ALTER TABLE, which fails for a missing table.
            Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
	/**
	 * 升级数据库的方法
	 */
	private void upgradeSchema(SQLiteDatabase db) {
		
		// Works on the inherited sql field throughout, not on the db argument, so sql must already
		// hold the open database when openDatabase calls this.
		PackageManager  pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// Looks up this app's own package. A NameNotFoundException here skips the whole schema
			// step and is only printed by the outer catch.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			int versionCode = pi.versionCode;
			// The CREATE TABLE IF NOT EXISTS steps are not wrapped like the ALTERs. An
			// SQLException from them is unchecked, passes the NameNotFoundException catch, and
			// makes openDatabase return false.
			sql.execSQL("create table if not exists pending_process (userid TEXT,command INTEGER,uid TEXT,remark TEXT,uuid TEXT,"
					+ "status TEXT,timestamp TEXT,msgtype TEXT,content TEXT)");
			//新增字段extraYield
			if (!columnExists(sql, "product", "extraYield")) {
				try {
					// ADD COLUMN with no default leaves the new column NULL in every existing row.
					sql.execSQL("ALTER TABLE product ADD COLUMN extraYield TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					// A failed ALTER returns at once, so no later table or column in this method
					// is added on this open. The next open retries the full sequence from the top.
					return;
				}
			}
			//新增字段campaignTag
			if (!columnExists(sql, "product", "campaignTag")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN campaignTag TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			//新增字段increase_amount
			if (!columnExists(sql, "product", "increase_amount")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN increase_amount TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			//创建appointment_reminder表
			sql.execSQL("create table if not exists appointment_reminder (appointment_id INTEGER UNIQUE,"
					+ "notify_date LONG,notify_count INTEGER)");

		// A city table created here already has city_message and city_bank, so the two ALTER
		// blocks for city below only act on older files where city existed without them.
		sql.execSQL("create table if not exists city (city_name text,city_id integer UNIQUE,city_message text,city_bank text)");
		Log.i("AndroidCommon-DBSupport", "onUpgrade: ");
		// The declared type LONG contains none of SQLite's affinity keywords (INT, TEXT, CHAR,
		// CLOB, BLOB, REAL, FLOA, DOUB), so the column gets NUMERIC affinity.
		sql.execSQL("create table if not exists video_and_warn (room_id TEXT UNIQUE,events_id LONG)");
		// current is created without a protocols column; that column is added further down, so
		// fresh and old files end up with the same layout.
		sql.execSQL("create table if not exists current (id INTEGER PRIMARY KEY,name TEXT,annualized_prodfit TEXT,"
				+ "fund_no TEXT,fund_income TEXT,info TEXT,bank_id INTEGER,info1 TEXT)"
		);
				//城市表新增两个字段
			if (!columnExists(sql, "city", "city_message")) {
				try {
					sql.execSQL("ALTER TABLE city ADD COLUMN city_message TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}

		if (!columnExists(sql, "city", "city_bank")) {
			try {
				sql.execSQL("ALTER TABLE city ADD COLUMN city_bank TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}


			//用户表新增字段related_milliontime
			if (!columnExists(sql, "user", "related_milliontime")) {
				try {
					sql.execSQL("ALTER TABLE user ADD COLUMN related_milliontime TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			//银行表新增字段单日限额、日限额、月限额、银行logo地址、银行简介
			if (!columnExists(sql, "bank", "bank_icon_url")) {
				try {
					sql.execSQL("ALTER TABLE bank ADD COLUMN bank_icon_url TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "bank", "bnak_info")) {
				try {
					sql.execSQL("ALTER TABLE bank ADD COLUMN bnak_info TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "bank", "single_limit")) {
				try {
					sql.execSQL("ALTER TABLE bank ADD COLUMN single_limit TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "bank", "month_limit")) {
				try {
					sql.execSQL("ALTER TABLE bank ADD COLUMN month_limit TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "bank", "day_limit")) {
				try {
					sql.execSQL("ALTER TABLE bank ADD COLUMN day_limit TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			//用户表新增字段special_subject、special_subject_id、inviter
			if (!columnExists(sql, "user", "special_subject")) {
				try {
					sql.execSQL("ALTER TABLE user ADD COLUMN special_subject TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "user", "special_subject_id")) {
				try {
					sql.execSQL("ALTER TABLE user ADD COLUMN special_subject_id TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			if (!columnExists(sql, "user", "inviter")) {
				try {
					sql.execSQL("ALTER TABLE user ADD COLUMN inviter TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}
			//产品表新增字段icon_url
			if (!columnExists(sql, "product", "icon_url")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN icon_url TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}

			if (!columnExists(sql, "product", "riskInfo")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN riskInfo TEXT");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}

			// The declared type STRING matches no SQLite affinity keyword and so gets NUMERIC
			// affinity. Text that looks like a number, such as "0012", is stored as the integer 12
			// and comes back without its leading zeros.
			if (!columnExists(sql, "product", "subjectId")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN subjectId STRING");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}

			// STRING again gives NUMERIC affinity, as with subjectId.
			if (!columnExists(sql, "product", "subjectName")) {
				try {
					sql.execSQL("ALTER TABLE product ADD COLUMN subjectName STRING");
				} catch (Exception e) {
					Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
					return;
				}
			}

		// TEXT affinity keeps whatever text is stored unchanged, unlike the STRING columns around
		// it.
		if (!columnExists(sql, "product", "bank_name")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN bank_name TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// editName and the STRING columns after it share the NUMERIC affinity described for
		// subjectId.
		if (!columnExists(sql, "product", "editName")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN editName STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "repayLastDate")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN repayLastDate STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "borrowerName")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN borrowerName STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "projectSource")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN projectSource STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "projectUsage")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN projectUsage STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "collectStatus")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN collectStatus STRING");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

        // amountTarget and amountBal are TEXT, so amounts stored here keep their exact text form,
        // such as "100.00", instead of being converted to numbers.
        if (!columnExists(sql, "product", "amountTarget")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN amountTarget TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

        if (!columnExists(sql, "product", "amountBal")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN amountBal TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "category")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN category TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "redeemBase")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN redeemBase TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

        // INTEGER affinity: a value like "1" written through ContentValues as a string is stored
        // as the integer 1.
        if (!columnExists(sql, "product", "sold_out_status")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN sold_out_status INTEGER");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

        if (!columnExists(sql, "product", "category")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN category INTEGER");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

        if (!columnExists(sql, "product", "financeSale")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN financeSale INTEGER");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		// The time and date columns from here to expireDate are TEXT, so SQLite sorts them as
		// strings, not as numbers.
		if (!columnExists(sql, "product", "sellBeginTime")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN sellBeginTime TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "sellEndTime")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN sellEndTime TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "prodType")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN prodType TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "buyDate")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN buyDate TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "estabDate")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN estabDate TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "expireDate")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN expireDate TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }


		// buyLimitDay is the only INTEGER column in this run; the rate and time columns next to it
		// are TEXT.
		if (!columnExists(sql, "product", "buyLimitDay")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN buyLimitDay INTEGER");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "profitPer10000")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN profitPer10000 TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "sevenDayRate")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN sevenDayRate TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "openTime")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN openTime TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "closeTime")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN closeTime TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		// The three risk columns are added in order. If riskFlag fails, riskTypeName and
		// riskLevelName are not attempted on this open.
		if (!columnExists(sql, "product", "riskFlag")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN riskFlag TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "riskTypeName")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN riskTypeName TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }

		if (!columnExists(sql, "product", "riskLevelName")) {
            try {
                sql.execSQL("ALTER TABLE product ADD COLUMN riskLevelName TEXT");
            } catch (Exception e) {
                Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
                return;
            }
        }


		// product.protocols and, further down, current.protocols are separate columns in separate
		// tables, and each is checked on its own.
		if (!columnExists(sql, "product", "protocols")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN protocols TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "financeNo")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN financeNo TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}


		if (!columnExists(sql, "product", "financeNoCheckUrl")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN financeNoCheckUrl TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		
		// Needed because the current table created near the top of this method has no protocols
		// column.
		if (!columnExists(sql, "current", "protocols")) {
			try {
				sql.execSQL("ALTER TABLE current ADD COLUMN protocols TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "bank", "mobile_bank_url")) {
			try {
				sql.execSQL("ALTER TABLE bank ADD COLUMN mobile_bank_url ");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}


		// The bank URL columns are checked one by one like the limit columns above, so a file that
		// has one of them still gets the other.
		if (!columnExists(sql, "bank", "direct_bank_url")) {
			try {
				sql.execSQL("ALTER TABLE bank ADD COLUMN direct_bank_url TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "sepecification_url")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN sepecification_url TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}


		// ALTER on appointment fails if that table is missing, and that ends the upgrade at this
		// point.
		if (!columnExists(sql, "appointment", "content")) {
			try {
				sql.execSQL("ALTER TABLE appointment ADD COLUMN content TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "description")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN description TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}


		if (!columnExists(sql, "appointment", "content")) {
			try {
				sql.execSQL("ALTER TABLE appointment ADD COLUMN content TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// classify, open_rule, campaign, purchaseType, cityId, type and start_get_money_type are
		// all TEXT and are added in this order. Stopping at one leaves every later one missing
		// until the next open.
		if (!columnExists(sql, "product", "classify")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN classify TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "open_rule")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN open_rule TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "campaign")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN campaign TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "purchaseType")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN purchaseType TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "cityId")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN cityId TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "type")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN type TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "start_get_money_type")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN start_get_money_type TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		// From here the user columns for manager and affiliation data are added. INTEGER is used
		// where a number is stored, TEXT for names.
		if (!columnExists(sql, "user", "manager_called_name")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN manager_called_name TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "user", "manager_status")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN manager_status INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		if (!columnExists(sql, "user", "name")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN name TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		if (!columnExists(sql, "user", "affiliation")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN affiliation INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		if (!columnExists(sql, "user", "has_pufa_account")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN has_pufa_account INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		if (!columnExists(sql, "user", "affiliation_id")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN affiliation_id INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "user", "manager_branch_serialize")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN manager_branch_serialize INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "user", "manager_status")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN manager_status INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// Adding chatrecordlist columns requires that table to already be in the seeded file; none
		// of the CREATE statements above create it.
		if (!columnExists(sql, "chatrecordlist", "is_read")) {
			try {
				sql.execSQL("ALTER TABLE chatrecordlist ADD COLUMN is_read INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "chatrecordlist", "message")) {
			try {
				sql.execSQL("ALTER TABLE chatrecordlist ADD COLUMN message TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		// More product columns after the chat ones; the order between tables only matters for how
		// far a failure lets the sequence get.
		if (!columnExists(sql, "product", "buyTime")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN buyTime TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "product", "redeemMoney")) {
			try {
				sql.execSQL("ALTER TABLE product ADD COLUMN redeemMoney INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// is_played on chatrecordlist, checked on its own like is_read and message above.
		if (!columnExists(sql, "chatrecordlist", "is_played")) {
			try {
				sql.execSQL("ALTER TABLE chatrecordlist ADD COLUMN is_played INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}
		if (!columnExists(sql, "user", "re_remark")) {
			try {
				sql.execSQL("ALTER TABLE user ADD COLUMN re_remark TEXT");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// The contacts columns come last, so a failure on any earlier step leaves them missing.
		if (!columnExists(sql, "contacts", "user_id")) {
			try {
				sql.execSQL("ALTER TABLE contacts ADD COLUMN user_id INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		if (!columnExists(sql, "contacts", "nick_name")) {
			try {
				sql.execSQL("ALTER TABLE contacts ADD COLUMN nick_name INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
				return;
			}
		}

		// This last block only logs on failure. Because it is the final step, the method ends the
		// same way whether or not it returns.
		if (!columnExists(sql, "contacts", "is_deleted")) {
			try {
				sql.execSQL("ALTER TABLE contacts ADD COLUMN is_deleted INTEGER");
			} catch (Exception e) {
				Log.d("dbddata", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());

			}
		}


		} catch (NameNotFoundException e) {
			// Only the package lookup failure lands here; the SQL steps handle their own errors or
			// let them reach openDatabase.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns false when any exception escapes copying, opening or upgrading. The constructor
	 * ignores this result, but a direct caller can check it.
	 */
	public synchronized boolean openDatabase(boolean clean) {
		boolean b = true;
		// Holding both the instance monitor and the static lock keeps two opens from copying or
		// upgrading the same file at once.
		synchronized (lock) {
			try {
				File tmpDataFile = new File(getDatabasePath());
				Log.d("APPFilePath", tmpDataFile.getAbsolutePath());

				String path = tmpDataFile.getAbsolutePath();
				// Paths outside "/data/data/" (external storage, or an internal path in another
				// form) use the copy-the-asset route. Paths inside it use AssetDatabaseHelper.
				if (path != null && !path.contains("/data/data/")) {
					// An existing file is reused unless clean is true, which keeps local rows
					// between launches.
					if (tmpDataFile.exists()) {
						// Here the file is deleted and seeded again from assets before open(), so
						// the seeded tables exist for upgradeSchema.
						if (clean) {
							Log.w("AndroidCommon-DBSupport", "delete the old db and create the new one");
							// The boolean from delete is ignored. The copy right after overwrites
							// the file anyway, because FileOutputStream truncates it.
							tmpDataFile.delete();
							copyDatabaseFromAssets(context);
							open();
							upgradeSchema(sql);//增加字段
						} else {
							Log.w("AndroidCommon-DBSupport", "open the old database");
							// The existing file may predate columns the code now reads, so
							// upgradeSchema runs right after open.
							open();
							upgradeSchema(sql);//增加字段
						}
					} else {
						// 新建一个数据库
						copyDatabaseFromAssets(context);
						Log.w("AndroidCommon-DBSupport", "not find the old db, create the new one.");
						open();
						upgradeSchema(sql);//增加字段
					}
				} else {
					// 新建一个数据库
					AssetDatabaseHelper helper = new AssetDatabaseHelper(context, "msflydb_client1.dat", null, 1);
					sql = helper.getWritableDatabase();
					upgradeSchema(sql);//增加字段
				}
			} catch (Exception e) {
				// Every failure, including the RuntimeException from copyDatabaseFromAssets and
				// SQLExceptions from upgradeSchema, becomes false with nothing logged here.
				b = false;
			}
		}
		return b;
	}
	
	/**
	 * Streams the bundled asset to getDatabasePath in 1 KB chunks, overwriting any file there. The
	 * target directory must already exist. On IOException the streams are not closed, any partial
	 * file is deleted and the error is rethrown unchecked, so openDatabase returns false.
	 */
	private void copyDatabaseFromAssets(Context context) {
		// Callers delete or check the old file first; this method always writes over whatever is
		// at the path.
		Log.i("AndroidCommon-DBSupport", "New database is being copied to device!");  
		byte[] buffer = new byte[1024];  
		OutputStream myOutput = null;  
		int length;  
		// Open your local db as the input stream  
		InputStream myInput = null;
		try {  
			// Reads the asset whose name matches the one in getDatabasePath, so the seeded copy
			// and the opened file share a name.
			myInput = context.getAssets().open("msflydb_client1.dat");
			// Creates the missing parent directories; mkdirs returns false without error when they
			// already exist.
			new File(getDatabasePath()).getParentFile().mkdirs();
			// transfer bytes from the input file to the output file  
			myOutput = new FileOutputStream(getDatabasePath());
			// read returns -1 at end of stream, which ends the loop. Example: a 2500-byte asset is
			// written as 1024, 1024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0) {  
				myOutput.write(buffer, 0, length);  
			}  
			// Close the streams  
			myOutput.flush();  
			// Output is closed before input. If myOutput.close throws, myInput stays open and the
			// catch runs.
			myOutput.close();  
			myInput.close();  
			Log.i("AndroidCommon-DBSupport", "New database has been copied to device!");
		} catch (IOException e) {
			e.printStackTrace();  
			// Deleting the partial file means the next open with no file at this path starts a
			// fresh copy instead of opening a truncated one.
			new File(getDatabasePath()).delete();
			// Unchecked, so it passes through openDatabase's plain catch and turns into a false
			// result.
			throw new RuntimeException(e);
		}
		
	}
	
}
