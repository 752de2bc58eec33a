/*
 * Holds the table names, column names and table definitions for a local health database covering
 * coaching, pedometer, sleep, heart rate, GPS, exercise and user profile data. Most column names
 * join a table-name constant, an underscore and a field name, so a name such as coachingvar_maxhr
 * shows where it belongs. Each CREATE_ string joins these constants into a table name followed by
 * a column list in parentheses. None of them starts with a statement keyword, so running one as
 * SQL needs CREATE TABLE in front of it. Every table begins with the same _ID key, and most also
 * carry the shared INDEX_TIME column.
 */
package com.samsung.android.wms.service.health.db;

/**
 * The class is package-private, so its public constants can be reached only from code in this db
 * package.
 */
class DBTable {

    /**
     * These are the table names, and each CREATE_ string begins with one of them.
     */
    public static final String TABLENAME_COACHINGRUNNINGEXERCISE = "coachingrunningexercise";
    /**
     * This constant is used only as the table name in CREATE_COACHINGEXERCISERESULT. Its columns
     * take their prefix from a separate literal, so changing one of the two leaves the other as it
     * was.
     */
    public static final String TABLENAME_COACHINGEXERCISERESULT = "coahcingexerciseresult";

    public static final String TABLENAME_COACHINGVAR = "coachingvar";
    public static final String TABLENAME_PEDOMETER = "pedometer";
    public static final String TABLENAME_PEDOMETERPROFILE = "pedometerprofile";
    public static final String TABLENAME_COACHINGENERGYEXERCISE = "coachingenergyexercise";
    public static final String TABLENAME_COACHINGRESULTRECORD = "coachingresultrecord";
    public static final String TABLENAME_SLEEP = "sleep";
    public static final String TABLENAME_SLEEPINFO = "sleepinfo";
    public static final String TABLENAME_HEARTRATERESULTRECORD = "heartrateresultrecord";
    public static final String TABLENAME_GPS = "gps";
    public static final String TABLENAME_EXERCISE = "exercise";
    public static final String TABLENAME_USERPROFILE = "userprofile";


    /**
     * Every table starts with _ID as its integer primary key with autoincrement, so the database
     * assigns it when an insert leaves it out. INDEX_TIME, where a table has it, is an integer
     * column named timestamp.
     */
    public static final String _ID = "_id";
    public static final String INDEX_TIME = "timestamp";

    //coachingvar local var

    public static final String COACHINGVAR_AC = "coachingvar_ac";
    /**
     * Each value here is the table name, an underscore and the field, so COACHINGVAR_MAXHR is
     * coachingvar_maxhr. Renaming TABLENAME_COACHINGVAR renames all of these columns at once.
     * COACHINGVAR_AC above is written as a literal, but it follows the same pattern as
     * coachingvar_ac.
     */
    public static final String COACHINGVAR_MAXHR = TABLENAME_COACHINGVAR + "_" + "maxhr";
    public static final String COACHINGVAR_MAXMET = TABLENAME_COACHINGVAR + "_" + "maxmet";
    public static final String COACHINGVAR_RECOURCERECOVERY = TABLENAME_COACHINGVAR + "_" + "recourcerecovery";
    public static final String COACHINGVAR_STARTDATE = TABLENAME_COACHINGVAR + "_" + "startdate";
    public static final String COACHINGVAR_TRAININGLEVEL = TABLENAME_COACHINGVAR + "_" + "traininglevel";
    public static final String COACHINGVAR_LASTTRAININGLEVELUPDATE = TABLENAME_COACHINGVAR + "_" + "lasttraininglevelupdate";
    public static final String COACHINGVAR_PREVIOUSTOPREVIOUSTRAININGLEVEL = TABLENAME_COACHINGVAR + "_" + "previoustoprevioustraininglevel";
    public static final String COACHINGVAR_PREVIOUSTRAININGLEVEL = TABLENAME_COACHINGVAR + "_" + "previoustraininglevel";
    public static final String COACHINGVAR_LATESTFEEDBACKPHRASENUMBER = TABLENAME_COACHINGVAR + "_" + "latestfeedbackphrasenumber";
    public static final String COACHINGVAR_LATESTEXERCISETIME = TABLENAME_COACHINGVAR + "_" + "latestexercisetime";

