/*
 * Holds a width by height grid of bytes stored row by row but addressed as (x, y); in toString, 0
 * and 1 print as digits and any other byte prints as a blank.
 */
package app.matrix;

import java.lang.reflect.Array;

public final class BitMatrix {
    private final byte[][] matrix;
    private final int width;
    private final int height;

    public BitMatrix(int w, int h) {
        // rows first: matrix[y][x]
        matrix = (byte[][]) Array.newInstance(byte.class, new int[]{h, w});
        width = w;
        height = h;
    }

    public byte get(int x, int y) {
        return matrix[y][x];
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        int k = 0;
        // Capacity is 2*width*height+2, only a size hint: each cell adds two characters and each
        // row a newline, so a 3 by 2 grid gives exactly 14 characters and taller grids grow the
        // buffer.
        StringBuilder sb = new StringBuilder(k + (width << 1) * height + 2);
        for (k = 0; k < height; k++) {
            byte[] b = matrix[k];
            for (int j = 0; j < width; j++) {
                switch (b[j]) {
                    case (byte) 0:
                        sb.append(" 0");
                        break;
                    case (byte) 1:
                        sb.append(" 1");
                        break;
                    default:
                        sb.append("  ");
                        break;
                }
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the live array, so writes through it change this matrix; MatrixPenalty reads it this
     * way.
     */
    public byte[][] getMatrix() {
        return matrix;
    }

    /**
     * The int is narrowed to a byte, so 256 stores 0 and 255 stores -1.
     */
    public void set(int x, int y, int val) {
        matrix[y][x] = (byte) val;
    }

    public void setBit(int x, int y, boolean bit) {
        matrix[y][x] = (byte) (bit ? 1 : 0);
    }

    public void fill(byte b) {
        for (int i = 0; i < height; i++) {
            byte[] tmp = matrix[i];
            for (int j = 0; j < width; j++) {
                tmp[j] = b;
            }
        }
    }
}
