/*
 * A read-only view over packet bytes laid out as a grid. Each row holds columns elements of one
 * width, taken from data[row], and rows follow each other with no gap. setDimensions records the
 * shape, and flatIndex turns a (column, row) pair into a byte position. Each typed getter passes
 * that position to the PacketFlags reader of matching size. toString walks every cell and dumps
 * its bytes.
 */
package com.nokia.phone.tool.ncf.environment.plugin.bluetooth.hci.packets;

public class ArrayMatrix extends PacketFlags
{
    protected int rows;
    protected int columns;
    /**
     * Element width in bytes for each row. It needs at least columns entries for setDimensions and
     * more than the highest row used for flatIndex, or indexing runs past its end.
     */
    protected int[] data;
    /**
     * Sum of the first columns entries of data, recomputed by each setDimensions call.
     */
    protected int total;

    public ArrayMatrix()
    {
    }

    /**
     * Sets the buffer window through the PacketFlags constructor first, then the grid shape.
     */
    public ArrayMatrix(byte[] buffer, int offset, int length, int columns,
            int rows, int[] data)
    {
        super(buffer, offset, length);
        setDimensions(columns, rows, data);
    }

    public void setDimensions(int columns, int rows, int[] data)
    {
        this.columns = columns;
        this.rows = rows;
        this.data = data;
        total = 0;
        int i = 0;
        while (true)
        {
            if (i >= columns)
                break;
            total += data[i];
            i++;
            if (HCIPacket.skipLoop)
                break;
        }
    }

    /**
     * Adds the full width of each earlier row (columns times that row's element width), then steps
     * column elements into the target row. Example: with columns 3 and data {1, 2}, flatIndex(2,
     * 1) is 3*1 + 2*2 = 7. The result is relative to the view's start; toString adds offset to it
     * before reading getData() directly.
     */
    public int flatIndex(int column, int row)
    {
        int base = 0;
        int rowIndex = 0;
        while (true)
        {
            if (rowIndex >= row)
                break;
            base += columns * data[rowIndex];
            rowIndex++;
            if (HCIPacket.skipLoop)
                break;
        }

        return base + column * data[row];
    }

    /**
     * Each At getter reads at flatIndex(column, row) and does not check column or row against the
     * grid shape; a row at or past data.length throws ArrayIndexOutOfBoundsException inside
     * flatIndex.
     */
    public int getByteAt(int column, int row)
    {
        return getByte(flatIndex(column, row));
    }

    public int getShortAt(int column, int row)
    {
        return getShort(flatIndex(column, row));
    }

    public int getIntAt(int column, int row)
    {
        return getInt(flatIndex(column, row));
    }

    public long getLongAt(int column, int row)
    {
        return getLong(flatIndex(column, row));
    }

    /**
     * The byte and string getters take an explicit length, because the cell width is not passed
     * along.
     */
    public byte[] getBytesAt(int column, int row, int length)
    {
        return getBytes(flatIndex(column, row), length);
    }

    public String getStringAt(int column, int row, int length)
    {
        return getString(flatIndex(column, row), length);
    }

    /**
     * Builds a text dump of the shape and the width table, then, for each cell, its column, row,
     * absolute offset, length and a dumpBytes listing of its bytes.
     */
    public String toString()
    {
        boolean localSkip = HCIPacket.skipLoop;
        String text = decode("");
        text = text + decode("");
        text = text + columns + "\n";
        text = text + decode("");
        text = text + rows + "\n";
        text = text + decode("");
        int i = 0;
        while (true)
        {
            if (i >= data.length)
                break;
            text = text + data[i] + "";
            i++;
            if (localSkip)
                break;
        }

        text = text + decode("");
        text = text + decode("");
        int row = 0;
        while (true)
        {
            if (row >= rows)
                break;

            int column = 0;
            while (true)
            {
                if (column >= columns)
                    break;

                // Absolute index into getData(), since flatIndex is relative to the view's start.
                int localOffset = offset + flatIndex(column, row);
                int rowLength = data[column];
                text = text + decode("");
                text = text + column;
                text = text + decode("");
                text = text + row;
                text = text + decode("");
                text = text + localOffset;
                text = text + decode("");
                text = text + rowLength + "\n";
                text = text + decode("");
                text = text + dumpBytes(getData(), localOffset, rowLength, 4, decode(""));
                text = text + decode("");
                column++;
                if (localSkip)
                    break;
            }

            row++;
            if (localSkip)
                break;

        }

        text = text + decode("");
        return text;
    }

    // Decodes a string stored XOR-ed with a five-value key
    private static String decode(String s)
    {
        if (s.length() == 0) { return s; }
        char[] chars = s.toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        return new String(chars);
    }
}
