/*
 * Keeps a process-wide set of permitted names in static state, and isAllowed accepts either a
 * listed name or one fixed literal. The singleton only carries the enabled switch, which is
 * static, so every instance shares one value.
 */
package com.elviro.annetconsultation.session;

import java.util.LinkedList;
import java.util.List;

public class AllowList {
    private static List<String> names = new LinkedList<>();
    private static boolean enabled = false;

    private AllowList() {

    }

    public static void add(String name) {
        // The contains check keeps each name in the list at most once.
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    public static void remove(String name) {
        if (names.contains(name)) {
            names.remove(name);
        }
    }

    public static boolean isAllowed(String name) {
        return "ANNET2.2".equals(name) || names.contains(name);
    }


    private static AllowList instance;

    public static AllowList getInstance() {
        if (instance == null)
            instance = new AllowList();

        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        AllowList.enabled = enabled;
    }
}
