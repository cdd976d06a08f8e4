/*
 * Builds a SQLite schema of categories, currencies, goals, participants, accounts, transactions
 * and a name-value info table, with foreign keys pointing at iId columns. The constructor takes
 * the file name from the caller, so the one class can open any number of files that share this
 * schema. onCreate runs the seven CREATE statements on a new file. onUpgrade runs when the stored
 * version is below VERSAO_BD, drops all seven tables and rebuilds them empty.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperAmbientes extends SQLiteOpenHelper {
    /**
     * Changing this number runs onUpgrade on existing files and so empties every table below.
     */
    private static final int VERSAO_BD = 1;

    private static final String CREATE_CATEGORIAS_SQL =
            "CREATE TABLE categorias (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "iTipo INTEGER NOT NULL, " +
                "iParent INTEGER, " +
                "iRemovido INTEGER, " +
                "FOREIGN KEY (iParent) REFERENCES categorias(iId)" +
            ")";

    private static final String DELETE_CATEGORIAS_SQL =
            "DROP TABLE categorias";

    private static final String CREATE_MOEDAS_SQL =
            "CREATE TABLE moedas (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sSimbolo TEXT NOT NULL, " +
                "iRemovido INTEGER" +
            ")";

    private static final String DELETE_MOEDAS_SQL =
            "DROP TABLE moedas";

    private static final String CREATE_METAS_SQL =
            "CREATE TABLE metas (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "iCategoria INTEGER NOT NULL, " +
                "iPeriodo INTEGER NOT NULL, " +
                "iMoeda INTEGER NOT NULL, " +
                "dValorMeta DOUBLE NOT NULL, " +
                "iAlerta INTEGER NOT NULL, " +
                "FOREIGN KEY (iCategoria) REFERENCES categorias(iId), " +
                "FOREIGN KEY (iMoeda) REFERENCES moedas(iId)" +
            ")";

    private static final String DELETE_METAS_SQL =
            "DROP TABLE metas";

    private static final String CREATE_PARTICIPANTES_SQL =
            "CREATE TABLE participantes (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "sEmail TEXT, " +
                "sSenha TEXT, " +
                "iTipo INTEGER NOT NULL, " +
                "iAcessos INTEGER DEFAULT 0, " +
                "iRemovido INTEGER" +
            ")";

    private static final String DELETE_PARTICIPANTES_SQL =
            "DROP TABLE participantes";

    private static final String CREATE_CONTAS_SQL =
            "CREATE TABLE contas (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "sInfo TEXT, " +
                "dSaldo DOUBLE NOT NULL, " +
                "iMoeda INTEGER, " +
                "iRemovido INTEGER, " +
                "FOREIGN KEY (iMoeda) REFERENCES moedas(iId)" +
            ")";

    private static final String DELETE_CONTAS_SQL =
            "DROP TABLE contas";

    private static final String CREATE_TRANSACOES_SQL =
            "CREATE TABLE transacoes (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT, " +
                "iParticipante INTEGER NOT NULL, " +
                "iCategoria INTEGER, " +
                "iConta INTEGER NOT NULL, " +
                "dtData DATE NOT NULL, " +
                "dValor DOUBLE NOT NULL, " +
                "iStatus INTEGER NOT NULL, " +
                "FOREIGN KEY (iParticipante) REFERENCES participantes(iId), " +
                "FOREIGN KEY (iCategoria) REFERENCES categorias(iId), " +
                "FOREIGN KEY (iConta) REFERENCES contas(iId)" +
            ")";

    private static final String DELETE_TRANSACOES_SQL =
            "DROP TABLE transacoes";

    private static final String CREATE_INFO_SQL =
            "CREATE TABLE info (" +
                "iId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "sNome TEXT NOT NULL, " +
                "sValor TEXT, " +
                "UNIQUE(sNome) ON CONFLICT REPLACE" +
            ")";

    private static final String DELETE_INFO_SQL =
            "DROP TABLE info";


    public DBHelperAmbientes(Context context, String database) {
        super(context, database, null, VERSAO_BD);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The referenced tables categorias, moedas, participantes and contas are each created
        // before the tables that point at them.
        sqLiteDatabase.execSQL(CREATE_CATEGORIAS_SQL);
        sqLiteDatabase.execSQL(CREATE_MOEDAS_SQL);
        sqLiteDatabase.execSQL(CREATE_METAS_SQL);
        sqLiteDatabase.execSQL(CREATE_PARTICIPANTES_SQL);
        sqLiteDatabase.execSQL(CREATE_CONTAS_SQL);
        sqLiteDatabase.execSQL(CREATE_TRANSACOES_SQL);
        sqLiteDatabase.execSQL(CREATE_INFO_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int versaoAntiga, int versaoNova) {
        // SQLiteOpenHelper runs this inside a transaction, so if any statement throws, the drops
        // roll back and the stored version is not raised.
        sqLiteDatabase.execSQL(DELETE_CATEGORIAS_SQL);
        sqLiteDatabase.execSQL(DELETE_MOEDAS_SQL);
        sqLiteDatabase.execSQL(DELETE_METAS_SQL);
        sqLiteDatabase.execSQL(DELETE_PARTICIPANTES_SQL);
        sqLiteDatabase.execSQL(DELETE_CONTAS_SQL);
        sqLiteDatabase.execSQL(DELETE_TRANSACOES_SQL);
        sqLiteDatabase.execSQL(DELETE_INFO_SQL);

        // Rebuilding through onCreate keeps an upgraded file's schema identical to a newly created
        // one.
        onCreate(sqLiteDatabase);
    }


}
