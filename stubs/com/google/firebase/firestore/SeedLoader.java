// Seed shape: {"<collection>": {"<document id>": {"<field>": <value>, ..., "__collections__": {"<subcollection>": {"<document id>": {...}}}}}}
// Part of the Firestore stand-in: fills the store from the JSON file named by the system property
// firestore.seed, else from the classpath resource /firestore-seed.json; whole numbers become Long.
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SeedLoader {
    static final String SUBCOLLECTIONS = "__collections__";

    private SeedLoader() {
    }

    static void load(Map<String, Map<String, Object>> documents) {
        String file = System.getProperty("firestore.seed");
        try (InputStream in = file != null ? new FileInputStream(file)
                : SeedLoader.class.getResourceAsStream("/firestore-seed.json")) {
            if (in == null) return;
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            addCollections(JsonParser.parseReader(reader).getAsJsonObject(), "", documents);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the Firestore seed " + file, e);
        }
    }

    private static void addCollections(JsonObject collections, String parentPath, Map<String, Map<String, Object>> documents) {
        for (Map.Entry<String, JsonElement> collection : collections.entrySet()) {
            for (Map.Entry<String, JsonElement> document : collection.getValue().getAsJsonObject().entrySet()) {
                String path = parentPath + collection.getKey() + "/" + document.getKey();
                Map<String, Object> fields = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> field : document.getValue().getAsJsonObject().entrySet()) {
                    if (field.getKey().equals(SUBCOLLECTIONS)) {
                        addCollections(field.getValue().getAsJsonObject(), path + "/", documents);
                    } else {
                        fields.put(field.getKey(), value(field.getValue()));
                    }
                }
                // A document given only __collections__ is still stored, empty, so it exists;
                // Firestore keeps no document for a path that only holds subcollections.
                documents.put(path, fields);
            }
        }
    }

    private static Object value(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) list.add(value(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) map.put(entry.getKey(), value(entry.getValue()));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String number = p.getAsString();
        boolean whole = !number.contains(".") && !number.contains("e") && !number.contains("E");
        return whole ? (Object) p.getAsLong() : (Object) p.getAsDouble();
    }
}
