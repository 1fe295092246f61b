/*
 * Loads an INI-style file into a map from section name to Properties, then serves lookups from
 * that map. The constructor parses the whole file at once. getString and getInt only consult the
 * map and fall back to a default that the caller supplies.
 */
package com.drarivik.common.kinfoc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

final class IniConfig {
    /**
     * Holds only sections that received at least one key. A repeated header starts a new
     * Properties that replaces the earlier one once it gets a key.
     */
    protected HashMap<String, Properties> sections = new HashMap();
    private transient String currentSection;
    private transient Properties current;

    public IniConfig(String filepath) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filepath)));
        parse(reader);
        reader.close();
    }

    private void parse(BufferedReader reader) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return;
            }
            int i;
            if (line != null) {
                try {
                    line = line.trim();
                    // Lines are trimmed first, so "  [net] " becomes a header named "net"; other
                    // lines without '=' are ignored.
                    if (line.matches("\\[.*\\]")) {
                        this.currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
                        this.current = new Properties();
                    } else if (line.matches(".*=.*")) {
                        // Splits at the first '=' and trims neither side, so "a = b=c" gives key
                        // "a " and value " b=c". The i > 0 test skips lines that start with '='.
                        // Pairs before any header are dropped because current is still null.
                        i = line.indexOf(61);
                        if (i > 0 && i < line.length() && this.current != null) {
                            this.current.setProperty(line.substring(0, i), line.substring(i + 1));
                            this.sections.put(this.currentSection, this.current);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    public final String getString(String section, String name, String defaultValue) {
        String value = null;
        Properties prop = this.sections.get(section);
        if (prop != null) {
            value = prop.getProperty(name);
        }
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public final int getInt(String section, String name, int defaultValue) {
        // The default is passed as text, so a missing key parses back to defaultValue; a value
        // such as "abc" prints a stack trace and also yields the default.
        String value = getString(section, name, Integer.toString(defaultValue));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
