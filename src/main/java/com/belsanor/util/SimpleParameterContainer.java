/*
 * Holds named string parameters, with cached int and double parses and a set of names that were
 * set to null. The string setter stores the text and tries both parses. The typed setters store
 * the number and its text and drop the other typed cache. A null in any setter moves the name into
 * the null set. Getters read the typed cache first and fall back to parsing the text. Listing,
 * iteration and size include the null names as well, and inflateWith copies defaults only for
 * names with no string value.
 */
package com.belsanor.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleParameterContainer implements ParameterContainer {
    /**
     * Text form of every non-null value; the string getters read only this map.
     */
    private Map<String, String> parameters = new HashMap<String, String>();
    private Map<String, Integer> ivalues = new HashMap<String, Integer>();
    private Map<String, Double> dvalues = new HashMap<String, Double>();
    /**
     * Names set to null, kept apart from parameters so they still appear in listings and in
     * size().
     */
    private Set<String> nullvalues = new HashSet<String>();

    @Override
    public void set(String name, String s) {
        if (s == null) {
            this.setNull(name);
        } else {
            this.parameters.put(name, s);
            this.nullvalues.remove(name);
            // "42" caches 42 and 42.0; "4.5" fails the int parse, so any old int entry is removed
            // and only 4.5 is cached; "abc" clears both caches.
            try {
                Integer i = Integer.parseInt(s);
                this.ivalues.put(name, i);
            } catch (NumberFormatException ex) {
                this.ivalues.remove(name);
            }
            try {
                Double d = Double.parseDouble(s);
                this.dvalues.put(name, d);
            } catch (NumberFormatException ex) {
                this.dvalues.remove(name);
            }
        }
    }

    /**
     * Clears all three maps so a typed getter cannot return a stale number for a null name.
     */
    private void setNull(String name) {
        this.parameters.remove(name);
        this.ivalues.remove(name);
        this.dvalues.remove(name);
        this.nullvalues.add(name);
    }

    @Override
    public String get(String name) {
        return this.parameters.get(name);
    }

    @Override
    public String get(String name, String defaultValue) {
        String ret = this.get(name);
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    @Override
    public void setInt(String name, Integer i) {
        if (i == null) {
            this.setNull(name);
        } else {
            this.ivalues.put(name, i);
            // The double cache is dropped, so getDouble reparses the text: setInt("n", 3) stores
            // "3", and getDouble gives 3.0.
            this.dvalues.remove(name);
            this.nullvalues.remove(name);
            this.parameters.put(name, String.valueOf(i));
        }
    }

    @Override
    public Integer getInt(String name) {
        // On a cache miss the text is parsed but the result is not cached. After setDouble("n",
        // 2.0) the text is "2.0", the int parse fails, and null is returned.
        Integer ret = this.ivalues.get(name);
        if (ret == null) {
            String str = this.parameters.get(name);
            if (str == null) {
                ret = null;
            } else {
                ret = null;
                try {
                    ret = Integer.parseInt(str);
                } catch (NumberFormatException ex) {
                    // Nothing to do here
                }
            }
        }
        return ret;
    }

    @Override
    public Integer getInt(String name, int defaultValue) {
        Integer ret = this.getInt(name);
        // The default is used both when the name is absent and when its text is not an integer.
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    @Override
    public void setDouble(String name, Double d) {
        if (d == null) {
            this.setNull(name);
        } else {
            this.dvalues.put(name, d);
            this.ivalues.remove(name);
            this.nullvalues.remove(name);
            this.parameters.put(name, String.valueOf(d));
        }
    }

    @Override
    public Double getDouble(String name) {
        Double ret = this.dvalues.get(name);
        if (ret == null) {
            String str = this.parameters.get(name);
            if (str == null) {
                ret = null;
            } else {
                ret = null;
                try {
                    ret = Double.parseDouble(str);
                } catch (NumberFormatException ex) {
                    // Nothing to do here
                }
            }
        }
        return ret;
    }

    @Override
    public Double getDouble(String name, double defaultValue) {
        Double ret = this.getDouble(name);
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    @Override
    public List<String> getAvailableParameterList() {
        List<String> params = new ArrayList<String>();
        params.addAll(this.parameters.keySet());
        // removeAll changes the stored null set itself, not a copy, dropping any name that also
        // has a value.
        this.nullvalues.removeAll(params);  // Remove any that overlap with previous
        for (Iterator<String> iter = this.nullvalues.iterator(); iter.hasNext();) {
            String current = iter.next();
            params.add(current);
        }
        return params;
    }

    @Override
    public Iterator<Map.Entry<String, String>> iterator() {
        List<Map.Entry<String,String>> params = new ArrayList<Map.Entry<String,String>>();
        params.addAll(this.parameters.entrySet());
        // Null names become entries with null values through a temporary HashMap, which allows
        // null values.
        Map<String,String> tempMap = new HashMap<String,String>(this.nullvalues.size());
        for (Iterator<String> iter = this.nullvalues.iterator(); iter.hasNext();) {
            String current = iter.next();
            tempMap.put(current, null);
        }
        params.addAll(tempMap.entrySet());
        return params.iterator();
    }

    @Override
    public int size() {
        // A non-null setter removes the name from the null set and setNull removes it from
        // parameters, so no name is counted twice.
        return this.parameters.size() + this.nullvalues.size();
    }

    @Override
    public ParameterContainer inflateWith(ParameterContainer c) throws NullPointerException {
        if (c == null) {
            throw new NullPointerException("defaultParams are null");
        }
        List<String> defaultParamNames = c.getAvailableParameterList();
        for (Iterator<String> iter = defaultParamNames.iterator(); iter.hasNext();) {
            String current = iter.next();
            // get returns null both for an absent name and for one set to null, so an explicit
            // null here is replaced by the default. A null default goes through set into setNull
            // and is kept as a null name.
            if (this.get(current) == null) {
                // Only inflate when parameter hasn't had a value set
                this.set(current, c.get(current));
            }
        }
        return this;
    }
}
