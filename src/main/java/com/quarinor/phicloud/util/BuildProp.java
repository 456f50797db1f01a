package com.quarinor.phicloud.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads the build.prop file
 */
public class BuildProp {
    private final Properties properties = new Properties();

    private BuildProp() throws IOException {
        // Reads build.prop from the system root directory. Any open or parse failure is thrown out
        // of load(), so no instance is returned.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    /**
     * @throws IOException If it cannot find the file or fails to open it
     */
    public static BuildProp load() throws IOException {
        return new BuildProp();
    }

    public String getProperty(String key) {
        // Returns null for a key that is absent.
        return properties.getProperty(key);
    }

    public boolean hasProperty(Object key) {
        return properties.containsKey(key);
    }
}
