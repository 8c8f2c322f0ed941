/*
 * Builds and migrates a SQLite database from SQL scripts stored in the app's assets under
 * scriptsDir. The file on disk is the given name plus ".db". On first creation a single create
 * script for the current version runs. On upgrade, one script runs per version step, in ascending
 * order. Each script is split into statements that are executed one by one.
 */
package ru.meltario.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.meltario.Utils;

public abstract class BaseDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_EXTENSION = ".db";
    private static final String CREATE_FILE_NAME_TEMPLATE = "create_{NAME}_{VERSION}.sql";
    private static final String UPGRADE_FILE_NAME_TEMPLATE = "upgrade_{NAME}_{VERSION_FROM}-{VERSION_TO}.sql";

    private Context context;
    private String name;
    private int version;
    private String scriptsDir;

    public BaseDatabase(Context context, String name, int version, String scriptsDir) {
        super(context, name + DATABASE_EXTENSION, null, version);
        this.context = context;
        this.name = name;
        this.version = version;
        this.scriptsDir = scriptsDir;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // With name "main" and version 3 this runs "create_main_3.sql".
        executeFile(CREATE_FILE_NAME_TEMPLATE.replace("{NAME}", name).replace("{VERSION}", version + ""), database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int versionOld, int versionNew) {
        // Going from 2 to 4 runs "upgrade_main_2-3.sql" and then "upgrade_main_3-4.sql", so every
        // intermediate step needs its own script.
        for (int i = versionOld; i < versionNew; i++) {
            executeFile(UPGRADE_FILE_NAME_TEMPLATE.replace("{NAME}", name).replace("{VERSION_FROM}", i + "")
                    .replace("{VERSION_TO}", (i + 1) + ""), database);
        }
    }

    private void executeFile(String filename, SQLiteDatabase database) {
        try {
            // Statements are split on every ";", so a script may use it only as a terminator.
            List<String> sql = Arrays.asList(Utils.streamToString(context.getAssets().open(scriptsDir + "/" + filename))
                    .split(";"));
            for (Iterator<String> iterator = sql.iterator(); iterator.hasNext(); ) {
                String statement = iterator.next();
                // Newlines are replaced by spaces, so a line break between two words keeps them
                // apart.
                statement = statement.replace("\n", " ").trim();
                // This skips the empty piece after the final ";". Because lines were already
                // joined, a piece starting with "#" drops everything up to the next ";".
                if (statement.length() > 0 && !statement.startsWith("#")) {
                    database.execSQL(statement);
                }
            }
        } catch (Exception e) {
            // A missing asset or failing statement is rethrown unchecked, because onCreate and
            // onUpgrade cannot declare checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
