/*
 * Holds a grid of byte cells stored row by row as bytes[y][x] and reads and writes them by (x, y).
 * Cells use 0 and 1 as bit values, and clear() marks every cell with -1. toString prints 0 and 1
 * cells and blanks everything else.
 */
package com.alvilin.common.qrcode;

import java.lang.reflect.Array;

public final class ByteMatrix {

    private final byte[][] bytes;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        // The dimensions {height, width} give height rows of width bytes each, so the first index
        // is y. Java zero-fills the array, so every cell starts at 0 until clear() runs.
        this.bytes = (byte[][]) Array.newInstance(Byte.TYPE, new int[] {height, width});
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final byte get(int x, int y) {
        return this.bytes[y][x];
    }

    /**
     * Returns the backing array itself, so writes through it change this matrix;
     * MaskPenaltyCalculator reads cells directly this way as [y][x].
     */
    public final byte[][] getBytes() {
        return this.bytes;
    }

    public final void set(int x, int y, int value) {
        // The int is narrowed to a byte, keeping only its low 8 bits; for example, 256 is stored
        // as 0.
        this.bytes[y][x] = (byte) value;
    }

    public final void setBoolean(int x, int y, boolean value) {
        this.bytes[y][x] = (byte) (value ? 1 : 0);
    }

    public final void clear() {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                this.bytes[y][x] = -1;  // -1 as unsigned byte equal 255
            }
        }
    }

    @Override
    public final String toString() {
        // Each cell prints as two characters, so the builder is sized for two characters per cell.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                switch (this.bytes[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
