/*
 * Reads the INI file line by line into an ordered list of section names and, for each section, a
 * map from key to value. Lookups then go by section and key. Sections keep the order they were
 * read in; keys within a section have no order.
 */
package com.elnoren.reader.util;

import android.content.Context;

import com.elnoren.util.ConstantModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The web search sites offered for selected text, read from the INI file ExternWeb.ini in the
 * app's home folder: a [section] per site, with its address linkHref (the text goes at %s) and
 * the encoding linkEcode.
 */
public class ExternWenParser {

    private final LinkedList<String> sections = new LinkedList<String>();
    private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();

    public ExternWenParser(Context context) throws FileNotFoundException, IOException {
        // The context is not used. The file comes from ConstantModule.homeFolder, and a missing
        // file throws FileNotFoundException from the constructor.
        File file = new File(ConstantModule.homeFolder, "ExternWeb.ini");
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            Map<String, String> current = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                // A trimmed line wrapped in brackets starts a section. A repeated name is listed
                // twice, and its later map replaces the earlier one.
                if (line.startsWith("[") && line.endsWith("]")) {
                    String name = line.substring(1, line.length() - 1);
                    sections.add(name);
                    current = new HashMap<String, String>();
                    values.put(name, current);
                } else if (current != null && line.indexOf('=') > 0) {
                    current.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    public int getSectionCount() {
        return sections.size();
    }

    public LinkedList<String> getSections() {
        return sections;
    }

    public String getValue(String section, String key) {
        Map<String, String> map = values.get(section);
        // Null for an unknown section or an unknown key.
        return map == null ? null : map.get(key);
    }
}
