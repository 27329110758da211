package com.alvilin.common.qrcode;

final class PenaltyCalculator {

  /**
   * @param matrix matrix to check
   * @return penalty due to runs of five or more same-colored modules in rows and columns
   */
  static int calculatePenalty(BitMatrix matrix) {
    // Covers runs only; the 1:1:3:1:1 penalty comes from calculateFinderPenalty.
    int penalty = 0;

    // Horizontal/vertical penalties
    penalty += countRunPenalty(matrix, true);
    penalty += countRunPenalty(matrix, false);

    return penalty;
  }
  
  /**
   * 查找横向和纵向上 1:1:3:1:1 的类定位图案个数
   */
  static int calculateFinderPenalty(BitMatrix matrix) {
	  byte[][] m = matrix.getMatrix();
	  int width = matrix.getWidth();
	  int height = matrix.getHeight();
	  int penalties = 0;
	  for(int y = 0; y < height; y++) {
		  for(int x = 0; x < width; x++) {
			  byte[] bits = m[y]; // Explicitly make a reference to save a few array reads
			  // Needs 1,0,1,1,1,0,1 from x onward, and at least one side of four cells free of 1.
			  if(x + 6 < width &&
				  bits[x] == 1 && bits[x+1] == 0 && bits[x+2] == 1 &&
				  bits[x+3] == 1 && bits[x+4] == 1 && bits[x+5] == 0 &&
				  bits[x+6] == 1 &&
				  (isRangeClear(bits, x - 4, x) ||
				   isRangeClear(bits, x + 7, x + 11))) {
				  penalties++;
			  }
			  if(y + 6 < height &&
				  m[y][x] == 1 && m[y+1][x] == 0 && m[y+2][x] == 1 &&
				  m[y+3][x] == 1 && m[y+4][x] == 1 && m[y+5][x] == 0 &&
				  m[y+6][x] == 1 &&
				  (isColumnRangeClear(m, x, y - 4, y) ||
				   isColumnRangeClear(m, x, y + 7, y + 11))) {
				  penalties++;
			  }
		  }
	  }
	  // Each match costs 40, counted once per direction.
	  return penalties * 40;
  }

  private static boolean isRangeClear(byte[] bits ,int x, int y) {// Optimized earlier return
	  // Checks the half-open range [x, y); cells outside the row count as clear.
	  for(int i=x; i<y; i++) {
		  if (i >= 0 && i < bits.length) {
	          if (1 == bits[i]) {
	            return false;
	          }
          }
      }
      return true;
  }

  private static boolean isColumnRangeClear(byte[][] bits ,int col, int range1, int range2) {
	  for(int i=range1; i<range2; i++) {
		  if (i >= 0 && i < bits.length) {
	          if (1 == bits[i][col]) {
	            return false;
	          }
          }
      }
      return true;
  }
  

  /**
   * @param matrix        matrix to check
   * @param isHorizontal  set to true for horizontal, false for vertical
   * @return total penalty due to dark/light irregularity across matrix
   */
  private static int countRunPenalty(BitMatrix matrix, boolean isHorizontal) {
    int i = 0;
    int penalty = 0;
    final int max = isHorizontal ? matrix.getHeight() : matrix.getWidth();
    byte[][] matrix_ = matrix.getMatrix();
    for (i = 0; i < max; i++) {
      // Runs restart on every line, so they never span two rows or columns.
      byte last = -1;
      int current = 0;
      for (int j = 0, size = isHorizontal ? matrix.getWidth() : matrix.getHeight(); j < size; j++) {
        final byte bit = isHorizontal ? matrix_[i][j] : matrix_[j][i];
        if (bit == last) {
          current++;
        } else {
          if (current >= 5) {
            // A run of 5 costs 3 and each further cell adds 1, so a run of 7 costs 5.
            penalty += 3 + (current - 5);
          }
          current = 1;
          last = bit;
        }
      }
      // Flushes the run that reaches the end of the line.
      if (current >= 5) {
        penalty += 3 + (current - 5);
      }
    }
    return penalty;
  }

}
