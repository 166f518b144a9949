package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory tables of the backend stand-in (see BackendStub): each table is a list of JSON rows,
 * first filled from the seed file and then changed by the requests.
 */
final class Store {
    private final JsonObject tables;
    private long lastId = 100000;

    Store(JsonObject seed) {
        tables = seed == null ? new JsonObject() : seed;
    }

    JsonArray table(String name) {
        if (!tables.has(name) || !tables.get(name).isJsonArray()) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** Rows whose fields equal the given key/value pairs. */
    List<JsonObject> where(String table, String... keyValues) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : table(table)) {
            JsonObject row = element.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i + 1 < keyValues.length && match; i += 2) {
                match = str(row, keyValues[i]).equals(keyValues[i + 1]);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    JsonObject first(String table, String... keyValues) {
        List<JsonObject> rows = where(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the row, giving it a new id in idField when it has none. */
    JsonObject insert(String table, String idField, JsonObject row) {
        if (idField != null && str(row, idField).isEmpty()) {
            row.addProperty(idField, newId());
        }
        table(table).add(row);
        return row;
    }

    int delete(String table, String... keyValues) {
        List<JsonObject> rows = where(table, keyValues);
        for (JsonObject row : rows) {
            table(table).remove(row);
        }
        return rows.size();
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
