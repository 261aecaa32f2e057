/*
 * Stores named values in five separate maps, one per value type, so the same key can hold an int
 * and a String at once without collision. Each push overload picks its map by the compile-time
 * type of the value, and the one-argument constructors just call push. Each getter reads only its
 * own type's map, returning the caller's default, or null for String and Object, when the key is
 * absent.
 */
package tools;

import java.util.HashMap;

public class CVarContainer
{
    HashMap<String, Integer> ints = new HashMap<String, Integer>();
    HashMap<String, Float> floats = new HashMap<String, Float>();

    HashMap<String, Boolean> bools = new HashMap<String, Boolean>();

    HashMap<String, String> strings = new HashMap<String, String>();

    HashMap<String, Object> objs = new HashMap<String, Object>();

    public CVarContainer()
    {
    }

    public CVarContainer(String key, float value)
    {
        push(key, value);
    }

    public CVarContainer(String key, int value)
    {
        push(key, value);
    }

    /**
     * Overload choice is static: an Integer object goes to push(String, Object), since matching
     * int needs unboxing, so getInt("k", 0) would not find it.
     */
    public CVarContainer(String key, Object value)
    {
        push(key, value);
    }

    public CVarContainer(String key, String value)
    {
        push(key, value);
    }

    public CVarContainer(String key, boolean value)
    {
        push(key, value);
    }

    /**
     * A repeated key overwrites the earlier value in that map.
     */
    public void push(String key, int value)
    {
        ints.put(key, value);
    }

    public void push(String key, float value)
    {
        floats.put(key, value);
    }

    public void push(String key, boolean value)
    {
        bools.put(key, value);
    }

    public void push(String key, String value)
    {
        strings.put(key, value);
    }

    public void push(String key, Object value)
    {
        objs.put(key, value);
    }

    public int getInt(String key, int defval)
    {
        if (ints.containsKey(key))
        {
            return ints.get(key);
        }
        return defval;
    }

    public float getFloat(String key, float defval)
    {
        if (floats.containsKey(key))
        {
            return floats.get(key);
        }
        return defval;
    }

    public boolean getBool(String key, boolean defval)
    {
        if (bools.containsKey(key))
        {
            return bools.get(key);
        }
        return defval;
    }

    /**
     * A missing key and a stored null both give null, so callers cannot tell them apart.
     */
    public String getString(String key)
    {
        if (strings.containsKey(key))
        {
            return strings.get(key);
        }
        return null;
    }

    public Object getObject(String key)
    {
        if (objs.containsKey(key))
        {
            return objs.get(key);
        }
        return null;
    }
}