    // pedometer local var
    public static final String PEDO_TIMESTAMP = "pedo_timeStamp";
    /**
     * The pedometer columns use their own literal prefix pedo_ rather than the table name, and
     * they keep mixed case, as in pedo_totalStepCount.
     */
    public static final String PEDO_TOTALSTEPCOUNT = "pedo_totalStepCount";
    public static final String PEDO_DISTANCE = "pedo_distance";
    /**
     * The constant name is plural, but the column it names is pedo_calorie.
     */
    public static final String PEDO_CALORIES = "pedo_calorie";

    //pedometer profile local var
    public static final String PEDOPROFILE_TIMESTAMP = "pedometer_timestamp";
    /**
     * The profile columns are prefixed pedometer_, not with the table name pedometerprofile.
     */
    public static final String PEDOPROFILE_GOAL = "pedometer_goal";

    //coachingenergyexercise local var
    public static final String COACHINGENERGYEXERCISE_ENDTIME = TABLENAME_COACHINGENERGYEXERCISE + "_" + "endtime";
    /**
     * The energy and running exercise columns share field names such as endtime, duration and
     * etetrainingloadpeak. Their table prefixes keep them apart, as in
     * coachingenergyexercise_endtime and coachingrunningexercise_endtime.
     */
    public static final String COACHINGENERGYEXERCISE_DURATION = TABLENAME_COACHINGENERGYEXERCISE + "_" + "duration";
    public static final String COACHINGENERGYEXERCISE_CALORIES = TABLENAME_COACHINGENERGYEXERCISE + "_" + "calories";
    public static final String COACHINGENERGYEXERCISE_ETETRAININGLOADPEAK = TABLENAME_COACHINGENERGYEXERCISE + "_" + "etetrainingloadpeak";

    //coachingrunningexercise local var
    public static final String COACHINGRUNNINGEXERCISE_ENDTIME = TABLENAME_COACHINGRUNNINGEXERCISE + "_" + "endtime";
    /**
     * Distance takes the place of the energy table's calories, and the rest of the shape is the
     * same.
     */
    public static final String COACHINGRUNNINGEXERCISE_DURATION= TABLENAME_COACHINGRUNNINGEXERCISE + "_" + "duration";
    public static final String COACHINGRUNNINGEXERCISE_DISTANCE= TABLENAME_COACHINGRUNNINGEXERCISE + "_" + "distance";
    public static final String COACHINGRUNNINGEXERCISE_ETETRAININGLOADPEAK= TABLENAME_COACHINGRUNNINGEXERCISE + "_" + "etetrainingloadpeak";
    //coachingexerciseresult local var
    public static final String COACHINGEXERCISERESULT_ENDTIME= "coachingexerciseresult" + "_" + "endtime";
    /**
     * These are built from the literal coachingexerciseresult, as in
     * coachingexerciseresult_endtime and coachingexerciseresult_etemaxmet.
     */
    public static final String COACHINGEXERCISERESULT_DISTANCE= "coachingexerciseresult" + "_" + "distance";
    public static final String COACHINGEXERCISERESULT_ETETRAININGLOADPEAK= "coachingexerciseresult" + "_" + "etetrainingloadpeak";
    public static final String COACHINGEXERCISERESULT_ETEMAXMET= "coachingexerciseresult" + "_" + "etemaxmet";
    public static final String COACHINGEXERCISERESULT_ETERESOURCERECOVERY= "coachingexerciseresult" + "_" + "eteresourcerecovery";
    // coachingResultRecord local var
    public static final String COACHINGRESULTRECORD_TIME= TABLENAME_COACHINGRESULTRECORD + "_" + "time";
    /**
     * All eleven result-record columns appear in CREATE_COACHINGRESULTRECORD, where fitness level
     * is the only text column.
     */
    public static final String COACHINGRESULTRECORD_DURATION= TABLENAME_COACHINGRESULTRECORD + "_" + "duration";
    public static final String COACHINGRESULTRECORD_CALORIE= TABLENAME_COACHINGRESULTRECORD + "_" + "calorie";
    public static final String COACHINGRESULTRECORD_HEARTRATE= TABLENAME_COACHINGRESULTRECORD + "_" + "heartrate";
    public static final String COACHINGRESULTRECORD_DISTANCE= TABLENAME_COACHINGRESULTRECORD + "_" + "distance";
    public static final String COACHINGRESULTRECORD_FITNESSLEVEL= TABLENAME_COACHINGRESULTRECORD + "_" + "fitnesslevel";
    public static final String COACHINGRESULTRECORD_TYPE= TABLENAME_COACHINGRESULTRECORD + "_" + "type";
    public static final String COACHINGRESULTRECORD_AVERAGESPEED= TABLENAME_COACHINGRESULTRECORD + "_" + "averagespeed";
    public static final String COACHINGRESULTRECORD_MAXSPEED= TABLENAME_COACHINGRESULTRECORD + "_" + "maxspeed";
    public static final String COACHINGRESULTRECORD_MAXALTITUDE= TABLENAME_COACHINGRESULTRECORD + "_" + "maxaltitude";
    public static final String COACHINGRESULTRECORD_MINALTITUDE= TABLENAME_COACHINGRESULTRECORD + "_" + "minaltitude";

