/*
 * Stores the watch's health data in one SQLite file and reads it back as structure objects. open()
 * must run first: it builds the inner SQLiteOpenHelper, which creates the tables the first time
 * the file is opened, and it keeps the writable database in mDB. Every put method returns false
 * while mDB is null, every get method throws IllegalStateException, and the delete methods return
 * -1. GPS samples stored by putGPSData are merged by putExerciseData with the latest coaching
 * result into exercise rows that share one timestamp, and the gps table is emptied in the same
 * transaction; getExerciseAllData later groups those rows back into SExercise objects. Several
 * getters take index_time and return only rows whose timestamp column is at least that value,
 * while getSleepInfoAllData deletes the rows it returns.
 */
package com.samsung.android.wms.service.health.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.samsung.android.sdk.health.sensor.SExercise;
import com.samsung.android.sdk.health.sensor.SSleep;
import com.samsung.android.wms.service.health.structure.CoachingEnergyExercise;
import com.samsung.android.wms.service.health.structure.CoachingExerciseResult;
import com.samsung.android.wms.service.health.structure.CoachingResultRecord;
import com.samsung.android.wms.service.health.structure.CoachingRunningExercise;
import com.samsung.android.wms.service.health.structure.CoachingVars;
import com.samsung.android.wms.service.health.structure.GPSInfo;
import com.samsung.android.wms.service.health.structure.HeartRateResultRecord;
import com.samsung.android.wms.service.health.structure.PedoInfo;
import com.samsung.android.wms.service.health.structure.PedometerProfile;
import com.samsung.android.wms.service.health.structure.SleepInfo;
import com.samsung.android.wms.service.health.structure.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Expected use is to construct with a Context, call open() once, use the put and get methods, and
 * call close() at the end; the instance holds one database handle for all of these calls.
 */
public class HealthDBOpenHelper {
    // constant
    private static String DB_NAME;
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it makes
     * the helper call onUpgrade on an existing file instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    /**
     * The fully qualified class name, used as the log tag by every Log.d call, including those
     * inside the nested DBHelper.
     */
    private static final String TAG = HealthDBOpenHelper.class.getName();

    /**
     * Held weakly so this helper does not keep the Context alive. open() and the constructor
     * dereference it, so the Context must still be reachable when they run.
     */
    private final WeakReference<Context> mContext;
    /**
     * Replaced on each open() call; only open() uses it, to obtain mDB.
     */
    private DBHelper mDBHelper;
    /**
     * Null until open() succeeds. Every public method checks it before touching the database, and
     * close() does not reset it.
     */
    private SQLiteDatabase mDB;

    /**
     * SQLiteOpenHelper - DB helper.
     */
    private static class DBHelper extends SQLiteOpenHelper {

    	/**
         * Constructor
    	 * @param context
    	 * @param name
    	 * @param factory
    	 * @param version
    	 */
		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			// open() passes DB_NAME as the name and a null factory, so the default cursor factory
			// is used.
			super(context, name, factory, version);
		}

