package com.alvilin.common.qrcode;

/**
 * 使用byte实现的BitMatrix的替代方案，矩阵数据格式是每个元素占据一个byte，而不是其相应的bit。
 */
public final class BitMatrix {
  private final byte[][] matrix;
  
  private final int width;
  
  private final int height; 
  
  /**
   * Creates an empty {@code BitMatrix}.
   * 
   * @param width width of the matrix
   * @param height height of the matrix
   */
  public BitMatrix(int width, int height) {
    // Rows come first: cell (x, y) is stored at matrix[y][x].
    matrix = new byte[height][width];
    this.width = width;
    this.height = height;
  }
  
  /**
   * @return The height of the matrix
   */
  public final int getHeight() {
    return height;
  }
  
  /**
   * @return The width of the matrix
   */
  public final int getWidth() {
    return width;
  }
  
  public final byte get(int x, int y) {
    return matrix[y][x];
  }
  
  /**
   * Returns the backing array itself, so writes through it change this matrix.
   */
  public final byte[][] getMatrix() {
    return matrix;
  }
  
  /**
   * <p>Sets the given cell to the given value.</p>
   * @param x The horizontal component (i.e. which column)
   * @param y The vertical component (i.e. which row)
   */
  public final void set(int x, int y, int value) {
    // The int is narrowed to a byte, so values outside -128..127 wrap.
    matrix[y][x] = (byte) value;
  }
  
  public final void set(int x, int y, boolean b) {
    matrix[y][x] = (byte) (b ? 1 : 0);
  }
  
  /**
   * <p>Sets all cells in the matrix to -1.</p>
   */
  public final void clear() {
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
    	  // -1 marks an unset cell, distinct from 0 and 1; toString prints it as blank.
    	  matrix[y][x] = -1;
      }
    }
  }

  /**
   * <p>A string representation of the bit matrix.</p>
   *
   * @return string showing the entire matrix.
   */
  @Override
  public final String toString() {
    // Two characters per cell plus a newline per row.
    final StringBuilder result = new StringBuilder(width * 2 * height + 2);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        switch (matrix[y][x])
        {
            case 0: result.append(" 0"); break;
            case 1: result.append(" 1"); break;
            default:result.append("  ");
        }
      }
      result.append('\n');
    }
    return result.toString();
  }
}
