/*
 * Replacement for snappydb's DB: a real key-value store of strings, one file per key in the store's folder
 * (the file name is the key's UTF-8 bytes in hex). Like snappydb, get() of a missing key throws. Members as
 * com.utils.SnappyDBUtils calls them.
 */
package com.snappydb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DB {

    private final File dir;
    private boolean open = true;

    DB(File dir) {
        this.dir = dir;
    }

    public void put(String key, String value) throws SnappydbException {
        File f = file(key);
        try {
            File tmp = new File(dir, f.getName() + ".tmp");
            Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new SnappydbException("Failed to put " + key + ": " + e);
        }
    }

    public String get(String key) throws SnappydbException {
        File f = file(key);
        if (!f.isFile()) throw new SnappydbException("Failed to get a String: NotFound: " + key);
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new SnappydbException("Failed to get " + key + ": " + e);
        }
    }

    public void close() throws SnappydbException {
        open = false;
    }

    private File file(String key) throws SnappydbException {
        if (!open) throw new SnappydbException("database is closed");
        if (key == null || key.isEmpty()) throw new SnappydbException("key must not be empty");
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) name.append(String.format("%02x", b));
        return new File(dir, name.toString());
    }
}
