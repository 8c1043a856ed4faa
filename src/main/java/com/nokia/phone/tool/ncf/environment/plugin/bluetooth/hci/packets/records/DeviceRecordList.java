/*
 * Holds the ordered attribute entries of one device record, each a RecordPair keyed by a numeric
 * id, together with a six-byte device address. The key-0x0000 entry is also kept in root, set by
 * the typed constructor or by addEntry. Lookups, merging, range extraction and UUID matching all
 * read the entries by key number. Most readers iterate a shallow clone of the Vector, so they see
 * the stored RecordPair objects. getDeviceName builds a name string from the key-0x0004 entry and
 * the address.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.records;

import java.util.Enumeration;
import java.util.Vector;

import com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets.PacketFlags;

/**
 * Class that represents a vector of array elements.
 */
public class DeviceRecordList {

    /**
     * Starts as six zero bytes; getDeviceName renders however many bytes this array holds as hex.
     */
    private byte[] address = new byte[6];
	
	private Vector entries = new Vector(10);

    private RecordPair root;
    
    /**
     * Leaves root null and the entries empty until entries are added.
     */
    public DeviceRecordList(){
    	
    }
    
    
    public byte[] getAddress() {
		return address;
	}


	/**
	 * Stores the caller's array itself, so later changes to that array show up in getDeviceName.
	 */
	public void setAddress(byte[] address) {
		this.address = address;
	}


	/**
	 * Builds a marked DataElement from root_type and stores it under key 0x0000, as both root and
	 * the first entry.
	 */
	public DeviceRecordList(int root_type){
    	this();
        DataElement protocol = new DataElement(root_type, false, 2);
        protocol.setMarked(true);
        root = new RecordPair(0x0000, protocol);
        entries.addElement(root);
    }

    
    /**
     * Returns the first entry whose key number equals ele_number, or null; the scan also ends when
     * DataElement.toggled is set.
     */
    public RecordPair findEntry(int ele_number){
    	Vector entries = getEntries();
        for (int i=0;i<entries.size();i++){
            RecordPair rec = (RecordPair) entries.elementAt(i);
            if (rec.getKey().getNumber().intValue() == ele_number)
            	return rec;
            if (DataElement.toggled) {
                break;
            }
        }
        return null;
    }
    
    /**
     * Key 0x0000 is ignored, so root is never replaced this way. An existing key keeps its
     * RecordPair and only takes the new value; a new key is appended.
     */
    public void mergeEntry(RecordPair rp){
    	int number = rp.getKey().getNumber().intValue();
    	if (number == 0)
    		return;
    	RecordPair realPp = getEntry(number);
    	if (realPp == null)
    		addEntry(rp);
    	else{
    		// getEntry returns the stored pair, since the Vector clone is shallow, so this update
    		// reaches the list itself.
    		realPp.setValue(rp.getValue());
    	}
    }
    
    /**
     * Get the value of entries.
     *
     * @return value of entries.
     */
    public Vector getEntries() {
        // The copy is shallow: callers can't change the list but do share the RecordPair objects.
        return (Vector) entries.clone();
    }

    /**
     * Set the value of entries.
     *
     * @param v Value to assign to entries.
     */
    public void setEntries(final Vector v) {
        this.entries = (Vector) v.clone();
    }
    
    /**
     * Scans a copy in insertion order, so with duplicate keys the earliest one wins.
     */
    public RecordPair getEntry(int number){
    	Vector entries = getEntries();
        for (int i=0;i<entries.size();i++){
            RecordPair rec = (RecordPair) entries.elementAt(i);
            if (rec.getKey().getNumber().intValue() == number)
            	return rec;
            if (DataElement.toggled) {
                break;
            }
        }
        return null;
    }

    /**
     * Add an entry to this record.
     *
     * @param record The record to add
     */
    public void addEntry(final RecordPair record) {
        if (record != null) {
            entries.addElement(record);
        }
        // A record whose key number is 0 also becomes root.
        final DataElement key = record.getKey();
        if (key.getNumber().intValue() == 0) {
            root = record;
        }
    }