    //sleep local_var
    public static final String SLEEPRESULTRECORD_STARTTIME= "sleepresultrecord" + "_" + "starttime";
    /**
     * The sleep result columns carry the prefix sleepresultrecord, which is none of the table
     * names. The SLEEPINFO_ names below are used in both the sleep table and the sleepinfo table.
     */
    public static final String SLEEPRESULTRECORD_ENDTIME= "sleepresultrecord" + "_" + "endtime";
    public static final String SLEEPRESULTRECORD_EFFICIENCY= "sleepresultrecord" + "_" + "efficiency";
    public static final String SLEEPINFO_STATUS= TABLENAME_SLEEPINFO + "_" + "status";
    public static final String SLEEPINFO_TIME= TABLENAME_SLEEPINFO + "_" + "time";

    //heartrateresultrecord local var
    public static final String HEARTRATERESULTRECORD_TIMESTAMP= TABLENAME_HEARTRATERESULTRECORD + "_" + "time";
    /**
     * The timestamp constant just above is named TIMESTAMP, but its value ends in _time, giving
     * heartrateresultrecord_time.
     */
    public static final String HEARTRATERESULTRECORD_HEARTRATE= TABLENAME_HEARTRATERESULTRECORD + "_" + "heartrate";

    //gps local var
    public static final String GPS_TIMESTAMP = TABLENAME_GPS + "_" + "timestamp";
    /**
     * Joined names keep the field's mixed case, as in gps_totalDistance and gps_currentSpeed.
     */
    public static final String GPS_TOTALDISTANCE = TABLENAME_GPS + "_" + "totalDistance";
    public static final String GPS_CURRENTSPEED = TABLENAME_GPS + "_" + "currentSpeed";
    public static final String GPS_CURRENTALTITUDE = TABLENAME_GPS + "_" + "currentAltitude";
    public static final String GPS_INCLINEDISTANCE = TABLENAME_GPS + "_" + "inclinedistance";
    public static final String GPS_DECLINEDISTANCE = TABLENAME_GPS + "_" + "declinedistance";
    public static final String GPS_LONGITUDE = TABLENAME_GPS + "_" + "longitude";
    public static final String GPS_LATITUDE = TABLENAME_GPS + "_" + "latitude";

    //exercise local var
    public static final String EXERCISE_GPS_TIMESTAMP = TABLENAME_EXERCISE + "_" + "gps" + "_" + "timestamp";
    /**
     * Exercise columns join three parts, the table, gps and the field, as in
     * exercise_gps_latitude.
     */
    public static final String EXERCISE_GPS_TOTALDISTANCE = TABLENAME_EXERCISE + "_" + "gps" + "_" + "totalDistance";
    public static final String EXERCISE_GPS_CURRENTSPEED = TABLENAME_EXERCISE + "_" + "gps" + "_" + "currentSpeed";
    public static final String EXERCISE_GPS_CURRENTALTITUDE = TABLENAME_EXERCISE + "_" + "gps" + "_" + "currentAltitude";
    public static final String EXERCISE_GPS_INCLINEDISTANCE= TABLENAME_EXERCISE + "_" + "gps" + "_" + "inclinedistance";
    public static final String EXERCISE_GPS_DECLINEDISTANCE = TABLENAME_EXERCISE + "_" + "gps" + "_" + "declinedistance";
    public static final String EXERCISE_GPS_LONGITUDE = TABLENAME_EXERCISE + "_" + "gps" + "_" + "longitude";
    public static final String EXERCISE_GPS_LATITUDE = TABLENAME_EXERCISE + "_" + "gps" + "_" + "latitude";

