// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file's values over a set of defaults; paths are dot-separated keys. */
public class FileConfiguration {
    private final Map<String, Object> root;
    private final Map<String, Object> defaults;

    private FileConfiguration(Map<String, Object> root, Map<String, Object> defaults) {
        this.root = root;
        this.defaults = defaults;
    }

    public static FileConfiguration load(File file, InputStream defaults) throws IOException {
        Map<String, Object> root = null;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                root = new Yaml().load(in);
            }
        }
        Map<String, Object> def = defaults == null ? null : new Yaml().load(defaults);
        return new FileConfiguration(root == null ? new LinkedHashMap<>() : root, def == null ? Map.of() : def);
    }

    private static Object find(Map<?, ?> map, String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> m)) return null;
            value = m.get(key);
        }
        return value;
    }

    public Object get(String path) {
        Object value = find(root, path);
        return value != null ? value : find(defaults, path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? String.valueOf(v) : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> m) result.add(m);
            }
        }
        return result;
    }

    /**
     * Null is stored and saved as a value here, whereas Bukkit removes the path when it is set to
     * null.
     */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < keys.length - 1; i++) {
            map = (Map<String, Object>) map.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        map.put(keys[keys.length - 1], value);
    }

    /**
     * A missing parent folder makes this throw here, whereas Bukkit's save creates it first.
     */
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(root, out);
        }
    }
}
