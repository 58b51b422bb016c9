/*
 * Stores and reads per-user question records in the table_ctb SQLite table. The user id is read
 * from SharedPreferencesUtil at the start of each per-user call. Every method gets the shared
 * database through getWriteDatabase, does its work inside a transaction, and ends in finally with
 * dbclose. Those two methods keep an open counter, so the database is opened at the first use and
 * closed only when the count drops back to zero. insertCtb calls isInCtb first: if a row with the
 * same uid, gamescene, tmtype and tid exists, it calls update; otherwise it inserts a new row. The
 * three detail queries turn rows into TiMuBean objects, newest itime first.
 */
package com.lz.localgamewywlx.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DbService {


    /**
     * Helper that supplies the table name and the writable database handle.
     */
    private SqlLiteHelper mSql;

    /**
     * Shared handle, opened when the open counter goes from 0 to 1 and reused by every caller
     * until the counter returns to 0.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Number of callers currently between getWriteDatabase and dbclose; each method that opens the
     * database releases it in its finally block.
     */
    private AtomicInteger mOpenCounter;

    private static DbService instance;

    /**
     * Overwritten from preferences at the start of each per-user method, so a change of user takes
     * effect on the next call; clearTable does not use it.
     */
    private String mStringUserid;

    /**
     * Kept only to look up the current user id through SharedPreferencesUtil.
     */
    private Context mContext;


    /**
     * Creates the instance on the first call; the context passed then is kept for the helper and
     * preference lookups, and later arguments are ignored.
     */
    public static DbService getInstance(Context context) {

        if (instance == null) {

            instance = new DbService(context);
        }

        return instance;
    }

    /**
     * The counter starts at 0, so the first getWriteDatabase call opens the database.
     */
    private DbService(Context context) {

        mSql = new SqlLiteHelper(context);

        mOpenCounter = new AtomicInteger();

        mContext = context;
    }

    /**
     * Returns -1 for null input or a failed write and 1 when a row is inserted or an existing row
     * is updated. A duplicate is not inserted twice; it only has its utime refreshed.
     */
    public int insertCtb(TiMuBean tiMuInfo) {

        if (tiMuInfo == null) {

            return -1;
        }

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        // isInCtb opens and releases the database itself before this method opens it again, so the
        // counter is back at its earlier value here.
        if (isInCtb(tiMuInfo)) {

            return update(tiMuInfo);
        }

        int result = -1;

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        try {

            ContentValues contentValues = new ContentValues();

            // Seconds since the epoch, cut to an int. A new row gets the same itime and utime; the
            // detail queries order by itime.
            int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);

            contentValues.put("uid", mStringUserid);

            contentValues.put("itime", currentTimeStamp);

            contentValues.put("utime", currentTimeStamp);

            contentValues.put("tid", tiMuInfo.getTid());

            contentValues.put("lv", tiMuInfo.getLv());

            contentValues.put("timu", tiMuInfo.getTimu());

            contentValues.put("optiona", tiMuInfo.getOptiona());

            contentValues.put("optionb", tiMuInfo.getOptionb());

            contentValues.put("optionc", tiMuInfo.getOptionc());

            contentValues.put("optiond", tiMuInfo.getOptiond());

            contentValues.put("answer", tiMuInfo.getAnswer());

            contentValues.put("jiexi", tiMuInfo.getJiexi());

            contentValues.put("chuchu", tiMuInfo.getChuchu());

            contentValues.put("word", tiMuInfo.getWord());

            contentValues.put("tmtype", tiMuInfo.getTmtype());

            contentValues.put("juzi", tiMuInfo.getJuzi());

            contentValues.put("gamescene", tiMuInfo.getGameScene());

            // insert returns -1 on failure. Only a real row id marks the transaction successful;
            // otherwise endTransaction rolls the transaction back and the result stays -1.
            if (writeDatabase.insert(mSql.TABLE_CTB, null, contentValues) != -1) {

                writeDatabase.setTransactionSuccessful();

                result = 1;
            }
        } catch (Exception e) {

            // Any exception is printed and swallowed, so the caller sees only the -1 result.
            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            // insert leaves no cursor, so only the open counter is released.
            dbclose(null);
        }

        return result;
    }

    /**
     * True when the current user already has a row with the same gamescene, tmtype and tid; false
     * for null input or when the query throws.
     */
    public boolean isInCtb(TiMuBean tiMuInfo) {

        if (tiMuInfo == null) {

            return false;
        }

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        int contentCount = 0;

        try {

            cursor = writeDatabase.rawQuery(
                    "select count(1) from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene=? and tmtype=? and tid=?",
                    new String[]{mStringUserid, tiMuInfo.getGameScene(),
                            tiMuInfo.getTmtype(), tiMuInfo.getTid()});

            // Moving back from the initial before-first position leaves the cursor before the
            // first row, so moveToNext lands on the single row of the count.
            cursor.move(-1);

            // A count(1) query without GROUP BY yields exactly one row. If it cannot be read,
            // contentCount stays 0 and the method answers false.
            if (cursor.moveToNext()) {

                contentCount = cursor.getInt(0);
            }

            // The query changes nothing; marking the transaction successful simply lets
            // endTransaction commit instead of rolling back.
            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return contentCount > 0;
    }

    /**
     * Refreshes only utime for rows matching the four keys; itime and all the question fields stay
     * as first stored. It returns 1 whenever execSQL does not throw, even if no row matched.
     */
    private int update(TiMuBean tiMuInfo) {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        int result = -1;

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        try {

            int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);

            // The timestamp is concatenated into the SQL as a number, while the four key values
            // are bound as arguments.
            writeDatabase.execSQL(
                    "update " + mSql.TABLE_CTB + " set utime="
                            + currentTimeStamp + " where uid=? and gamescene=? and tmtype=? and tid=?",
                    new String[]{mStringUserid, tiMuInfo.getGameScene(),
                            tiMuInfo.getTmtype(), tiMuInfo.getTid()});

            writeDatabase.setTransactionSuccessful();

            result = 1;
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(null);
        }

        return result;
    }

    /**
     * Deletes every row of the current user matching gamescene, tmtype and tid. A null argument
     * throws inside the try, is printed, and the transaction ends without deleting anything.
     */
    public void removeCtbTiMu(TiMuBean tiMuInfo) {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        try {

            writeDatabase.execSQL(
                    "delete from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene=? and tmtype=? and tid=?",
                    new Object[]{mStringUserid, tiMuInfo.getGameScene(),
                            tiMuInfo.getTmtype(), tiMuInfo.getTid()});

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(null);
        }
    }

    /**
     * Deletes all rows for every user, not only the current one.
     */
    public void clearTable() {

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        try {

            writeDatabase.execSQL("DELETE FROM " + mSql.TABLE_CTB);

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(null);
        }
    }

    /**
     * Number of rows for the current user in one scene; 0 when there are none or the query throws.
     */
    public int queryCtbCnt(String gameScene) {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        int ctbCnt = 0;

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        try {

            cursor = writeDatabase.rawQuery(
                    "select count(1) from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene=?",
                    new String[]{mStringUserid, gameScene});

            cursor.move(-1);

            // The loop breaks after the first row, so it reads the single count value like an if
            // would.
            while (cursor.moveToNext()) {

                ctbCnt = cursor.getInt(0);

                break;
            }

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return ctbCnt;
    }

    /**
     * Same count as queryCtbCnt, but across all scenes of the current user.
     */
    public int queryAllCtbCnt() {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        int ctbCnt = 0;

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        try {

            cursor = writeDatabase.rawQuery(
                    "select count(1) from " + mSql.TABLE_CTB + " where uid=?",
                    new String[]{mStringUserid});

            cursor.move(-1);

            while (cursor.moveToNext()) {

                ctbCnt = cursor.getInt(0);

                break;
            }

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return ctbCnt;
    }

    /**
     * Builds one TiMuBean per row of the current user in the given scene, newest itime first. It
     * returns an empty list when nothing matches. If an exception occurs mid-loop, the beans added
     * so far are still returned.
     */
    public List<TiMuBean> queryCtbDetail(String gameScene) {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        List<TiMuBean> dataList =
                new ArrayList<TiMuBean>();

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        try {

            cursor = writeDatabase.rawQuery(
                    "select * from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene=?"
                            + " order by itime desc;",
                    new String[]{mStringUserid, gameScene});

            cursor.move(-1);

            while (cursor.moveToNext()) {

                TiMuBean tiMuInfo = new TiMuBean();

                // getColumnIndex returns -1 for an absent column, and the matching bean field is
                // then left at its default.
                int columnIndex = cursor.getColumnIndex("tid");

                if (columnIndex >= 0) {

                    tiMuInfo.setTid(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("lv");

                if (columnIndex >= 0) {

                    tiMuInfo.setLv(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("timu");

                if (columnIndex >= 0) {

                    tiMuInfo.setTimu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiona");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiona(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionb");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionb(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionc");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionc(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiond");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiond(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("answer");

                if (columnIndex >= 0) {

                    tiMuInfo.setAnswer(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("jiexi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJiexi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("chuchu");

                if (columnIndex >= 0) {

                    tiMuInfo.setChuchu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("word");

                if (columnIndex >= 0) {

                    tiMuInfo.setWord(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("tmtype");

                if (columnIndex >= 0) {

                    tiMuInfo.setTmtype(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("juzi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJuzi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("gamescene");

                if (columnIndex >= 0) {

                    tiMuInfo.setGameScene(cursor.getString(columnIndex));
                }


                // tmtype and answer are read again from the cursor, so the check below tests the
                // stored values rather than the bean.
                columnIndex = cursor.getColumnIndex("tmtype");

                String tmType = "";

                if (columnIndex >= 0) {

                    tmType = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("answer");

                String realAnswer = "";

                if (columnIndex >= 0) {

                    realAnswer = cursor.getString(columnIndex);
                }

                //题型为xz且答案为D时，把D选项的内容放到C选项，答案改为C
                if ("xz".equals(tmType) && "D".equals(realAnswer)) {

                    // Example: a row with tmtype "xz", answer "D", optionc "p" and optiond "q"
                    // yields answer "C" with optionc "q"; optiond keeps "q". A null stored answer
                    // fails "D".equals, so nothing is changed.
                    tiMuInfo.setAnswer("C");

                    tiMuInfo.setOptionc(tiMuInfo.getOptiond());
                }

                // Beans are appended in cursor order, which keeps the itime desc ordering.
                dataList.add(tiMuInfo);
            }

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return dataList;
    }

    /**
     * Same row mapping and xz/D remapping as queryCtbDetail, but over the fixed scenes 'xc' and
     * 'zhuanti' of the current user rather than a given scene.
     */
    public List<TiMuBean> queryXcCtbDetail() {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        List<TiMuBean> dataList =
                new ArrayList<TiMuBean>();

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        try {

            // Only the user id is bound; the scene names are literals in the SQL text.
            cursor = writeDatabase.rawQuery(
                    "select * from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene in ('xc','zhuanti')"
                            + " order by itime desc;",
                    new String[]{mStringUserid});

            cursor.move(-1);

            while (cursor.moveToNext()) {

                TiMuBean tiMuInfo = new TiMuBean();

                int columnIndex = cursor.getColumnIndex("tid");

                if (columnIndex >= 0) {

                    tiMuInfo.setTid(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("lv");

                if (columnIndex >= 0) {

                    tiMuInfo.setLv(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("timu");

                if (columnIndex >= 0) {

                    tiMuInfo.setTimu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiona");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiona(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionb");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionb(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionc");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionc(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiond");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiond(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("answer");

                if (columnIndex >= 0) {

                    tiMuInfo.setAnswer(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("jiexi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJiexi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("chuchu");

                if (columnIndex >= 0) {

                    tiMuInfo.setChuchu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("word");

                if (columnIndex >= 0) {

                    tiMuInfo.setWord(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("tmtype");

                if (columnIndex >= 0) {

                    tiMuInfo.setTmtype(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("juzi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJuzi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("gamescene");

                if (columnIndex >= 0) {

                    tiMuInfo.setGameScene(cursor.getString(columnIndex));
                }


                columnIndex = cursor.getColumnIndex("tmtype");

                String tmType = "";

                if (columnIndex >= 0) {

                    tmType = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("answer");

                String realAnswer = "";

                if (columnIndex >= 0) {

                    realAnswer = cursor.getString(columnIndex);
                }

                //题型为xz且答案为D时，把D选项的内容放到C选项，答案改为C
                if ("xz".equals(tmType) && "D".equals(realAnswer)) {

                    tiMuInfo.setAnswer("C");

                    tiMuInfo.setOptionc(tiMuInfo.getOptiond());
                }

                dataList.add(tiMuInfo);
            }

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return dataList;
    }

    /**
     * Same as queryXcCtbDetail, but over the fixed scenes 'sc' and 'zhuanti_sc'.
     */
    public List<TiMuBean> queryScCtbDetail() {

        mStringUserid =
                SharedPreferencesUtil.getInstance(mContext).getUserid();

        List<TiMuBean> dataList =
                new ArrayList<TiMuBean>();

        SQLiteDatabase writeDatabase = getWriteDatabase();

        writeDatabase.beginTransaction();

        Cursor cursor = null;

        try {

            cursor = writeDatabase.rawQuery(
                    "select * from " + mSql.TABLE_CTB
                            + " where uid=? and gamescene in ('sc','zhuanti_sc')"
                            + " order by itime desc;",
                    new String[]{mStringUserid});

            cursor.move(-1);

            while (cursor.moveToNext()) {

                TiMuBean tiMuInfo = new TiMuBean();

                int columnIndex = cursor.getColumnIndex("tid");

                if (columnIndex >= 0) {

                    tiMuInfo.setTid(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("lv");

                if (columnIndex >= 0) {

                    tiMuInfo.setLv(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("timu");

                if (columnIndex >= 0) {

                    tiMuInfo.setTimu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiona");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiona(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionb");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionb(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optionc");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptionc(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("optiond");

                if (columnIndex >= 0) {

                    tiMuInfo.setOptiond(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("answer");

                if (columnIndex >= 0) {

                    tiMuInfo.setAnswer(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("jiexi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJiexi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("chuchu");

                if (columnIndex >= 0) {

                    tiMuInfo.setChuchu(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("word");

                if (columnIndex >= 0) {

                    tiMuInfo.setWord(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("tmtype");

                if (columnIndex >= 0) {

                    tiMuInfo.setTmtype(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("juzi");

                if (columnIndex >= 0) {

                    tiMuInfo.setJuzi(cursor.getString(columnIndex));
                }

                columnIndex = cursor.getColumnIndex("gamescene");

                if (columnIndex >= 0) {

                    tiMuInfo.setGameScene(cursor.getString(columnIndex));
                }


                columnIndex = cursor.getColumnIndex("tmtype");

                String tmType = "";

                if (columnIndex >= 0) {

                    tmType = cursor.getString(columnIndex);
                }

                columnIndex = cursor.getColumnIndex("answer");

                String realAnswer = "";

                if (columnIndex >= 0) {

                    realAnswer = cursor.getString(columnIndex);
                }

                //题型为xz且答案为D时，把D选项的内容放到C选项，答案改为C
                if ("xz".equals(tmType) && "D".equals(realAnswer)) {

                    tiMuInfo.setAnswer("C");

                    tiMuInfo.setOptionc(tiMuInfo.getOptiond());
                }

                dataList.add(tiMuInfo);
            }

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            writeDatabase.endTransaction();

            dbclose(cursor);
        }

        return dataList;
    }


    /**
     * Synchronized together with dbclose, so a change of the counter and the matching open or
     * close happen as one step. Only the 0 to 1 transition opens the database; later callers get
     * the handle already stored in mDatabase.
     */
    private synchronized SQLiteDatabase getWriteDatabase() {

        if (mOpenCounter.incrementAndGet() == 1) {

            mDatabase = mSql.getWritableDatabase();
        }

        return mDatabase;
    }

    /**
     * Closes the cursor passed in, and the shared database only when the last user releases it.
     */
    private synchronized void dbclose(Cursor cursor) {

        // The cursor is closed before the database that produced it may be closed below.
        if (cursor != null && !cursor.isClosed()) {

            cursor.close();
        }

        // Example: insertCtb on an existing row makes isInCtb move the counter 0 to 1 and back to
        // 0, which closes the database. update then moves it 0 to 1 again, reopens the database,
        // and closes it when it returns to 0.
        if (mOpenCounter.decrementAndGet() == 0) {

            if (mDatabase != null) {

                mDatabase.close();
            }
        }
    }
}