    /**
     * These nest the result-record table name inside the exercise prefix, as in
     * exercise_coachingresultrecord_time. They give the exercise table its own copies of the
     * COACHINGRESULTRECORD_ fields.
     */
    public static final String EXERCISE_COACHINGRESULTRECORD_TIME= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "time";
    public static final String EXERCISE_COACHINGRESULTRECORD_DURATION= TABLENAME_EXERCISE + "_" + TABLENAME_COACHINGRESULTRECORD + "_" + "duration";
    public static final String EXERCISE_COACHINGRESULTRECORD_CALORIE= TABLENAME_EXERCISE + "_" + TABLENAME_COACHINGRESULTRECORD + "_" + "calorie";
    public static final String EXERCISE_COACHINGRESULTRECORD_HEARTRATE= TABLENAME_EXERCISE + "_" + TABLENAME_COACHINGRESULTRECORD + "_" + "heartrate";
    public static final String EXERCISE_COACHINGRESULTRECORD_DISTANCE= TABLENAME_EXERCISE + "_" + TABLENAME_COACHINGRESULTRECORD + "_" + "distance";
    public static final String EXERCISE_COACHINGRESULTRECORD_FITNESSLEVEL= TABLENAME_EXERCISE + "_" + TABLENAME_COACHINGRESULTRECORD + "_" +"fitnesslevel";
    public static final String EXERCISE_COACHINGRESULTRECORD_TYPE= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "type";
    public static final String EXERCISE_COACHINGRESULTRECORD_AVERAGESPEED= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "averagespeed";
    public static final String EXERCISE_COACHINGRESULTRECORD_MAXSPEED= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "maxspeed";
    public static final String EXERCISE_COACHINGRESULTRECORD_MAXALTITUDE= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "maxaltitude";
    public static final String EXERCISE_COACHINGRESULTRECORD_MINALTITUDE= TABLENAME_EXERCISE + "_" +TABLENAME_COACHINGRESULTRECORD + "_" + "minaltitude";

    //userprofile local var
    public static final String USERPROFILE_TIME = TABLENAME_USERPROFILE + "_" + "time";
    /**
     * The user profile columns look like userprofile_age and userprofile_birthday, and
     * CREATE_USERPROFILE declares all nine of them as integers.
     */
    public static final String USERPROFILE_AGE = TABLENAME_USERPROFILE + "_" + "age";
    public static final String USERPROFILE_HEIGHT = TABLENAME_USERPROFILE + "_" + "height";
    public static final String USERPROFILE_WEIGHT = TABLENAME_USERPROFILE + "_" + "weight";
    public static final String USERPROFILE_GENDER = TABLENAME_USERPROFILE + "_" + "gender";
    public static final String USERPROFILE_WEIGHTUNIT = TABLENAME_USERPROFILE + "_" + "weightunit";
    public static final String USERPROFILE_HEIGHTUNIT = TABLENAME_USERPROFILE + "_" + "heightunit";
    public static final String USERPROFILE_ACTIVITYCLASS = TABLENAME_USERPROFILE + "_" + "activityclass";
    public static final String USERPROFILE_BIRTHDAY = TABLENAME_USERPROFILE + "_" + "birthday";



    /**
     * This expands to coachingvar (_id integer primary key autoincrement, coachingvar_ac integer
     * not null, coachingvar_maxhr text not null, and so on up to coachingvar_latestexercisetime
     * integer not null). The table has no timestamp column, and maxhr and
     * latestfeedbackphrasenumber are its only text columns.
     */
    public static final String CREATE_COACHINGVAR =
            TABLENAME_COACHINGVAR
            + " ("
            + _ID + " integer primary key autoincrement, "
            + COACHINGVAR_AC + " integer not null, "
            + COACHINGVAR_MAXHR + " text not null, "
            + COACHINGVAR_MAXMET + " integer not null, "
            + COACHINGVAR_RECOURCERECOVERY + " integer not null, "
            + COACHINGVAR_STARTDATE + " integer not null, "
            + COACHINGVAR_TRAININGLEVEL + " integer not null, "
            + COACHINGVAR_LASTTRAININGLEVELUPDATE + " integer not null, "
            + COACHINGVAR_PREVIOUSTOPREVIOUSTRAININGLEVEL + " integer not null, "
            + COACHINGVAR_PREVIOUSTRAININGLEVEL + " integer not null, "
            + COACHINGVAR_LATESTFEEDBACKPHRASENUMBER + " text not null, "
            + COACHINGVAR_LATESTEXERCISETIME + " integer not null"
            + ")";

