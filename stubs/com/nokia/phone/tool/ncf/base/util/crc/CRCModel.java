/* Stand-in for the host framework: the parameters of a CRC algorithm. */
package com.nokia.phone.tool.ncf.base.util.crc;

public class CRCModel {
    private final int polynomWidth;
    private final long polynom;
    private final int initialValue;
    private final boolean inputReflected;
    private final boolean outputReflected;
    private final long xorOut;

    public CRCModel(int polynomWidth, long polynom, int initialValue, boolean inputReflected,
            boolean outputReflected, long xorOut) {
        this.polynomWidth = polynomWidth;
        this.polynom = polynom;
        this.initialValue = initialValue;
        this.inputReflected = inputReflected;
        this.outputReflected = outputReflected;
        this.xorOut = xorOut;
    }

    public int getPolynomWidth() {
        return polynomWidth;
    }

    public long getPolynom() {
        return polynom;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public boolean isInputReflected() {
        return inputReflected;
    }

    public boolean isOutputReflected() {
        return outputReflected;
    }

    public long getXorOut() {
        return xorOut;
    }
}
