// Part of the stand-in back end for tests and runs.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The one in-memory store. Its data lives in a map kept in the system properties, so the copies of
 * this class that Robolectric's sandbox class loaders make all see the same tables as the server.
 */
public final class Store {
    private static final String ROOT_KEY = "stub.store.root";
    private static Store instance;

    private final Map<String, List<Map<String, String>>> tables;
    private final Map<String, byte[]> files;
    private final Map<String, Integer> counters;
    private final Object lock;

    @SuppressWarnings("unchecked")
    private Store(Map<String, Object> root) {
        tables = (Map<String, List<Map<String, String>>>) root.get("tables");
        files = (Map<String, byte[]>) root.get("files");
        counters = (Map<String, Integer>) root.get("counters");
        lock = root;
    }

    @SuppressWarnings("unchecked")
    public static synchronized Store get() {
        if (instance == null) {
            synchronized (System.getProperties()) {
                Map<String, Object> root = (Map<String, Object>) System.getProperties().get(ROOT_KEY);
                if (root == null) {
                    root = new HashMap<>();
                    root.put("tables", new LinkedHashMap<String, List<Map<String, String>>>());
                    root.put("files", new HashMap<String, byte[]>());
                    root.put("counters", new HashMap<String, Integer>());
                    new Store(root).load();
                    System.getProperties().put(ROOT_KEY, root);
                }
                instance = new Store(root);
            }
        }
        return instance;
    }

    private void load() {
        Path path = Paths.get("stubs/server/seed.tsv");
        if (!Files.exists(path) && System.getProperty("stub.seed") != null) {
            path = Paths.get(System.getProperty("stub.seed"));
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(path, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed not found: " + path.toAbsolutePath(), e);
        }
        String table = null;
        String[] header = null;
        for (String line : lines) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            if (line.startsWith("== ")) {
                table = line.substring(3).trim();
                header = null;
                rows(table);
            } else if (header == null) {
                header = line.split("\t", -1);
            } else {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                add(table, row);
            }
        }
        for (Map<String, String> file : rows("files")) {
            files.put(file.get("ID"), Base64.getMimeDecoder().decode(file.get("Base64")));
        }
    }

    public synchronized List<Map<String, String>> rows(String table) {
        synchronized (lock) {
            return tables.computeIfAbsent(table, k -> new ArrayList<>());
        }
    }

    public synchronized Map<String, String> add(String table, Map<String, String> row) {
        synchronized (lock) {
            Map<String, String> copy = new LinkedHashMap<>(row);
            if (copy.get("ID") == null || copy.get("ID").isEmpty()) {
                copy.put("ID", nextId(table));
            } else if (copy.get("ID").matches("\\d{1,9}")) {
                counters.merge(table, Integer.parseInt(copy.get("ID")), Math::max);
            }
            rows(table).add(copy);
            return copy;
        }
    }

    public synchronized List<Map<String, String>> where(String table, String... keyValuePairs) {
        synchronized (lock) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> row : rows(table)) {
                boolean match = true;
                for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
                    if (!keyValuePairs[i + 1].equals(row.get(keyValuePairs[i]))) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    found.add(row);
                }
            }
            return found;
        }
    }

    public synchronized Map<String, String> one(String table, String... keyValuePairs) {
        List<Map<String, String>> found = where(table, keyValuePairs);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized String nextId(String table) {
        synchronized (lock) {
            return String.valueOf(counters.merge(table, 1, Integer::sum));
        }
    }

    public synchronized String saveFile(String base64, String extension) {
        synchronized (lock) {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            String name = nextId("files") + "." + extension;
            files.put(name, bytes);
            return "/files/" + name;
        }
    }

    public synchronized byte[] file(String path) {
        synchronized (lock) {
            return files.get(path.substring(path.lastIndexOf('/') + 1));
        }
    }

    public static Map<String, String> row(String... keyValuePairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            row.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
        return row;
    }
}