    /**
     * In this and every other definition here, each column after _ID is not null with no default,
     * so an insert that leaves one out fails. The pedometer table keeps both INDEX_TIME and
     * pedo_timeStamp.
     */
    public static final String CREATE_PEDOMETER = TABLENAME_PEDOMETER +
            " (" + _ID + " integer primary key autoincrement, " +
            INDEX_TIME + " integer not null, " +
            PEDO_TIMESTAMP + " integer not null, " +
            PEDO_TOTALSTEPCOUNT + " integer not null, " +
            PEDO_DISTANCE + " integer not null, " +
            PEDO_CALORIES + " integer not null"
            + ")";

    /**
     * Expanded in full, this is pedometerprofile (_id integer primary key autoincrement,
     * pedometer_timestamp integer not null, pedometer_goal integer not null). It has no INDEX_TIME
     * column.
     */
    public static final String CREATE_PEDOPROFILE = TABLENAME_PEDOMETERPROFILE +
            " (" + _ID + " integer primary key autoincrement, " +
            PEDOPROFILE_TIMESTAMP + " integer not null, " +
            PEDOPROFILE_GOAL + " integer not null"
            + ")";


    /**
     * This has the same shape as CREATE_COACHINGRUNNINGEXERCISE, with calories in place of
     * distance. Both put INDEX_TIME before the end time, so a row holds two separate time values.
     */
    public static final String CREATE_COACHINGENERGYEXERCISE =
            TABLENAME_COACHINGENERGYEXERCISE
            + " ("
            + _ID + " integer primary key autoincrement, "
            + INDEX_TIME + " integer not null, "
            + COACHINGENERGYEXERCISE_ENDTIME + " integer not null, "
            + COACHINGENERGYEXERCISE_DURATION + " integer not null, "
            + COACHINGENERGYEXERCISE_CALORIES + " integer not null, "
            + COACHINGENERGYEXERCISE_ETETRAININGLOADPEAK + " integer not null "
            + ")";

    /**
     * The trailing space after the last column type comes before the closing parenthesis, and SQL
     * ignores it.
     */
    public static final String CREATE_COACHINGRUNNINGEXERCISE =
                    TABLENAME_COACHINGRUNNINGEXERCISE
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + COACHINGRUNNINGEXERCISE_ENDTIME + " integer not null, "
                    + COACHINGRUNNINGEXERCISE_DURATION + " integer not null, "
                    + COACHINGRUNNINGEXERCISE_DISTANCE + " integer not null, "
                    + COACHINGRUNNINGEXERCISE_ETETRAININGLOADPEAK + " integer not null "
                    + ")";

    /**
     * After the timestamp there are five integer columns: end time, distance, training load peak,
     * max MET and resource recovery.
     */
    public static final String CREATE_COACHINGEXERCISERESULT =
                    TABLENAME_COACHINGEXERCISERESULT
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + COACHINGEXERCISERESULT_ENDTIME + " integer not null, "
                    + COACHINGEXERCISERESULT_DISTANCE + " integer not null, "
                    + COACHINGEXERCISERESULT_ETETRAININGLOADPEAK + " integer not null, "
                    + COACHINGEXERCISERESULT_ETEMAXMET + " integer not null, "
                    + COACHINGEXERCISERESULT_ETERESOURCERECOVERY + " integer not null "
                    + ")";

    /**
     * Fitness level is declared text, while its neighbours are integers. Its fragment ends in a
     * comma with no space, which the SQL parser accepts.
     */
    public static final String CREATE_COACHINGRESULTRECORD =
                    TABLENAME_COACHINGRESULTRECORD
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + COACHINGRESULTRECORD_TIME + " integer not null, "
                    + COACHINGRESULTRECORD_DURATION + " integer not null, "
                    + COACHINGRESULTRECORD_CALORIE + " integer not null, "
                    + COACHINGRESULTRECORD_HEARTRATE + " integer not null, "
                    + COACHINGRESULTRECORD_DISTANCE + " integer not null, "
                    + COACHINGRESULTRECORD_FITNESSLEVEL + " text not null,"
                    + COACHINGRESULTRECORD_TYPE + " integer not null, "
                    + COACHINGRESULTRECORD_AVERAGESPEED + " integer not null, "
                    + COACHINGRESULTRECORD_MAXSPEED + " integer not null, "
                    + COACHINGRESULTRECORD_MAXALTITUDE + " integer not null, "
                    + COACHINGRESULTRECORD_MINALTITUDE + " integer not null "
                    + ")";

