/*
 * Declares a store of named string parameters that can be iterated as name-value entries, with
 * Integer and Double setters and getters over the same names, a list of the names, a count, and
 * merging of one container into another.
 */
package com.belsanor.util;

import java.util.List;
import java.util.Map;

/**
 * Named string parameters with int and double views of the same values.
 */
public interface ParameterContainer extends Iterable<Map.Entry<String, String>> {

    public void set(String name, String s);

    public String get(String name);

    public String get(String name, String defaultValue);

    public void setInt(String name, Integer i);

    public Integer getInt(String name);

    public Integer getInt(String name, int defaultValue);

    public void setDouble(String name, Double d);

    public Double getDouble(String name);

    public Double getDouble(String name, double defaultValue);

    public List<String> getAvailableParameterList();

    public int size();

    public ParameterContainer inflateWith(ParameterContainer c) throws NullPointerException;
}
