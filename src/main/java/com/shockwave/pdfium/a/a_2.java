package com.shockwave.pdfium.a;

/**
 * Describes the size of an area. The values are typically expressed in pixels,
 * but any arbitrary unit can be used.
 */
public class a_2 {
    /**
     * The width component of the size.
     */
    private final int a;

    /**
     * The height component of the size.
     */
    private final int b;

    /**
     * Constructs and initializes a size from the specified width and height
     * values.
     *
     * @param width The width component of the new size.
     * @param height The height component of the new size.
     */
    public a_2(final int width, final int height) {
        this.a = width;
        this.b = height;
    }

    /**
     * Returns the width component of the size.
     *
     * @return int The width component of the size.
     */
    public int a() {
        return a;
    }

    /**
     * Returns the height component of the size.
     *
     * @return int The height component of the size.
     */
    public int b() {
        return b;
    }

    @Override
    public String toString() {
        return a + "x" + b;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof a_2) {
            final a_2 other = (a_2) obj;
            return other.a == this.a && other.b == this.b;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = b;
        hash ^= (a << 16) | (a >>> 16);
        return hash;
    }
}