    /**
     * The sleep table reuses SLEEPINFO_STATUS and SLEEPINFO_TIME, so both this table and sleepinfo
     * hold columns named sleepinfo_status and sleepinfo_time.
     */
    public static final String CREATE_SLEEP =
                    TABLENAME_SLEEP
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + SLEEPRESULTRECORD_STARTTIME + " integer not null, "
                    + SLEEPRESULTRECORD_ENDTIME + " integer not null, "
                    + SLEEPRESULTRECORD_EFFICIENCY + " integer not null, "
                    + SLEEPINFO_STATUS + " integer not null, "
                    + SLEEPINFO_TIME + " integer not null"
                    + ")";

    /**
     * Here the order is time and then status, the reverse of the sleep table, and there is no
     * INDEX_TIME column.
     */
    public static final String CREATE_SLEEPINFO =
                    TABLENAME_SLEEPINFO
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + SLEEPINFO_TIME + " integer not null, "
                    + SLEEPINFO_STATUS + " integer not null "
                    + ")";

    /**
     * INDEX_TIME, named timestamp, and heartrateresultrecord_time are two separate integer
     * columns.
     */
    public static final String CREATE_HEARTRATERESULTRECORD =
                    TABLENAME_HEARTRATERESULTRECORD
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + HEARTRATERESULTRECORD_TIMESTAMP + " integer not null, "
                    + HEARTRATERESULTRECORD_HEARTRATE + " integer not null "
                    + ")";

    /**
     * This is the only table with real columns, used for latitude, longitude, altitude and speed.
     * Its timestamp is text, and it has no INDEX_TIME column.
     */
    public static final String CREATE_GPS =
                    TABLENAME_GPS
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + GPS_TIMESTAMP + " text not null, "
                    + GPS_LATITUDE + " real not null, "
                    + GPS_LONGITUDE + " real not null, "
                    + GPS_CURRENTALTITUDE + " real not null, "
                    + GPS_CURRENTSPEED + " real not null"
                    + ")";

    /**
     * This is the widest table, holding INDEX_TIME, eight exercise_gps_ columns and eleven
     * exercise_coachingresultrecord_ columns. All of them are integers except the fitness-level
     * text, so the GPS values here are integers rather than the real columns of the gps table.
     */
    public static final String CREATE_EXERCISE =
                    TABLENAME_EXERCISE
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + EXERCISE_GPS_TIMESTAMP + " integer not null, "
                    + EXERCISE_GPS_TOTALDISTANCE + " integer not null, "
                    + EXERCISE_GPS_CURRENTSPEED + " integer not null, "
                    + EXERCISE_GPS_CURRENTALTITUDE + " integer not null, "
                    + EXERCISE_GPS_INCLINEDISTANCE + " integer not null, "
                    + EXERCISE_GPS_DECLINEDISTANCE + " integer not null, "
                    + EXERCISE_GPS_LONGITUDE + " integer not null, "
                    + EXERCISE_GPS_LATITUDE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_TIME + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_DURATION + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_CALORIE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_HEARTRATE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_DISTANCE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_FITNESSLEVEL + " text not null,"
                    + EXERCISE_COACHINGRESULTRECORD_TYPE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_AVERAGESPEED + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_MAXSPEED + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_MAXALTITUDE + " integer not null, "
                    + EXERCISE_COACHINGRESULTRECORD_MINALTITUDE + " integer not null "
                    + ")";

    /**
     * USERPROFILE_TIME is followed by two spaces before its type, which SQL reads the same as one.
     * INDEX_TIME and userprofile_time are stored as separate integers.
     */
    public static final String CREATE_USERPROFILE =
                    TABLENAME_USERPROFILE
                    + " ("
                    + _ID + " integer primary key autoincrement, "
                    + INDEX_TIME + " integer not null, "
                    + USERPROFILE_TIME + "  integer not null, "
                    + USERPROFILE_AGE + " integer not null, "
                    + USERPROFILE_HEIGHT + " integer not null, "
                    + USERPROFILE_WEIGHT + " integer not null, "
                    + USERPROFILE_GENDER + " integer not null, "
                    + USERPROFILE_WEIGHTUNIT + " integer not null, "
                    + USERPROFILE_HEIGHTUNIT + " integer not null, "
                    + USERPROFILE_ACTIVITYCLASS + " integer not null, "
                    + USERPROFILE_BIRTHDAY + " integer not null"
                    + ")";
}