		/**
		 * Creates Health Database Table. 
		 */
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the file has no schema yet. Each statement
            // uses IF NOT EXISTS, so onUpgrade can call it again to restore dropped tables without
            // touching the ones that remain.
            Log.d(TAG, "onCreate DB");
            // Grouping every CREATE in one transaction means an exception from any statement
            // leaves none of this call's tables behind, rather than half a schema.
            db.beginTransaction();
            try {
                // timestamp duplicates pedo_timeStamp. The index_time filter in getPedoAllData
                // compares against timestamp, while the getters fill PedoInfo from pedo_timeStamp.
                db.execSQL("CREATE TABLE IF NOT EXISTS pedometer (_id integer primary key autoincrement, timestamp integer not null, pedo_timeStamp integer not null, pedo_totalStepCount integer not null, pedo_distance integer not null, pedo_calorie integer not null)");
                // gps_timestamp is text: putGPSData writes the long as decimal text, and
                // getGPSAllData turns it back with Long.parseLong. The four other columns are
                // real, matching the double and float getters used on read.
                db.execSQL("CREATE TABLE IF NOT EXISTS gps (_id integer primary key autoincrement, gps_timestamp text not null, gps_latitude real not null, gps_longitude real not null, gps_currentAltitude real not null, gps_currentSpeed real not null)");
                // getSleepAllData reads sleepinfo_status and sleepinfo_time as text and copies
                // them character by character, so the stored number's decimal digits become the
                // array entries.
                db.execSQL("CREATE TABLE IF NOT EXISTS sleep (_id integer primary key autoincrement, timestamp integer not null, sleepresultrecord_starttime integer not null, sleepresultrecord_endtime integer not null, sleepresultrecord_efficiency integer not null, sleepinfo_status integer not null, sleepinfo_time integer not null)");
                // This table has no timestamp column, so it cannot be filtered by index_time in
                // SQL. getCoachingVarsLatestData uses the last returned row and compares
                // coachingvar_latestexercisetime instead. maxhr and latestfeedbackphrasenumber are
                // text and are read back as their first character.
                db.execSQL("CREATE TABLE IF NOT EXISTS coachingvar (_id integer primary key autoincrement, coachingvar_ac integer not null, coachingvar_maxhr text not null, coachingvar_maxmet integer not null, coachingvar_recourcerecovery integer not null, coachingvar_startdate integer not null, coachingvar_traininglevel integer not null, coachingvar_lasttraininglevelupdate integer not null, coachingvar_previoustoprevioustraininglevel integer not null, coachingvar_previoustraininglevel integer not null, coachingvar_latestfeedbackphrasenumber text not null, coachingvar_latestexercisetime integer not null)");
                // The table name is spelled coahcingexerciseresult here, in onUpgrade, in
                // putCoachingExerciseResultData and in getCoachingExerciseResultAllData. All four
                // must stay identical or the insert and the query stop finding the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS coahcingexerciseresult (_id integer primary key autoincrement, timestamp integer not null, coachingexerciseresult_endtime integer not null, coachingexerciseresult_distance integer not null, coachingexerciseresult_etetrainingloadpeak integer not null, coachingexerciseresult_etemaxmet integer not null, coachingexerciseresult_eteresourcerecovery integer not null )");
                // Written by putCoachingResultRecordData. getLatestCoachingResultRecordData
                // supplies the coaching part of each exercise row that putExerciseData writes.
                db.execSQL("CREATE TABLE IF NOT EXISTS coachingresultrecord (_id integer primary key autoincrement, timestamp integer not null, coachingresultrecord_time integer not null, coachingresultrecord_duration integer not null, coachingresultrecord_calorie integer not null, coachingresultrecord_heartrate integer not null, coachingresultrecord_distance integer not null, coachingresultrecord_fitnesslevel text not null,coachingresultrecord_type integer not null, coachingresultrecord_averagespeed integer not null, coachingresultrecord_maxspeed integer not null, coachingresultrecord_maxaltitude integer not null, coachingresultrecord_minaltitude integer not null )");

                // coaching exercise table. The GPS columns stay null on the row that
                // putExerciseData writes when there are no GPS samples.
                db.execSQL("CREATE TABLE IF NOT EXISTS exercise (_id integer primary key autoincrement, timestamp integer not null, exercise_gps_timestamp integer, exercise_gps_totalDistance integer, exercise_gps_currentSpeed integer, exercise_gps_currentAltitude integer, exercise_gps_inclinedistance integer, exercise_gps_declinedistance integer, exercise_gps_longitude integer, exercise_gps_latitude integer, exercise_coachingresultrecord_time integer not null, exercise_coachingresultrecord_duration integer not null, exercise_coachingresultrecord_calorie integer not null, exercise_coachingresultrecord_heartrate integer not null, exercise_coachingresultrecord_distance integer not null, exercise_coachingresultrecord_fitnesslevel text not null,exercise_coachingresultrecord_type integer not null, exercise_coachingresultrecord_averagespeed integer not null, exercise_coachingresultrecord_maxspeed integer not null, exercise_coachingresultrecord_maxaltitude integer not null, exercise_coachingresultrecord_minaltitude integer not null )");
                // Gender, units, activity class and birthday arrive from putUSerProfileData as
                // text. The integer affinity of these columns stores numeric text as integers, so
                // getInt and getLong read them back as numbers.
                db.execSQL("CREATE TABLE IF NOT EXISTS userprofile (_id integer primary key autoincrement, timestamp integer not null, userprofile_time  integer not null, userprofile_age integer not null, userprofile_height integer not null, userprofile_weight integer not null, userprofile_gender integer not null, userprofile_weightunit integer not null, userprofile_heightunit integer not null, userprofile_activityclass integer not null, userprofile_birthday integer not null)");

                // timestamp receives the exercise end time, so the index_time filter in
                // getCoachingRunningExerciseAllData compares end times.
                db.execSQL("CREATE TABLE IF NOT EXISTS coachingrunningexercise (_id integer primary key autoincrement, timestamp integer not null, coachingrunningexercise_endtime integer not null, coachingrunningexercise_duration integer not null, coachingrunningexercise_distance integer not null, coachingrunningexercise_etetrainingloadpeak integer not null )");
                // As with the running table, timestamp holds the end time that
                // putCoachingEnergyExerciseData writes.
                db.execSQL("CREATE TABLE IF NOT EXISTS coachingenergyexercise (_id integer primary key autoincrement, timestamp integer not null, coachingenergyexercise_endtime integer not null, coachingenergyexercise_duration integer not null, coachingenergyexercise_calories integer not null, coachingenergyexercise_etetrainingloadpeak integer not null )");


                // pedometerprofile.
                db.execSQL("CREATE TABLE IF NOT EXISTS pedometerprofile (_id integer primary key autoincrement, pedometer_timestamp integer not null, pedometer_goal integer not null)");

                // heartrateresultrecord
                db.execSQL("CREATE TABLE IF NOT EXISTS heartrateresultrecord (_id integer primary key autoincrement, timestamp integer not null, heartrateresultrecord_time integer not null, heartrateresultrecord_heartrate integer not null )");

                // sleepinfo: the samples that putSleepInfo stores and getSleepInfoAllData drains.
                db.execSQL("CREATE TABLE IF NOT EXISTS sleepinfo (_id integer primary key autoincrement, sleepinfo_time integer not null, sleepinfo_status integer not null)");

                // Commit the table changes.
                db.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                // The error is only logged and not rethrown, so the caller of onCreate sees no
                // exception from this method.
                Log.d(TAG, "DB onCreate ERROR : " + e.toString());
            } catch (RuntimeException e){
                Log.d(TAG, "DB on Create ERROR : " + e.toString());
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached; after a
                // caught exception it rolls back the CREATE statements run so far.
                db.endTransaction();
            }
        }

        /**
         * Drops the tables and creates them again.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper calls this when the stored version is lower than DB_VERSION. The
            // drops run in their own transaction, and then onCreate rebuilds whatever is missing.
            Log.d(TAG, "onUpgrade DB");
            db.beginTransaction();
            try {
                // The list names every table that onCreate makes except sleepinfo.
                db.execSQL("DROP TABLE IF EXISTS pedometer (_id integer primary key autoincrement, timestamp integer not null, pedo_timeStamp integer not null, pedo_totalStepCount integer not null, pedo_distance integer not null, pedo_calorie integer not null)");
                db.execSQL("DROP TABLE IF EXISTS gps (_id integer primary key autoincrement, gps_timestamp text not null, gps_latitude real not null, gps_longitude real not null, gps_currentAltitude real not null, gps_currentSpeed real not null)");
                db.execSQL("DROP TABLE IF EXISTS sleep (_id integer primary key autoincrement, timestamp integer not null, sleepresultrecord_starttime integer not null, sleepresultrecord_endtime integer not null, sleepresultrecord_efficiency integer not null, sleepinfo_status integer not null, sleepinfo_time integer not null)");
                db.execSQL("DROP TABLE IF EXISTS coachingvar (_id integer primary key autoincrement, coachingvar_ac integer not null, coachingvar_maxhr text not null, coachingvar_maxmet integer not null, coachingvar_recourcerecovery integer not null, coachingvar_startdate integer not null, coachingvar_traininglevel integer not null, coachingvar_lasttraininglevelupdate integer not null, coachingvar_previoustoprevioustraininglevel integer not null, coachingvar_previoustraininglevel integer not null, coachingvar_latestfeedbackphrasenumber text not null, coachingvar_latestexercisetime integer not null)");
                db.execSQL("DROP TABLE IF EXISTS coahcingexerciseresult (_id integer primary key autoincrement, timestamp integer not null, coachingexerciseresult_endtime integer not null, coachingexerciseresult_distance integer not null, coachingexerciseresult_etetrainingloadpeak integer not null, coachingexerciseresult_etemaxmet integer not null, coachingexerciseresult_eteresourcerecovery integer not null )");
                db.execSQL("DROP TABLE IF EXISTS coachingresultrecord (_id integer primary key autoincrement, timestamp integer not null, coachingresultrecord_time integer not null, coachingresultrecord_duration integer not null, coachingresultrecord_calorie integer not null, coachingresultrecord_heartrate integer not null, coachingresultrecord_distance integer not null, coachingresultrecord_fitnesslevel text not null,coachingresultrecord_type integer not null, coachingresultrecord_averagespeed integer not null, coachingresultrecord_maxspeed integer not null, coachingresultrecord_maxaltitude integer not null, coachingresultrecord_minaltitude integer not null )");

                // coaching exercise table.
                db.execSQL("DROP TABLE IF EXISTS exercise (_id integer primary key autoincrement, timestamp integer not null, exercise_gps_timestamp integer not null, exercise_gps_totalDistance integer not null, exercise_gps_currentSpeed integer not null, exercise_gps_currentAltitude integer not null, exercise_gps_inclinedistance integer not null, exercise_gps_declinedistance integer not null, exercise_gps_longitude integer not null, exercise_gps_latitude integer not null, exercise_coachingresultrecord_time integer not null, exercise_coachingresultrecord_duration integer not null, exercise_coachingresultrecord_calorie integer not null, exercise_coachingresultrecord_heartrate integer not null, exercise_coachingresultrecord_distance integer not null, exercise_coachingresultrecord_fitnesslevel text not null,exercise_coachingresultrecord_type integer not null, exercise_coachingresultrecord_averagespeed integer not null, exercise_coachingresultrecord_maxspeed integer not null, exercise_coachingresultrecord_maxaltitude integer not null, exercise_coachingresultrecord_minaltitude integer not null )");
                db.execSQL("DROP TABLE IF EXISTS userprofile (_id integer primary key autoincrement, timestamp integer not null, userprofile_time  integer not null, userprofile_age integer not null, userprofile_height integer not null, userprofile_weight integer not null, userprofile_gender integer not null, userprofile_weightunit integer not null, userprofile_heightunit integer not null, userprofile_activityclass integer not null, userprofile_birthday integer not null)");

                db.execSQL("DROP TABLE IF EXISTS coachingrunningexercise (_id integer primary key autoincrement, timestamp integer not null, coachingrunningexercise_endtime integer not null, coachingrunningexercise_duration integer not null, coachingrunningexercise_distance integer not null, coachingrunningexercise_etetrainingloadpeak integer not null )");

                db.execSQL("DROP TABLE IF EXISTS coachingenergyexercise (_id integer primary key autoincrement, timestamp integer not null, coachingenergyexercise_endtime integer not null, coachingenergyexercise_duration integer not null, coachingenergyexercise_calories integer not null, coachingenergyexercise_etetrainingloadpeak integer not null )");

                // pedometerprofile.
                db.execSQL("DROP TABLE IF EXISTS pedometerprofile (_id integer primary key autoincrement, pedometer_timestamp integer not null, pedometer_goal integer not null)");

                // heartrateresultrecord
                db.execSQL("DROP TABLE IF EXISTS heartrateresultrecord (_id integer primary key autoincrement, timestamp integer not null, heartrateresultrecord_time integer not null, heartrateresultrecord_heartrate integer not null )");

                // Commit the table changes.
                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                // Logged and not rethrown, so onCreate at the end still runs whether or not the
                // drops took effect.
                Log.d(TAG, "DB on Upgrade ERROR : " + e.toString());
            } finally {
                // Commits the drops only if setTransactionSuccessful was reached; otherwise every
                // drop in this call is rolled back.
                db.endTransaction();
            }
            // Runs after endTransaction, so the CREATE statements start a separate transaction of
            // their own; IF NOT EXISTS skips any table that survived.
            onCreate(db);
        }
    }

    /**
     * Constructor
     * @param context
     */
    public HealthDBOpenHelper(Context context) {
        // Only a weak reference is stored; the next line dereferences it at once, while the
        // Context is certainly still reachable.
        mContext = new WeakReference<Context>(context);
        // DB_NAME is static, so each new instance overwrites the name used by every later open().
        // No path separator is added: a cache directory at /x/cache yields the file
        // /x/cacheHealth, beside the cache directory rather than inside it.
        DB_NAME = mContext.get().getCacheDir().getAbsolutePath().concat("Health"); //For internal memory
    }

    /**
     * Opens Database if you need. 
     * @return
     * @throws SQLException
     */
    public HealthDBOpenHelper open() throws SQLException {
        // Each call creates a fresh helper on DB_NAME. Calling open() twice replaces mDBHelper and
        // mDB without closing the previous database.
        mDBHelper = new DBHelper(mContext.get(), DB_NAME, null, DB_VERSION);
        // Creates the file on first use and runs onCreate, or onUpgrade if the stored version is
        // lower. It throws if the database cannot be opened, which is why the method declares
        // SQLException.
        mDB = mDBHelper.getWritableDatabase();
        // Returning this allows new HealthDBOpenHelper(context).open() in one expression.
        return this;
    }

    /**
     * Closes the database.
     */
    public void close() {
        // mDB keeps its reference after closing, so the null checks elsewhere still pass. Call
        // open() again before any further put or get.
        if (mDB != null) {
            mDB.close();
        }
    }
    
    /**
     * Coaching Exercise: stores the latest coaching result together with the collected GPS data.
     * @return
     */
    public boolean putExerciseData() {

        // Returns before reading anything, so the gps table keeps its samples for a later call.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;
        // Copies into a fresh record instead of keeping the returned one. When
        // coachingresultrecord is empty, the values are those of a new CoachingResultRecord,
        // because the getter then returns an unfilled record.
        CoachingResultRecord crr = new CoachingResultRecord();
        // The getter fills only the time, duration, calorie, heart rate, distance and fitness
        // level. Type, average and maximum speed and the altitudes that this method writes are
        // therefore whatever a new CoachingResultRecord holds.
        crr.copyFrom(getLatestCoachingResultRecordData());
        Log.d(TAG,"AFTER : " + crr.toString());

        // The list is the sampled one, not every gps row. For 2500 stored samples it holds 1251
        // entries, and this method writes that many exercise rows.
        List<GPSInfo> infoList = getGPSAllData();
        // With no GPS samples, a single row holding only the coaching fields is written, outside
        // any transaction. The method then returns whether that row was written, and it leaves
        // the gps table untouched.
        if(infoList.size() == 0){
            ContentValues values = new ContentValues();

            // The coaching record's timestamp is the key that getExerciseAllData uses to decide
            // which rows form one exercise, and it is also what index_time filters on.
            values.put("timestamp", crr.getTimeStamp());
            {
                values.put("exercise_coachingresultrecord_time", crr.getTimeStamp());
                values.put("exercise_coachingresultrecord_duration", crr.getDuration());
                values.put("exercise_coachingresultrecord_calorie", crr.getCalorie());
                values.put("exercise_coachingresultrecord_heartrate", crr.getHeartRate());
                values.put("exercise_coachingresultrecord_distance", crr.getDistance());
                // Stored as text through string concatenation; getExerciseAllData reads this
                // column with getInt.
                values.put("exercise_coachingresultrecord_fitnesslevel", crr.getFitnessLevel() + "");
                values.put("exercise_coachingresultrecord_type", crr.getType());
                values.put("exercise_coachingresultrecord_averagespeed", crr.getAverageSpeed());
                values.put("exercise_coachingresultrecord_maxspeed", crr.getMaxSpeed());
                values.put("exercise_coachingresultrecord_maxaltitude", crr.getMaxAltitude());
                values.put("exercise_coachingresultrecord_minaltitude", crr.getMinAltitude());
            }

            // The GPS columns stay null on this row, which getExerciseAllData detects with
            // isNull(2). insert returns -1 when the row cannot be written, so false means nothing
            // was stored.
            return mDB.insert("exercise", null, values) != -1;
        }
        try{
            // One transaction around all rows, so that the exercise rows and the later gps delete
            // are committed together or not at all.
            mDB.beginTransaction();
            for (int i = 0; i < infoList.size(); i++) {
                ContentValues values = new ContentValues();

                // Every row of this call gets the same timestamp, which is what lets
                // getExerciseAllData reassemble them into a single exercise.
                values.put("timestamp", crr.getTimeStamp());
                 {
                    values.put("exercise_gps_timestamp", infoList.get(i).getTimeStamp());
                    // getGPSAllData never sets total, incline or decline distance, so these three
                    // columns receive whatever a new GPSInfo holds.
                    values.put("exercise_gps_totalDistance", infoList.get(i).getTotalDistance());
                    values.put("exercise_gps_inclinedistance", infoList.get(i).getInclineDistance());
                    values.put("exercise_gps_declinedistance", infoList.get(i).getDeclineDistance());
                    values.put("exercise_gps_currentSpeed", infoList.get(i).getCurrentSpeed());
                    values.put("exercise_gps_currentAltitude", infoList.get(i).getCurrentAltitude());
                    values.put("exercise_gps_longitude", infoList.get(i).getLongitude());
                    values.put("exercise_gps_latitude", infoList.get(i).getLatitude());
                }
                 {
                    // The same coaching values are repeated on every row, so a reader can take
                    // them from any row of the group.
                    values.put("exercise_coachingresultrecord_time", crr.getTimeStamp());
                    values.put("exercise_coachingresultrecord_duration", crr.getDuration());
                    values.put("exercise_coachingresultrecord_calorie", crr.getCalorie());
                    values.put("exercise_coachingresultrecord_heartrate", crr.getHeartRate());
                    values.put("exercise_coachingresultrecord_distance", crr.getDistance());
                    values.put("exercise_coachingresultrecord_fitnesslevel",crr.getFitnessLevel()+"");
                    values.put("exercise_coachingresultrecord_type", crr.getType());
                    values.put("exercise_coachingresultrecord_averagespeed",crr.getAverageSpeed());
                    values.put("exercise_coachingresultrecord_maxspeed", crr.getMaxSpeed());
                    values.put("exercise_coachingresultrecord_maxaltitude", crr.getMaxAltitude());
                    values.put("exercise_coachingresultrecord_minaltitude", crr.getMinAltitude());
                }
                // The insert result is ignored: a row that fails to insert returns -1 without
                // throwing, so the loop continues and the transaction is still committed.
                mDB.insert("exercise", null, values);
            }
            // Marked successful before the delete, but the delete still runs inside the open
            // transaction, so both are committed at endTransaction.
            mDB.setTransactionSuccessful();
            {
                // Removes every gps row, including the ones that sampling skipped, so the next
                // exercise starts from an empty table. For 2500 stored samples, 1251 exercise rows
                // are written and all 2500 gps rows are deleted.
                int result = deleteGPSAllData();
                // -1 comes only from the null check in deleteGPSAllData; otherwise the result is
                // the number of rows deleted.
                if(result == -1){
                    Log.d(TAG,"deleteGPSAllData ERROR");
                }
                else{
                    Log.d(TAG,"deleteGPSAllData SUCCESS");

                }
            }
        }catch(IllegalStateException e){
            // Only IllegalStateException is caught. If it is thrown before
            // setTransactionSuccessful, endTransaction rolls back every exercise row of this call
            // and the gps rows remain; any other exception propagates after the finally block.
            isTransactionSuccessful = false;
            Log.d(TAG,"fail to transaction " + e.toString());

        }finally{
            // Commits or rolls back, depending on whether setTransactionSuccessful was reached.
            mDB.endTransaction();
        }
        // False only after a caught IllegalStateException; failed single inserts do not change it.
        return isTransactionSuccessful;
    }

    /**
     * Appends one row, without a transaction; getPedoProfileLatestData later picks the last
     * returned row. The insert result is ignored, so the method returns true whenever mDB is set
     * and no exception occurs.
     */
    public boolean putPedoProfileData(PedometerProfile data) {
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        values.put("pedometer_timestamp", data.getTimeStamp());
        // Only the goal and its timestamp are kept; the table has no other data columns.
        values.put("pedometer_goal", data.getGoal());

        mDB.insert("pedometerprofile", null, values);

        return isTransactionSuccessful;
    }

    /**
     * Appends a new profile row instead of updating one, so the table keeps a history.
     * getUserProfileLatestData returns the last row and getUserProfileAllData returns them all.
     */
    public boolean putUSerProfileData(UserProfile data) {
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        // add userprofile
        {
            values.put("timestamp", data.getTimeStamp());
            // The same timestamp goes into both timestamp and userprofile_time; the getters read
            // userprofile_time.
            values.put("userprofile_time", data.getTimeStamp());
            values.put("userprofile_age", data.getAge());
            values.put("userprofile_height", data.getHeight());
            values.put("userprofile_weight", data.getWeight());
            // Concatenation turns these values into text, and the integer columns store numeric
            // text as integers. A gender of 1 is sent as "1" and read back by getInt as 1.
            values.put("userprofile_gender", data.getGender() + "");
            values.put("userprofile_weightunit", data.getWeightUnit() + "");
            values.put("userprofile_heightunit", data.getHeightUnit() + "");
            values.put("userprofile_activityclass", data.getActivityClass() + "");
            values.put("userprofile_birthday", data.getBirthday() + "");
        }

        // The result is ignored; a failed insert still yields true below.
        mDB.insert("userprofile", null, values);

        return isTransactionSuccessful;
    }

    /**
     * CoachingResultRecord
     *
     * CoachingResultRecord - timestamp, coachingresultrecord_time, coachingresultrecord_duration, coachingresultrecord_calorie, coachingresultrecord_heartrate, coachingresultrecord_distance, coachingresultrecord_fitnesslevel
     */
    public boolean putCoachingResultRecordData(CoachingResultRecord data) {
        // Appends one row without a transaction. putExerciseData later copies the last row
        // returned into every exercise row it writes.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();
        // add coachingresultrecord
        {
            values.put("timestamp", data.getTimeStamp());
            // The timestamp is written twice. The getters take the record's time from
            // coachingresultrecord_time, and the index_time filter uses timestamp.
            values.put("coachingresultrecord_time", data.getTimeStamp());
            values.put("coachingresultrecord_duration", data.getDuration());
            values.put("coachingresultrecord_calorie", data.getCalorie());
            values.put("coachingresultrecord_heartrate", data.getHeartRate());
            values.put("coachingresultrecord_distance", data.getDistance());
            // Stored as text; both getters keep only the first character with charAt(0), so only a
            // one-character level is returned whole.
            values.put("coachingresultrecord_fitnesslevel", data.getFitnessLevel() + "");
            values.put("coachingresultrecord_type", data.getType());
            values.put("coachingresultrecord_averagespeed", data.getAverageSpeed());
            values.put("coachingresultrecord_maxspeed", data.getMaxSpeed());
            values.put("coachingresultrecord_maxaltitude", data.getMaxAltitude());
            values.put("coachingresultrecord_minaltitude", data.getMinAltitude());

        }

        // The return value of insert is ignored, so the method reports true even if this insert
        // fails.
        mDB.insert("coachingresultrecord", null, values);

        return isTransactionSuccessful;
    }

    /**
     * CoachingExerciseResult
     *
     */
    public boolean putCoachingExerciseResultData(CoachingExerciseResult data) {
        // Appends one row. The end time doubles as the row's timestamp, so index_time in
        // getCoachingExerciseResultAllData filters by end time.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        // add coachingexerciseresult
        {
            values.put("timestamp", data.getEndTime());
            values.put("coachingexerciseresult_endtime", data.getEndTime());
            values.put("coachingexerciseresult_distance", data.getDistance());
            values.put("coachingexerciseresult_etetrainingloadpeak", data.getETEtrainingLoadPeak());
            values.put("coachingexerciseresult_etemaxmet", data.getETEmaximalMET());
            values.put("coachingexerciseresult_eteresourcerecovery", data.getETEresourceRecovery());
        }

        // Uses the table name spelled as in onCreate; changing one spelling without the others
        // makes every insert here fail quietly, since insert returns -1 rather than throwing.
        mDB.insert("coahcingexerciseresult", null, values);

        return isTransactionSuccessful;
    }

    /**
     * CoachingEnergyExercise
     *
     */
    public boolean putCoachingEnergyExerciseData(CoachingEnergyExercise data) {
        // Appends one row with the end time as its timestamp; the insert result is not checked.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        // add coachingenergyexercise
        {
            values.put("timestamp", data.getEndTime());
            values.put("coachingenergyexercise_endtime", data.getEndTime());
            values.put("coachingenergyexercise_duration", data.getDuration());
            values.put("coachingenergyexercise_calories", data.getCalories());
            values.put("coachingenergyexercise_etetrainingloadpeak", data.getETEtrainingLoadPeak());
        }

        // A failed insert still leaves the method returning true.
        mDB.insert("coachingenergyexercise", null, values);

        return isTransactionSuccessful;
    }

    /**
     * CoachingRunningExercise
     *
     */
    public boolean putCoachingRunningExerciseData(CoachingRunningExercise data) {
        // Same pattern as the energy exercise: the end time fills timestamp, and the insert result
        // is not checked.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        // add coachingrunningexercise
        {
            values.put("timestamp", data.getEndTime());
            values.put("coachingrunningexercise_endtime", data.getEndTime());
            values.put("coachingrunningexercise_duration", data.getDuration());
            values.put("coachingrunningexercise_distance", data.getDistance());
            values.put("coachingrunningexercise_etetrainingloadpeak", data.getETEtrainingLoadPeak());
        }

        // getCoachingRunningExerciseAllData reads this table back, filtered by end time.
        mDB.insert("coachingrunningexercise", null, values);

        return isTransactionSuccessful;
    }

    /**
     * CoachingVars
     *
     */
    public boolean putCoachingvarData(CoachingVars data) {
        // Appends one row of coaching variables. The table has no timestamp, so
        // getCoachingVarsLatestData treats the last returned row as current.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        ContentValues values = new ContentValues();

        // add coachingvar
        {
            values.put("coachingvar_ac", data.getAC());
            // Written as text and read back by the getters as its first character only.
            values.put("coachingvar_maxhr", data.getMaxHr() + "");
            values.put("coachingvar_maxmet", data.getMaxMET());
            values.put("coachingvar_recourcerecovery", data.getRecourceRecovery());
            values.put("coachingvar_startdate", data.getStartDate());

            values.put("coachingvar_traininglevel", data.getTrainingLevel());
            values.put("coachingvar_lasttraininglevelupdate", data.getLastTrainingLevelUpdate());
            values.put("coachingvar_previoustoprevioustraininglevel", data.getPreviousToPreviousTrainingLevel());
            values.put("coachingvar_previoustraininglevel", data.getPreviousTrainingLevel());

            // Also stored as text and reduced to its first character on read.
            values.put("coachingvar_latestfeedbackphrasenumber", data.getLatestFeedbackPhraseNumber() + "");
            values.put("coachingvar_latestexercisetime", data.getLatestExerciseTime());

        }

        // The insert result is ignored; the method returns true whenever mDB is set and nothing
        // throws.
        mDB.insert("coachingvar", null, values);

        return isTransactionSuccessful;
    }

    /**
     * Stores a single GPS sample.
     */
    public boolean putGPSData(long timestamp, GPSInfo gpsData) {
        // Called once per GPS fix, with no transaction. Rows collect in gps until putExerciseData
        // consumes and deletes them.
        if (mDB == null)
            return false;

        boolean isTransactionSuccessful = true;
        ContentValues values = new ContentValues();

        {
			// The row's time is the timestamp parameter, not one taken from gpsData, and it is
			// stored as decimal text for getGPSAllData to parse. Only latitude, longitude,
			// altitude and speed are kept from gpsData.
			values.put("gps_timestamp", timestamp + "");
			values.put("gps_latitude", gpsData.getLatitude());
			values.put("gps_longitude", gpsData.getLongitude());
			values.put("gps_currentAltitude", gpsData.getCurrentAltitude());
			values.put("gps_currentSpeed", gpsData.getCurrentSpeed());
        }
        
        // Each call is its own implicit transaction, so many fixes mean many separate commits.
        mDB.insert("gps", null, values);

        return isTransactionSuccessful;
    }

    
    /**
     * pedo put pedoData to DB
     */
    public boolean putPedoData(PedoInfo[] pedoInfo, int numOfData){
    	// Writes the first numOfData entries in one transaction. numOfData must not exceed
    	// pedoInfo.length: past it, the array access throws, which is not caught, and
    	// endTransaction then rolls back every row of the call.
    	if(mDB == null)
    		return false;
    	
    	boolean isTransactionSuccessful = true;
    	
    	try { 		
			// Inside the try, so the finally block's endTransaction always matches this begin.
			mDB.beginTransaction();
	    	ContentValues values = new ContentValues();
	    	     	
	    	for(int i = 0; i < numOfData; i++){
		    	// A fresh ContentValues per row keeps one row's values from carrying over into the
		    	// next.
		    	values = new ContentValues();
		    	
		    	// The same time goes into timestamp, used by the index_time filter, and into
		    	// pedo_timeStamp, used by the getters.
		    	values.put("timestamp", pedoInfo[i].getTimeStamp());
		        values.put("pedo_timeStamp", pedoInfo[i].getTimeStamp());
		        values.put("pedo_totalStepCount", pedoInfo[i].getTotalStepCount());
		        values.put("pedo_distance", pedoInfo[i].getDistance());
		        values.put("pedo_calorie", pedoInfo[i].getCalorie());
		        
		        // A row that fails to insert returns -1 and is skipped, without aborting the
		        // others.
		        mDB.insert("pedometer", null, values);
	    	}
	    	// Reached only when the loop finishes without an exception, so the commit covers all
	    	// rows that were inserted.
	    	mDB.setTransactionSuccessful();
		} catch(IllegalStateException e){
			Log.d(TAG, e.toString());
			isTransactionSuccessful = false;
		} finally {
			// Commits when marked successful, otherwise rolls back this call's rows.
			mDB.endTransaction();
		}
    	
    	return isTransactionSuccessful;
    }
    
    /**
     * get all Pedometer Profile Data
     */
    public List<PedometerProfile> getPedoProfileAllData(){
    	// Returns every stored profile in the order the unordered query yields them; an empty
    	// table gives an empty list.
    	if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] { "_id", "pedometer_timestamp", "pedometer_goal" };
            // No selection and no ORDER BY, so the whole table is read in whatever order SQLite
            // returns.
            cursor = mDB.query("pedometerprofile", columns, null, null, null, null, null);

            List<PedometerProfile> profileList = new ArrayList<PedometerProfile>();

            // A new cursor starts before the first row, so moveToNext visits each row once and
            // returns false on an empty result.
            while (cursor.moveToNext()) {
                Log.d(TAG, "PedometerProfile");
                PedometerProfile profileData = new PedometerProfile();
                // Column indexes follow the columns array: 0 is _id, 1 the timestamp, 2 the goal.
                profileData.setTimeStamp(cursor.getLong(1));
                profileData.setGoal(cursor.getInt(2));

                profileList.add(profileData);
            }

            return profileList;
        } finally {
            // Closes the cursor on both the normal return and any exception.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * get Latest Pedometer Profile Data
     */
    public PedometerProfile getPedoProfileLatestData(){
        // Returns null when the table is empty, unlike the coaching getters, which return an
        // unfilled object.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;
        PedometerProfile profileData = null;
        try {
            String[] columns = new String[] { "_id", "pedometer_timestamp", "pedometer_goal" };
            cursor = mDB.query("pedometerprofile", columns, null, null, null, null, null);

            // Latest means the last row of an unordered query. moveToLast is false on an empty
            // table, so profileData stays null.
            if (cursor.moveToLast()) {
                Log.d(TAG, "PedometerProfile");

                profileData = new PedometerProfile();
                profileData.setTimeStamp(cursor.getLong(1));
                profileData.setGoal(cursor.getInt(2));
            }

            return profileData;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * get All UserProfile Data
     */
    public List<UserProfile> getUserProfileAllData(){
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            // The indexes used below depend on this order; adding a column in the middle shifts
            // every getter call after it.
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "userprofile_time", "userprofile_age", "userprofile_height", "userprofile_weight", "userprofile_gender",
                    "userprofile_weightunit", "userprofile_heightunit", "userprofile_activityclass", "userprofile_birthday"
            };

            cursor = mDB.query("userprofile", columns, null, null, null, null, null);
            List<UserProfile> profileList = new ArrayList<UserProfile>();

            while (cursor.moveToNext()) {
                Log.d(TAG, "UserProfile");
                UserProfile profileData = new UserProfile();
                // Index 2 is userprofile_time; the timestamp column at index 1 is not read, since
                // putUSerProfileData writes the same value into both.
                profileData.setTimeStamp(cursor.getLong(2));
                profileData.setAge(cursor.getInt(3));
                // Height and weight are read as floats even though the columns have integer
                // affinity; numbers are converted on read.
                profileData.setHeight(cursor.getFloat(4));
                profileData.setWeight(cursor.getFloat(5));
                profileData.setGender(cursor.getInt(6));
                profileData.setWeightUnit(cursor.getInt(7));
                profileData.setHeightUnit(cursor.getInt(8));
                profileData.setActivityClass(cursor.getInt(9));
                // Birthday is read as a long, matching the text-to-integer conversion on insert.
                profileData.setBirthday(cursor.getLong(10));

                profileList.add(profileData);
            }

            return profileList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * get latest UserProfile Data
     */
    public UserProfile getUserProfileLatestData(){
        // Null on an empty table; otherwise the profile from the last returned row.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        UserProfile profileData = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "userprofile_time", "userprofile_age", "userprofile_height", "userprofile_weight", "userprofile_gender",
                    "userprofile_weightunit", "userprofile_heightunit", "userprofile_activityclass", "userprofile_birthday"
            };

            cursor = mDB.query("userprofile", columns, null, null, null, null, null);

            // moveToLast reports whether any row exists, which is the only check here for an empty
            // table.
            if (cursor.moveToLast()) {
                Log.d(TAG, "UserProfile");
                profileData = new UserProfile();
                profileData.setTimeStamp(cursor.getLong(2));
                profileData.setAge(cursor.getInt(3));
                profileData.setHeight(cursor.getFloat(4));
                profileData.setWeight(cursor.getFloat(5));
                profileData.setGender(cursor.getInt(6));
                profileData.setWeightUnit(cursor.getInt(7));
                profileData.setHeightUnit(cursor.getInt(8));
                profileData.setActivityClass(cursor.getInt(9));
                profileData.setBirthday(cursor.getLong(10));

            }
            // Returned after the finally block closes the cursor; the object holds copies of the
            // values, not cursor references.
            return profileData;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All Coaching Exercise Result
     * DB Table : coahcingexerciseresult
     */
    public List<CoachingExerciseResult> getCoachingExerciseResultAllData(long index_time){
        // Returns end-time-keyed results at or after index_time; an empty list when none match.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] { "_id", "timestamp", "coachingexerciseresult_endtime", "coachingexerciseresult_distance", "coachingexerciseresult_etetrainingloadpeak", "coachingexerciseresult_etemaxmet", "coachingexerciseresult_eteresourcerecovery"};
            // index_time is a long concatenated into the SQL, so only digits and a sign can appear
            // in it. The bound is inclusive: with index_time 1000, a row whose timestamp is 1000
            // is returned.
            cursor = mDB.query("coahcingexerciseresult", columns, "timestamp>="+index_time, null, null, null, null);
            List<CoachingExerciseResult> crList = new ArrayList<CoachingExerciseResult>();

            while (cursor.moveToNext()) {
                Log.d(TAG, "CoachingExerciseResult");
                CoachingExerciseResult crData = new CoachingExerciseResult();

                // Index 2 is the end time; timestamp at index 1 holds the same value and is not
                // read.
                crData.setEndTime(cursor.getLong(2));
                // Distance is read as a double, regardless of the integer affinity of the column.
                crData.setDistance(cursor.getDouble(3));
                crData.setETEtrainingLoadPeak(cursor.getInt(4));
                crData.setETEmaximalMET(cursor.getInt(5));
                crData.setETEresourceRecovery(cursor.getInt(6));

                crList.add(crData);
            }

            return crList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All CoachingEnergyExercise
     * DB Table : coachingenergyexercise
     */
    public List<CoachingEnergyExercise> getCoachingEnergyExerciseAllData(long index_time){
        // Same filter as the other index_time getters, applied to the end time stored as
        // timestamp.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] { "_id", "timestamp", "coachingenergyexercise_endtime", "coachingenergyexercise_duration", "coachingenergyexercise_calories", "coachingenergyexercise_etetrainingloadpeak"};
            // Inclusive lower bound on timestamp, with no ordering given.
            cursor = mDB.query("coachingenergyexercise", columns, "timestamp>="+index_time, null, null, null, null);
            List<CoachingEnergyExercise> ceList = new ArrayList<CoachingEnergyExercise>();

            while (cursor.moveToNext()) {
                Log.d(TAG, "CoachingEnergyExercise");
                CoachingEnergyExercise ceData = new CoachingEnergyExercise();

                // Fields are read by position in the columns array, from index 2 on.
                ceData.setEndTime(cursor.getLong(2));
                ceData.setDuration(cursor.getLong(3));
                ceData.setCalories(cursor.getInt(4));
                ceData.setETEtrainingLoadPeak(cursor.getInt(5));

                ceList.add(ceData);
            }

            return ceList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All CoachingRunningExercise
     * DB Table : coachingrunningexercise
     */
    public List<CoachingRunningExercise> getCoachingRunningExerciseAllData(long index_time){
        // Returns running exercises whose end time is at least index_time.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            // Indexes 5 and 6 name the same column; only index 5 is read below.
            String[] columns = new String[] { "_id", "timestamp", "coachingrunningexercise_endtime", "coachingrunningexercise_duration", "coachingrunningexercise_distance", "coachingrunningexercise_etetrainingloadpeak", "coachingrunningexercise_etetrainingloadpeak"};
            cursor = mDB.query("coachingrunningexercise", columns, "timestamp>="+index_time, null, null, null, null);
            List<CoachingRunningExercise> crList = new ArrayList<CoachingRunningExercise>();

            while (cursor.moveToNext()) {
                Log.d(TAG, "getCoachingRunningExerciseAllData");
                CoachingRunningExercise crData = new CoachingRunningExercise();

                crData.setEndTime(cursor.getLong(2));
                crData.setDuration(cursor.getInt(3));
                crData.setDistance(cursor.getDouble(4));
                // The training-load peak comes from index 5.
                crData.setETEtrainingLoadPeak(cursor.getInt(5));

                crList.add(crData);
            }

            return crList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get CoachingResultRecord Data of the latest.
     * DB Table : coachingresultrecord
     */
    public CoachingResultRecord getLatestCoachingResultRecordData(){
        // This null check sits outside the try, so the IllegalStateException reaches the caller
        // instead of becoming a null return.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;
        // Stays unassigned until the query succeeds; every path either returns it or returns null
        // from the catch.
        CoachingResultRecord crData;
        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "coachingresultrecord_time", "coachingresultrecord_duration",
                    "coachingresultrecord_calorie", "coachingresultrecord_heartrate",
                    "coachingresultrecord_distance", "coachingresultrecord_fitnesslevel",
                    "coachingresultrecord_type", "coachingresultrecord_averagespeed",
                    "coachingresultrecord_maxspeed", "coachingresultrecord_maxaltitude",
                    "coachingresultrecord_minaltitude"
            };
            // Whole table, unordered; only the last row returned is used.
            cursor = mDB.query("coachingresultrecord", columns, null, null, null, null, null);
            crData = new CoachingResultRecord();

            // On an empty table the record is returned unfilled rather than null, which
            // putExerciseData relies on to copy from it.
            if (cursor.moveToLast()) {
                Log.d(TAG, "getLatestCoachingResultRecordData");
                // Only the six fields below are set; type, speeds and altitudes keep the values a
                // new CoachingResultRecord holds.
                crData.setTimeStamp(cursor.getLong(2));
                crData.setDuration(cursor.getLong(3));
                crData.setCalorie(cursor.getDouble(4));
                crData.setHeartRate(cursor.getDouble(5));
                crData.setDistance(cursor.getDouble(6));
                // Only the first character of the stored text is kept; an empty string here throws
                // and is turned into a null return by the catch.
                crData.setFitnessLevel(cursor.getString(7).charAt(0));
            }
            return crData;
        } catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get CoachingVars Data.
     * DB Table : coachingvar
     */
    public List<CoachingVars> getCoachingVarsAllData(){
        // Returns every coaching-variable row in query order; an empty table gives an empty list.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "coachingvar_ac",
                    "coachingvar_maxhr", "coachingvar_maxmet",
                    "coachingvar_recourcerecovery", "coachingvar_startdate",
                    "coachingvar_traininglevel", "coachingvar_lasttraininglevelupdate",
                    "coachingvar_previoustoprevioustraininglevel", "coachingvar_previoustraininglevel",
                    "coachingvar_latestfeedbackphrasenumber", "coachingvar_latestexercisetime"
            };
            // No filter is possible by time, as the table has no timestamp column.
            cursor = mDB.query("coachingvar", columns, null, null, null, null, null);

            List<CoachingVars> coachingVarList = new ArrayList<CoachingVars>();
            // Each row becomes a separate CoachingVars, in the order the unordered query yields.
            while (cursor.moveToNext()) {
                Log.d(TAG, "getCoachingVarsAllData");
                CoachingVars coachingVars = new CoachingVars();
                coachingVars.setAC(cursor.getInt(1));
                // The text column is reduced to its first character; a value written as a single
                // character round-trips unchanged.
                coachingVars.setMaxHr(cursor.getString(2).charAt(0));
                coachingVars.setMaxMET(cursor.getInt(3));
                coachingVars.setRecourceRecovery(cursor.getInt(4));
                coachingVars.setStartDate(cursor.getLong(5));
                coachingVars.setTrainingLevel(cursor.getInt(6));
                coachingVars.setLastTrainingLevelUpdate(cursor.getLong(7));
                coachingVars.setPreviousToPreviousTrainingLevel(cursor.getInt(8));
                coachingVars.setPreviousTrainingLevel(cursor.getInt(9));
                // Same first-character reduction for the feedback phrase number.
                coachingVars.setLatestFeedbackPhraseNumber(cursor.getString(10).charAt(0));
                coachingVars.setLatestExerciseTime(cursor.getLong(11));

                coachingVarList.add(coachingVars);
            }

            return coachingVarList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get CoachingVars Data of the latest.
     * If latest time of coaching Vars is over indexTime, then return it; if it is older, return null.
     * If the table is empty, an empty CoachingVars is returned.
     * DB Table : coachingvar
     */
    public CoachingVars getCoachingVarsLatestData(long index_time){
        // Three outcomes: an unfilled CoachingVars for an empty table, the filled last row when it
        // is recent enough, or null when it is older than index_time.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "coachingvar_ac",
                    "coachingvar_maxhr", "coachingvar_maxmet",
                    "coachingvar_recourcerecovery", "coachingvar_startdate",
                    "coachingvar_traininglevel", "coachingvar_lasttraininglevelupdate",
                    "coachingvar_previoustoprevioustraininglevel", "coachingvar_previoustraininglevel",
                    "coachingvar_latestfeedbackphrasenumber", "coachingvar_latestexercisetime"
            };
            // Whole table, unordered; only the last returned row is checked.
            cursor = mDB.query("coachingvar", columns, null, null, null, null, null);

            CoachingVars coachingVars = new CoachingVars();

            // When false, the table is empty and control falls through to the final return of the
            // unfilled object.
            if (cursor.moveToLast()) {
                Log.d(TAG, "getCoachingVarsAllData");
                coachingVars.setAC(cursor.getInt(1));
                coachingVars.setMaxHr(cursor.getString(2).charAt(0));
                coachingVars.setMaxMET(cursor.getInt(3));
                coachingVars.setRecourceRecovery(cursor.getInt(4));
                coachingVars.setStartDate(cursor.getLong(5));
                coachingVars.setTrainingLevel(cursor.getInt(6));
                coachingVars.setLastTrainingLevelUpdate(cursor.getLong(7));
                coachingVars.setPreviousToPreviousTrainingLevel(cursor.getInt(8));
                coachingVars.setPreviousTrainingLevel(cursor.getInt(9));
                coachingVars.setLatestFeedbackPhraseNumber(cursor.getString(10).charAt(0));
                // Freshness is judged by coachingvar_latestexercisetime, the last column, since
                // the table has no timestamp.
                long endTime = cursor.getLong(11);
                coachingVars.setLatestExerciseTime(endTime);

                // The bound is inclusive. With index_time 1000, a latest exercise time of 1000
                // returns the data, and 900 returns null.
                if(endTime>=index_time) {
                    return coachingVars;
                }
                Log.d(TAG, "coachingVar data is not updated");
                return null;
            }
            // Reached only when the table is empty, so callers cannot tell an empty table from
            // fresh data by a null check alone.
            return coachingVars;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All GPS data.
     * DB Table : gps
     * Samples about 1000 rows evenly, then adds the last row.
     */
    public List<GPSInfo> getGPSAllData(){
        // Builds a reduced list of GPS samples for putExerciseData, without changing the gps
        // table.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
            		"_id", "gps_timestamp",
            		"gps_latitude", "gps_longitude",
            		"gps_currentAltitude", "gps_currentSpeed"
            };
            // Whole table with no ORDER BY; positions below count in the order the query returns.
            cursor = mDB.query("gps", columns, null, null, null, null, null);
   
            List<GPSInfo> gpsList = new ArrayList<GPSInfo>();

            // getCount gives the total number of rows, which the sampling step is derived from.
            int count = cursor.getCount();

            Log.d(TAG,"count : " + count);
            // Integer division: 999 rows give 0, raised to 1, so every row is taken; 2500 rows
            // give 2, so every second row is taken.
            int nStep = Math.max(1, count/1000);
            Log.d(TAG,"count : " + count + " nStep : " + nStep);
            
            if(count > 0){
                // Visits positions 0, nStep, 2*nStep and so on below count. With 2500 rows and
                // step 2 that is 0 to 2498, which is 1250 samples.
                for(int i=0;i<count;i=i+nStep){
                    // moveToPosition returns false only for a position outside the result, which
                    // the loop bound already excludes.
                    if (cursor.moveToPosition(i)) {

                        GPSInfo gpsData = new GPSInfo();

                        // gps_timestamp is decimal text written by putGPSData; Long.parseLong
                        // throws NumberFormatException for any text that is not a plain long.
                        gpsData.setTimeStamp(Long.parseLong(cursor.getString(1)));
                        gpsData.setLatitude(cursor.getDouble(2));
                        gpsData.setLongitude(cursor.getDouble(3));
                        gpsData.setCurrentAltitude(cursor.getDouble(4));
                        // Speed is read as a float and the other three values as doubles.
                        gpsData.setCurrentSpeed(cursor.getFloat(5));

                        gpsList.add(gpsData);
                    }
                }
                // The last row is added even when the loop already took it. With 999 rows it
                // appears twice, for 1000 entries; with 2500 rows, position 2499 was skipped, so
                // it is added once, for 1251.
                if (cursor.moveToLast()) {
                    Log.d(TAG, "last GPSData");
                    Log.d(TAG, "last count : " + count);
                    GPSInfo gpsData = new GPSInfo();

                    gpsData.setTimeStamp(Long.parseLong(cursor.getString(1)));
                    gpsData.setLatitude(cursor.getDouble(2));
                    gpsData.setLongitude(cursor.getDouble(3));
                    gpsData.setCurrentAltitude(cursor.getDouble(4));
                    gpsData.setCurrentSpeed(cursor.getFloat(5));

                    gpsList.add(gpsData);
                }
            }
            // The logged size is the sampled count plus one for the appended last row, or 0 for an
            // empty table.
            Log.d(TAG, "no.of GPS Data : " + gpsList.size());
            return gpsList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All sexercise data.
     * DB Table : Exercise
     */
    public List<SExercise> getExerciseAllData(long index_time){
        // Rebuilds SExercise objects from the exercise rows that putExerciseData wrote, one object
        // per run of adjacent rows with equal timestamp.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "exercise_gps_timestamp", "exercise_gps_totalDistance",
                    "exercise_gps_currentSpeed", "exercise_gps_currentAltitude",
                    "exercise_gps_inclinedistance", "exercise_gps_declinedistance",
                    "exercise_gps_longitude", "exercise_gps_latitude",
                    "exercise_coachingresultrecord_time", "exercise_coachingresultrecord_duration",
                    "exercise_coachingresultrecord_calorie", "exercise_coachingresultrecord_heartrate",
                    "exercise_coachingresultrecord_distance", "exercise_coachingresultrecord_fitnesslevel",
                    "exercise_coachingresultrecord_type", "exercise_coachingresultrecord_averagespeed",
                    "exercise_coachingresultrecord_maxspeed", "exercise_coachingresultrecord_maxaltitude",
                    "exercise_coachingresultrecord_minaltitude"
            };

            // Inclusive filter on the shared exercise timestamp. No ORDER BY is given, so grouping
            // works only if the rows of one exercise come back next to each other.
            cursor = mDB.query("exercise", columns, "timestamp>="+index_time, null, null, null, null);

            List<SExercise> exerciseList = new ArrayList<SExercise>();

            // Holds the timestamp of the group being read, so the loop condition can tell where
            // the group ends.
            long tmpIndexTime = 0;
            // Each pass starts one group: at the first row on entry, and afterwards at the row
            // after the moveToPrevious step below.
            while (cursor.moveToNext()) {
                // Counts GPS rows in the current group and is the index into location; rows
                // without GPS do not advance it.
                int cnt = 0;
                SExercise exerciseData = new SExercise();

                // Rows sharing the same timestamp belong to one exercise.
                do{
                    // Read before moveToNext in the condition, so the comparison is against the
                    // row just processed.
                    tmpIndexTime = cursor.getLong(1);
                    // A null GPS timestamp marks the single row that putExerciseData writes when
                    // there were no GPS samples, so only the summary fields are taken from it.
                    if(cursor.isNull(2) == true){
                        exerciseData.duration = cursor.getLong(11);
                        exerciseData.calorie = cursor.getDouble(12);
                        exerciseData.heartRate = cursor.getDouble(13);
                        exerciseData.distance = cursor.getDouble(14);
                        // getInt on this text column yields the numeric value of the stored text,
                        // or 0 when the text does not start with a number.
                        exerciseData.fitnessLevel = cursor.getInt(15);
                    }
                    else{
                        // Each GPS row fills the next location slot, so location must have room
                        // for as many entries as the group has GPS rows.
                        exerciseData.location[cnt].time = cursor.getLong(2);
                        exerciseData.location[cnt].speed = cursor.getFloat(4);
                        exerciseData.location[cnt].altitude = cursor.getDouble(5);
                        exerciseData.location[cnt].longitude = cursor.getDouble(8);
                        exerciseData.location[cnt].latitude = cursor.getDouble(9);
                        // The coaching values are the same on every row of a group, so setting
                        // them again on each row leaves the final object unchanged.
                        exerciseData.duration = cursor.getLong(11);
                        exerciseData.calorie = cursor.getDouble(12);
                        exerciseData.heartRate = cursor.getDouble(13);
                        exerciseData.distance = cursor.getDouble(14);
                        exerciseData.fitnessLevel = cursor.getInt(15);
                        cnt++;
                    }
                }while(cursor.moveToNext() && tmpIndexTime == cursor.getLong(1));
                exerciseList.add(exerciseData);
                // Steps back so the outer moveToNext lands on the row that ended the group. Rows
                // timed 5, 5, 7 stop the first group at row 2, step back to row 1, then the outer
                // loop reads row 2 as a second group. At the end the cursor is past the last row,
                // stepping back lands on it, and the outer moveToNext returns false.
                cursor.moveToPrevious();
            }
            // One SExercise per group; an empty result gives an empty list.
            return exerciseList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All sleep data.
     * DB Table : sleep
     */
    public List<SSleep> getSleepAllData(long index_time){
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "sleepresultrecord_starttime", "sleepresultrecord_endtime",
                    "sleepresultrecord_efficiency", "sleepinfo_status", "sleepinfo_time"
            };

            // Inclusive index_time filter on the sleep table's timestamp.
            cursor = mDB.query("sleep", columns, "timestamp>="+index_time, null, null, null, null);

            List<SSleep> sleepList = new ArrayList<SSleep>();
            while (cursor.moveToNext()) {
                SSleep sleepData = new SSleep();

                sleepData.startTime = cursor.getLong(2);
                sleepData.endTime = cursor.getLong(3);
                sleepData.efficiency = cursor.getDouble(4);
                // getString on an integer column returns its decimal text. A stored 201 becomes
                // "201", so status[0] to status[2] receive the characters 2, 0 and 1, and the
                // array must be at least as long as that text.
                String tmp_status = cursor.getString(5);
                for(int i =0; i < tmp_status.length(); i ++){
                    sleepData.status[i] = tmp_status.charAt(i);
                }
                // The time column is split into characters the same way, one digit per slot.
                String tmp_time = cursor.getString(6);
                for(int i =0; i < tmp_time.length(); i ++){
                    sleepData.time[i] = tmp_time.charAt(i);
                }
                sleepList.add(sleepData);
            }

            return sleepList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All pedo data.
     * DB Table : pedometer
     */
    public List<PedoInfo> getPedoAllData(long index_time){
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "pedo_timeStamp", "pedo_totalStepCount",
                    "pedo_distance", "pedo_calorie"
            };

            // Returns pedometer rows with timestamp at or after index_time, in unordered query
            // order.
            cursor = mDB.query("pedometer", columns, "timestamp>="+index_time, null, null, null, null);

            List<PedoInfo> pedoList = new ArrayList<PedoInfo>();
            while (cursor.moveToNext()) {
                PedoInfo pedoData = new PedoInfo();

                // The time comes from pedo_timeStamp, which the put methods set equal to
                // timestamp.
                pedoData.setTimeStamp(cursor.getLong(2));
                pedoData.setTotalStepCount(cursor.getInt(3));
                // Distance and calorie are read as floats from integer-affinity columns; numeric
                // values convert on read.
                pedoData.setDistance(cursor.getFloat(4));
                pedoData.setCalorie(cursor.getFloat(5));

                pedoList.add(pedoData);
            }

            return pedoList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Get All coaching result record data.
     * DB Table : CoachingResultRecord
     */
    public List<CoachingResultRecord> getCoachingResultRecordAllData(long index_time){
        // Returns result records at or after index_time; only the first six data columns are read.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "coachingresultrecord_time", "coachingresultrecord_duration",
                    "coachingresultrecord_calorie", "coachingresultrecord_heartrate",
                    "coachingresultrecord_distance", "coachingresultrecord_fitnesslevel"
            };

            // The columns array stops at fitness level, so type, speeds and altitudes are not
            // fetched here.
            cursor = mDB.query("coachingresultrecord", columns, "timestamp>="+index_time, null, null, null, null);

            List<CoachingResultRecord> coachingResultRecordList = new ArrayList<CoachingResultRecord>();
            while (cursor.moveToNext()) {
                CoachingResultRecord data = new CoachingResultRecord();

                data.setTimeStamp(cursor.getLong(2));
                data.setDuration(cursor.getLong(3));
                // Calorie and heart rate are read here with getInt, while
                // getLatestCoachingResultRecordData reads the same columns with getDouble.
                data.setCalorie(cursor.getInt(4));
                data.setHeartRate(cursor.getInt(5));
                data.setDistance(cursor.getDouble(6));
                // Keeps only the first character of the stored text; an empty string would throw,
                // and nothing here catches it.
                data.setFitnessLevel(cursor.getString(7).charAt(0));

                coachingResultRecordList.add(data);
            }

            return coachingResultRecordList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * pedo get pedoData from DB
     */
    public PedoInfo getPedoInfoLatestData(){
        // Returns the last returned pedometer row, or null when the table is empty.
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;
        PedoInfo data = null;
        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "pedo_timeStamp", "pedo_totalStepCount",
                    "pedo_distance", "pedo_calorie"
            };

            // Whole table, unordered, since only the last row is wanted.
            cursor = mDB.query("pedometer", columns, null, null, null, null, null);

            // False on an empty table, leaving data null.
            if (cursor.moveToLast()) {
                data = new PedoInfo();

                data.setTimeStamp(cursor.getLong(2));
                data.setTotalStepCount(cursor.getInt(3));
                data.setDistance(cursor.getFloat(4));
                data.setCalorie(cursor.getFloat(5));
            }

            // Rows written by both putPedoData and putPedoInfo are candidates, since both use the
            // pedometer table.
            return data;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * delete all data inside gps table in DB
     */
    public int deleteGPSAllData(){
        // -1 signals an unopened database; a real delete returns a count of zero or more.
        if (mDB == null){return -1;}

        // A null where-clause removes every row, and the return value is the number removed.
        int result = mDB.delete("gps",null,null);
        return result;
    }

    /**
     * Put HeartRateResultRecord Data to DB.
     * @param hrData
     * @param numOfData
     * @return
     */
    public boolean putHeartRateResultRecord(HeartRateResultRecord[] hrData, int numOfData){
        // Writes the first numOfData entries in one transaction; numOfData must not exceed
        // hrData.length, or the uncaught exception rolls back the whole call.
        if(mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        try {
            mDB.beginTransaction();
            ContentValues values = new ContentValues();

            // Each row gets its own ContentValues, so values never leak from one entry to the
            // next.
            for(int i = 0; i < numOfData; i++){
                values = new ContentValues();

                // The same time fills timestamp, used for filtering, and
                // heartrateresultrecord_time, used when reading.
                values.put("timestamp", hrData[i].getTimeStamp());
                values.put("heartrateresultrecord_time", hrData[i].getTimeStamp());
                values.put("heartrateresultrecord_heartrate", hrData[i].getHeartRate());

                // The result is ignored: a failing row is skipped without undoing the rest.
                mDB.insert("heartrateresultrecord", null, values);
            }
            mDB.setTransactionSuccessful();
        } catch(IllegalStateException e){
            Log.d(TAG, e.toString());
            isTransactionSuccessful = false;
        } finally {
            mDB.endTransaction();
        }
        return isTransactionSuccessful;
    }

    /**
     * get all heart rate result record data which has timestamp not earlier than indexTime.
     *
     * @param index_time
     * @return
     */
    public List<HeartRateResultRecord> getHeartRateResultRecordAllData(long index_time){
        if (mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "timestamp",
                    "heartrateresultrecord_time", "heartrateresultrecord_heartrate"
            };

            // Inclusive index_time filter; with index_time 0, every row with a non-negative
            // timestamp is returned.
            cursor = mDB.query("heartrateresultrecord", columns, "timestamp>="+index_time, null, null, null, null);

            List<HeartRateResultRecord> heartRateResultRecordList = new ArrayList<HeartRateResultRecord>();
            while (cursor.moveToNext()) {
                Log.d(TAG,"HeartRateResultRecord");
                HeartRateResultRecord data = new HeartRateResultRecord();

                // The time comes from column index 2 and the heart rate from index 3, following
                // the columns array.
                data.setTimeStamp(cursor.getLong(2));
                data.setHeartRate(cursor.getInt(3));

                heartRateResultRecordList.add(data);
            }

            return heartRateResultRecordList;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


    /**
     * Put sleepinfo
     * @param sleepInfo
     * @param numOfData
     * @return
     */
    public boolean putSleepInfo(SleepInfo[] sleepInfo, int numOfData){
        // Writes the first numOfData entries in one transaction. These rows stay only until the
        // next getSleepInfoAllData call, which deletes them after reading.
        if(mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        try {
            mDB.beginTransaction();
            ContentValues values = new ContentValues();

            for(int i = 0; i < numOfData; i++){
                values = new ContentValues();

                // This table has no timestamp column, so these samples cannot be filtered by time
                // and are read back all at once.
                values.put("sleepinfo_time", sleepInfo[i].getTimeStamp());
                values.put("sleepinfo_status", sleepInfo[i].getStatus());

                // A failed row returns -1 and is skipped; the others are still committed.
                mDB.insert("sleepinfo", null, values);
            }
            mDB.setTransactionSuccessful();
        } catch(IllegalStateException e){
            Log.d(TAG, e.toString());
            isTransactionSuccessful = false;
        } finally {
            mDB.endTransaction();
        }
        return isTransactionSuccessful;
    }

    /**
     * get all sleepinfo
     * @return
     */
    public List<SleepInfo> getSleepInfoAllData(){
        // Reads every stored sample and then empties the table, so a second call without new
        // inserts returns an empty list.
        if(mDB == null)
            throw new IllegalStateException("Database is not initialized.");

        Cursor cursor = null;

        try {
            String[] columns = new String[] {
                    "_id", "sleepinfo_time", "sleepinfo_status"
            };
            // Whole table, unordered, with no index_time filter.
            cursor = mDB.query("sleepinfo", columns, null, null, null, null, null);
            List<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();

            // moveToFirst is false on an empty table, which skips the do-while that would
            // otherwise read a row that does not exist.
            if(cursor.moveToFirst()){
                do {
                    Log.d(TAG, "getSleepInfoAllData");
                    SleepInfo data = new SleepInfo();

                    data.setTimeStamp(cursor.getLong(1));
                    data.setStatus(cursor.getInt(2));

                    sleepInfoList.add(data);
                } while (cursor.moveToNext());
            }

            //After read all data in db, delete the datas.
            int result = deleteSleepInfoData();
            // Outside any transaction with the query: the read and the delete are separate
            // statements. The result is the number of rows removed, 0 for an already empty table.
            if(result == -1){
                Log.d(TAG,"deleteSleepInfoData ERROR");
            }
            else{
                Log.d(TAG,"deleteSleepInfoData SUCCESS");

            }
            // The list holds copies of the values, so it stays valid after the cursor closes and
            // the rows are deleted.
            return sleepInfoList;

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * delete all data inside sleepinfo table in DB
     * @return
     */
    private int deleteSleepInfoData(){
        // The same -1 convention as deleteGPSAllData, for an unopened database.
        if (mDB == null){return -1;}

        // A null where-clause deletes every sleepinfo row, including any added after the caller's
        // query ran.
        int result = mDB.delete("sleepinfo",null,null);
        return result;
    }

    /**
     * put the latest data - for pedometer succession.
     * @param pedoInfo
     * @return
     */
    public boolean putPedoInfo(PedoInfo pedoInfo){
        // Appends one row to the pedometer table inside a transaction, so getPedoInfoLatestData
        // can later return it as the last row.
        if(mDB == null)
            return false;

        boolean isTransactionSuccessful = true;

        try {
            mDB.beginTransaction();
            ContentValues values = new ContentValues();

            // As in putPedoData, timestamp and pedo_timeStamp receive the same value.
            values.put("timestamp",pedoInfo.getTimeStamp());
            values.put("pedo_timeStamp", pedoInfo.getTimeStamp());
            values.put("pedo_totalStepCount", pedoInfo.getTotalStepCount());
            values.put("pedo_distance", pedoInfo.getDistance());
            values.put("pedo_calorie", pedoInfo.getCalorie());

            // The insert result is ignored, so a failed insert is still committed as an empty
            // change and reported as true.
            mDB.insert("pedometer", null, values);
            mDB.setTransactionSuccessful();
        } catch(IllegalStateException e){
            Log.d(TAG, e.toString());
            isTransactionSuccessful = false;
        } finally {
            mDB.endTransaction();
        }
        // False only when an IllegalStateException was caught, after endTransaction has rolled
        // back the insert.
        return isTransactionSuccessful;
    }
}
