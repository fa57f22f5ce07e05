/*
 * Holds the schema and the StorIO mapping for the pseudonyms table. AppModule registers MAPPING
 * for PsevdonimDetails, so puts, gets and deletes of that class go through the resolvers here.
 * CREATE_QUERY is run by DbOpenHelper.onCreate. The table has no unique constraint: a put first
 * runs the update by pair and inserts only when the update changes no row.
 */
package com.example.denis.contactsearch.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;
import com.raltevo.voicebutton.PsevdonimDetails;

/**
 * The "pseudonyms" table: one row per pseudonym, the contact's name and the word said for it.
 * Its rows are PsevdonimDetails (name = nameOrig, pseudonym = sinonim); a row is found by that
 * pair, so putting the same pair twice keeps one row.
 */
public final class PseudonymsTable {

    public static final String TABLE = "pseudonyms";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PSEUDONYM = "pseudonym";

    /**
     * The AUTOINCREMENT _id is never read into PsevdonimDetails, so rows are identified only by
     * name and pseudonym.
     */
    static final String CREATE_QUERY = "CREATE TABLE " + TABLE + " (" + COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_PSEUDONYM + " TEXT NOT NULL)";

    /**
     * Both columns must match exactly. Changing a pseudonym's word is a new pair, so it makes a
     * new row while the old one stays.
     */
    private static final String WHERE_PAIR = COLUMN_NAME + " = ? AND " + COLUMN_PSEUDONYM + " = ?";

    public static final SQLiteTypeMapping<PsevdonimDetails> MAPPING = SQLiteTypeMapping.<PsevdonimDetails>builder()
            .putResolver(new DefaultPutResolver<PsevdonimDetails>() {
                @Override
                protected InsertQuery mapToInsertQuery(PsevdonimDetails p) {
                    // Names only the table. The columns come from mapToContentValues, and SQLite
                    // assigns _id.
                    return InsertQuery.builder().table(TABLE).build();
                }

                @Override
                protected UpdateQuery mapToUpdateQuery(PsevdonimDetails p) {
                    // Example: putting ("Anna", "Mum") a second time matches the first row. The
                    // update rewrites the same values and touches one row, so no insert follows.
                    return UpdateQuery.builder().table(TABLE).where(WHERE_PAIR)
                            .whereArgs(p.getNameOrig(), p.getSinonim()).build();
                }

                @Override
                protected ContentValues mapToContentValues(PsevdonimDetails p) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME, p.getNameOrig());
                    values.put(COLUMN_PSEUDONYM, p.getSinonim());
                    return values;
                }
            })
            .getResolver(new DefaultGetResolver<PsevdonimDetails>() {
                @Override
                public PsevdonimDetails mapFromCursor(Cursor cursor) {
                    PsevdonimDetails p = new PsevdonimDetails();
                    // Throws if a query leaves out either column, rather than reading a wrong
                    // index.
                    p.setNameOrig(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
                    p.setSinonim(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PSEUDONYM)));
                    // every stored pseudonym is in force
                    p.isEnabled = true;
                    return p;
                }
            })
            .deleteResolver(new DefaultDeleteResolver<PsevdonimDetails>() {
                @Override
                protected DeleteQuery mapToDeleteQuery(PsevdonimDetails p) {
                    // Removes every row with the pair, including any duplicates.
                    return DeleteQuery.builder().table(TABLE).where(WHERE_PAIR)
                            .whereArgs(p.getNameOrig(), p.getSinonim()).build();
                }
            })
            .build();

    /**
     * Holds constants only and is never instantiated.
     */
    private PseudonymsTable() {
    }
}