    /**
     * Get the value of root.
     *
     * @return value of root.
     */
    public RecordPair getRoot() {
        return root;
    }

    /**
     * Set the value of root.
     *
     * @param r Value to assign to root.
     */
    public void setRoot(final RecordPair r) {
        this.root = r;
    }

    
	

	/**
	 * Each element of uuid_set gives one id (size code 1) or a packed range (size code 2), and
	 * other size codes are skipped. Every entry whose key falls in the range adds its key and then
	 * its value to the result, so the array alternates key, value. For example, 0x00010005 covers
	 * keys 1 through 5.
	 */
	public DataElement[] extractMatching(final DataElement uuid_set) {
		Vector records = (Vector) entries.clone();

		Vector values = new Vector(10);
		Enumeration e = uuid_set.getElements();
		while (e.hasMoreElements()) {
			DataElement el = (DataElement) e.nextElement();
			int uuid_or_range = el.getNumber().intValue();
			int start = 0;
			int end = 0;
			if (el.getSizeCode() == 1) {
				start = end = uuid_or_range;
			} else if (el.getSizeCode() == 2) {
				// a range packed as start in the high half, end in the low half
				start = (uuid_or_range >>> 16) & 0xffff;
				end = uuid_or_range & 0xffff;
			} else {
				continue;
			}

			// Matched entries are removed from the local copy so no entry is returned twice. The
			// i-- keeps the element that shifts into slot i from being skipped.
			for (int i = 0; i < records.size(); i++) {
				RecordPair rec = (RecordPair) records.elementAt(i);
				int id = rec.getKey().getNumber().intValue();
				if (id >= start && id <= end) {
					records.removeElementAt(i--);
					values.addElement(rec.getKey());
					values.addElement(rec.getValue());
				}
				if (DataElement.toggled) {
					break;
				}
			}
			if (DataElement.toggled) {
				break;
			}
		}
		final DataElement[] array = new DataElement[values.size()];
		values.copyInto(array);
		return array;
	}

    
    /**
     * Get the keys of all entries.
     *
     * @return an array of the entry keys
     */
    public DataElement[] getPackets() {
        // Returns the keys in insertion order; if the loop breaks early, the later slots stay
        // null.
        final Vector records = (Vector) entries.clone();
        final DataElement[] keys = new DataElement[records.size()];
        for (int i = 0; i < records.size(); i++) {
            keys[i] = ((RecordPair) records.elementAt(i)).getKey();
            if (DataElement.toggled) {
                break;
            }
        }
        return keys;
    }

    /**
     * Check whether every UUID in the given sequence is contained in one of the entries.
     *
     * @param services the set to use
     * @return true if all UUIDs are matched
     */
    public boolean matchesRecords(final DataElement services) {
        // Only types 7 and 6 are accepted; any other type yields false without scanning.
        if (services.getType() != 7
                && services.getType() != 6) {
            return false;
        }

        final Vector records = (Vector) entries.clone();
        final Vector uuids = new Vector(10);
        for (final Enumeration e = (Enumeration) services.getValue(); e
                .hasMoreElements();) {
            final DataElement d = (DataElement) e.nextElement();
            // Only type-3 elements contribute a UUID. If none are found, the check passes and the
            // method returns true.
            if (d.getType() != 3) {
                continue;
            }
            uuids.addElement(d.getUuid());
            if (DataElement.toggled) {
                break;
            }
        }

        // Each UUID must appear in the value of at least one entry; the first UUID with no match
        // returns false.
        for (int i = 0; i < uuids.size(); i++) {
            final Uuid uuid = (Uuid) uuids.elementAt(i);
            boolean match = false;
            for (int j = 0; j < records.size(); j++) {
                if (((RecordPair) records.elementAt(j)).getValue()
                        .containsUuid(uuid)) {
                    match = true;
                    break;
                }
                if (DataElement.toggled) {
                    break;
                }
            }
            if (!match) {
                return false;
            }
            if (DataElement.toggled) {
                break;
            }
        }

        return true;
    }

