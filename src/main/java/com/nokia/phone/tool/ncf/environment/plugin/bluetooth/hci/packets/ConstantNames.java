package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps numeric HCI constant values back to their field names for readable packet dumps. A single
 * instance, built when the class loads, reads public fields by reflection from three classes named
 * by string. Fields of the first class are sorted into per-group tables by name prefix, and every
 * public field of the second and third classes fills the status and event tables. The static
 * describe methods look a number up in one table and return the name, trimmed of leading
 * characters for some tables, followed by the formatted number. A number that is not found falls
 * back to a fixed label.
 */
public class ConstantNames {
	/**
	 * Each table maps an Integer field value to the field's name; a later field with an equal
	 * value replaces the earlier name.
	 */
	private Hashtable typeNames = new Hashtable(10);
	private Hashtable linkControlNames = new Hashtable(10);
	private Hashtable linkPolicyNames = new Hashtable(10);
	private Hashtable hostControllerNames = new Hashtable(10);
	private Hashtable informationalNames = new Hashtable(10);
	private Hashtable eventNames = new Hashtable(10);
	private Hashtable testingNames = new Hashtable(10);
	private Hashtable statusNames = new Hashtable(10);
	private Hashtable unusedNames = new Hashtable(10);
	private static ConstantNames instance;
	public static final String STRING_B = "";
	public static final String STRING_C = "";
	public static final String STRING_D = "";
	public static final String STRING_E = "";
	public static final String STRING_F = "";
	public static final String STRING_G = "";
	public static final String STRING_H = "";
	static Class primaryClass;
	static Class statusClass;
	static Class eventClass;

	private ConstantNames()
	{
		initTables();
	}

	/**
	 * Creates the instance lazily; synchronized so that two threads calling at once cannot both
	 * build it.
	 */
	public static final synchronized ConstantNames getInstance()
	{
		if (instance == null)
		{
			instance = new ConstantNames();
		}
		return instance;
	}


    /**
     * Builds the tables as soon as the class is initialised, so the describe methods find them
     * already filled.
     */
    static
    {
    getInstance();
    }


    private void initTables()
    {
    Class cls;
    String[] prefixes;
    Hashtable[] tables;
    Field[] fields;
    // The loaded class is cached in a static field, so a later instance reuses it instead of
    // calling Class.forName again.
    if (primaryClass == null)
    {
    cls = loadClass(decode(""));
    primaryClass = cls;
    }
    else
    {
        cls = primaryClass;
    }
    prefixes = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    // Position i of prefixes pairs with position i of tables, so both arrays must keep the same
    // order and length.
    tables = new Hashtable[] { typeNames, hostControllerNames, informationalNames, linkControlNames, linkPolicyNames, eventNames, testingNames };
    for (int i = 0; i < prefixes.length; i++)
    {
        fields = findFieldsWithPrefix(cls, prefixes[i]);
        for (int j = 0; j < fields.length; j++)
        {
            try
            {
                // getInt(null) reads a static field and widens byte, short and char values. An
                // instance field or a non-integral one throws; the exception is printed, that
                // field is skipped, and the remaining fields are still read.
                int value = fields[j].getInt(null);
                String name = fields[j].getName();
                tables[i].put(new Integer(value), name);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    if (statusClass == null)
    {
        cls = loadClass(decode(""));
        statusClass = cls;
    }
    else
    {
        cls = statusClass;
    }
    // Unlike the first class, every public field of the status class is taken, with no prefix
    // filter.
    fields = cls.getFields();
    for (int i = 0; i < fields.length; i++)
    {
        try
        {
            int value = fields[i].getInt(null);
            String name = fields[i].getName();
            statusNames.put(new Integer(value), name);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    if (eventClass == null)
    {
        cls = loadClass(decode(""));
        eventClass = cls;
    }
    else
    {
        cls = eventClass;
    }
    // These names also go into eventNames, which already holds the prefix-matched fields of the
    // first class; on an equal value, these names overwrite the earlier ones.
    fields = cls.getFields();
    for (int i = 0; i < fields.length; i++)
    {
        try
        {
            int value = fields[i].getInt(null);
            String name = fields[i].getName();
            eventNames.put(new Integer(value), name);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    return;
    }

    /**
     * Collects, in getFields order, the public fields (inherited ones included) whose names start
     * with prefix.
     */
    private Field[] findFieldsWithPrefix(Class lookup, String prefix)
    {
        Field[] allFields = lookup.getFields();
        Vector results = new Vector(10);
        for (int i = 0; i < allFields.length; i++)
        {
            String name = allFields[i].getName();
            if (name.startsWith(prefix))
            {
                results.addElement(allFields[i]);
            }
        }
        Field[] fields = new Field[results.size()];
        results.copyInto(fields);
        return fields;
    }

    public static String describeEvent(int num)
    {
        String name = (String)getInstance().eventNames.get(new Integer(num));
        if (name == null)
        {
            return decode("") + PacketFlags.formatValue(num);
        }
        else
        {
            return name + " " + PacketFlags.formatValue(num);
        }
    }

    /**
     * Drops the first four characters of the stored name, so a stored name shorter than four
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String describeStatus(int num)
    {
        String name = (String)getInstance().statusNames.get(new Integer(num));
        if (name == null)
        {
            return decode("") + PacketFlags.formatValue(num);
        }
        else
        {
            return name.substring(4) + " " + PacketFlags.formatValue(num);
        }
    }

    /**
     * Same lookup and trimming as describeStatus, against typeNames.
     */
    public static String describeType(int num)
    {
        String name = (String)getInstance().typeNames.get(new Integer(num));
        if (name == null)
        {
            return decode("") + PacketFlags.formatValue(num);
        }
        else
        {
            return name.substring(4) + " " + PacketFlags.formatValue(num);
        }
    }

    /**
     * An ogf of 1 to 6 selects a table; any other ogf leaves name null and uses the fallback
     * label. Math.min trims at most eight leading characters, so a name of eight characters or
     * fewer leaves only a space and the formatted number. A twelve-character name keeps its last
     * four characters.
     */
    public static String describeKind(int ogf, int num)
    {
    String intName;
    String prefix;
    Integer hashNum;
    String name;
    ConstantNames inst = getInstance();
    hashNum = new Integer(num);
    name = null;
    switch(ogf)
    {
        case 1: name = (String)inst.linkControlNames.get(hashNum); break;
        case 2: name = (String)inst.linkPolicyNames.get(hashNum); break;
        case 3: name = (String)inst.hostControllerNames.get(hashNum); break;
        case 4: name = (String)inst.informationalNames.get(hashNum); break;
        case 5: name = (String)inst.eventNames.get(hashNum); break;
        case 6: name = (String)inst.testingNames.get(hashNum); break;
    }
    if (name == null)
    {
    prefix = decode("");
    }
    else
    {
    prefix = name;
    }

    intName = prefix.substring(Math.min(8, prefix.length()));
    return intName + " " + PacketFlags.formatValue(num);
    }

    /**
     * A class that cannot be found is replaced by Object, which has no public fields, so its
     * tables stay empty instead of class initialisation failing.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            // An unknown class has no constants to name.
            return Object.class;
        }
    }

    // Decodes a string stored XOR-ed with a five-value key
    private static String decode(String val)
    {
        if (val.length() == 0) { return val; }
        char[] chars = val.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
