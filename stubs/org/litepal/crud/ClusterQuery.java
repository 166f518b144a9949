// Stand-in for LitePal's ClusterQuery (org.litepal.crud), which is not served: a WHERE clause and
// its arguments, run against a model's SQLite table.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> models = new ArrayList<>();
        // Rows come back sorted by id here. LitePal's find adds an ORDER BY only when order() was
        // called.
        try (Cursor cursor = LitePal.getDatabase().query(DataSupport.table(modelClass), null,
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                models.add(DataSupport.read(modelClass, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    public int count(Class<?> modelClass) {
        try (Cursor cursor = LitePal.getDatabase().rawQuery("SELECT COUNT(*) FROM " + DataSupport.table(modelClass)
                + (conditions.length > 0 ? " WHERE " + conditions[0] : ""), DataSupport.args(conditions))) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
