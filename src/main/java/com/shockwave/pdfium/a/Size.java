/*
 * Holds an immutable width and height pair that compares and hashes by value, so equal sizes can
 * serve as map keys, and prints as width x height.
 */
package com.shockwave.pdfium.a;

/**
 * Describes the size of an area. The values are typically expressed in pixels,
 * but any arbitrary unit can be used.
 */
public class Size {
    /**
     * The width component of the size.
     */
    private final int width;

    /**
     * The height component of the size.
     */
    private final int height;

    /**
     * Constructs and initializes a size from the specified width and height
     * values.
     *
     * @param width The width component of the new size.
     * @param height The height component of the new size.
     */
    public Size(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the width component of the size.
     *
     * @return int The width component of the size.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height component of the size.
     *
     * @return int The height component of the size.
     */
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // For example, width 800 and height 600 print as 800x600.
        return width + "x" + height;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // instanceof also accepts subclasses, which are then compared only on width and height.
        if (obj instanceof Size) {
            final Size other = (Size) obj;
            return other.width == this.width && other.height == this.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = height;
        // Rotates width by 16 bits and XORs it with height, so swapped pairs differ: width 1,
        // height 2 gives 65536 ^ 2 = 65538, while width 2, height 1 gives 131072 ^ 1 = 131073.
        hash ^= (width << 16) | (width >>> 16);
        return hash;
    }
}
