/*
 * Defines the SQLite schema of a settings database: a name-value config table and an ambientes
 * table of connection fields. SQLiteOpenHelper calls onCreate when the file is first opened and
 * onUpgrade when its stored version is below VERSAO_BD.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the next open run onUpgrade, which discards every row in both tables.
     */
    private static final int VERSAO_BD = 1;

    private static final String CREATE_CONFIG_SQL =
        "CREATE TABLE config (" +
            "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "sNome TEXT NOT NULL, " +
            "sValor TEXT, " +
            "UNIQUE(sNome) ON CONFLICT REPLACE" +
        ")";

    private static final String DELETE_CONFIG_SQL =
        "DROP TABLE config";

    private static final String CREATE_AMBIENTES_SQL =
            "CREATE TABLE ambientes (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "iTipo INTEGER NOT NULL, " +
                "sHost TEXT, " +
                "sDatabase TEXT, " +
                "sUser TEXT, " +
                "sPassword TEXT, " +
                "sAutenticacao TEXT" +
            ")";

    private static final String DELETE_AMBIENTES_SQL =
            "DROP TABLE ambientes";

    public DBHelper(Context context, String database) {
        super(context, database, null, VERSAO_BD);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_CONFIG_SQL);
        sqLiteDatabase.execSQL(CREATE_AMBIENTES_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int versaoAntiga, int versaoNova) {
        sqLiteDatabase.execSQL(DELETE_CONFIG_SQL);
        sqLiteDatabase.execSQL(DELETE_AMBIENTES_SQL);

        onCreate(sqLiteDatabase);
    }


}