    /**
     * Display the data in this class.
     *
     * @return the string describing the class
     */
    public String toString() {
        // Builds one line per entry, each starting with its index in the list.
        String result = decodeString("");
        result += decodeString("");
        final Vector values = (Vector) entries.clone();
        for (int i = 0; i < values.size(); i++) {
            result += ("") + i + decodeString("")
                    + ((RecordPair) values.elementAt(i)).toString();
            result += "\n";
            if (DataElement.toggled) {
                break;
            }
        }
        result += decodeString("");
        return result;
    }
    
    /**
     * Returns null when there is no entry 0x0004 or its value is not of type 7 or 6.
     */
    public String getDeviceName(){
    	String prefix = "";
    	String name = "";
    	RecordPair record = this.getEntry(0x0004);
    	if (record == null)
    		return null;
    	DataElement data = record.getValue();
    	if (data.getType() != 7 && data.getType() != 6) 
    		return null;
    	DataElement objs = null;
    	DataElement obj = null;
    	Vector ss = data.getElementList();
    	// Uses the first nested type-6 element that has at least two children; its first two
    	// children become the UUID element and the element that follows it.
    	for (int i=0;i<ss.size();i++){
    		DataElement en = (DataElement)ss.elementAt(i);
    		if (en.getType() == 6){
    			Vector sss = en.getElementList();
    			if (sss.size() >= 2){
    				objs = (DataElement)sss.elementAt(0);
    				obj = (DataElement)sss.elementAt(1);
    				// put the UUID element first
    				if (objs.getType() != 3 && obj.getType() == 3){
    					DataElement temp = objs;
    					objs = obj;
    					obj = temp;
    				}
    				break;
    			}
    		}
    	}
    	// isInternal is set only by UUID_0100; with that UUID and a numeric obj, the suffix is the
    	// number in lowercase hex, for example 3 gives "3".
    	boolean isInternal = false;
    	if (objs == null){
    		prefix = decodeString("");
    	}
    	else{
    		if (objs.getValue().equals(Uuid.UUID_0100)){
    			prefix = decodeString("");
    			isInternal = true;
    		}
    		else if (objs.getValue().equals(Uuid.UUID_0003)){
    			prefix = decodeString("");
    		}
    	}
    	String macAddr = "";
    	// Each address byte becomes two hex digits, and the whole address is upper-cased once it
    	// has been built.
    	for (int i=0;i<address.length;i++){
    		macAddr += PacketFlags.toHexByte(address[i]);
    		if (DataElement.toggled) {
                break;
            }
    	}
    	name = prefix + macAddr.toUpperCase() + "";
		if (obj != null) {
			Number number = obj.getNumber();
			String temp = null;
			if (number != null && isInternal) {
				temp = Integer.toHexString(number.intValue());
			} else {
				temp = obj.getValue().toString();
			}
			name += temp;
		}
    	return name;
    }
    
    
    
    
    public void setEnabled(boolean enabled){
    	
    }






	/**
	 * XOR each character with a five-value repeating key.
	 */
	private static String decodeString(String str) {
		// Each character is XORed with one of five values chosen by its position mod 5. An empty
		// string comes back unchanged, and the do-while relies on this check to avoid indexing an
		// empty array.
		if (str.length() == 0) { return str; }
		char[] d = str.toCharArray();
		int length = d.length;
		int i = 0;
		do {
			int n = d[i];
			switch (i % 5) {
			case 0:
				n ^= '\023';
				break;
			case 1:
				n ^= 'O';
				break;
			case 2:
				n ^= 'J';
				break;
			case 3:
				n ^= 'T';
				break;
			default:
				n ^= 4;
			}
			d[i] = (char) n;
			i++;
		} while (i < length);
		return new String(d);
	}     
}
