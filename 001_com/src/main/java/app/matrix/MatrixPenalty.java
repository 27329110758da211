/*
 * Scores a BitMatrix with two penalty rules read straight from its live array: runs of equal
 * values along every row and column, and seven-cell 1,0,1,1,1,0,1 sequences in either direction.
 * Higher totals mean more of either shape.
 */
package app.matrix;

final class MatrixPenalty {
    static int runPenalty(BitMatrix matrix) {
        return linePenalty(matrix, true) + linePenalty(matrix, false);
    }

    // Counts 1:1:3:1:1 patterns with four clear modules on at least one side, 40 points each.
    static int finderPatternPenalty(BitMatrix matrix) {
        byte[][] matrixBytes = matrix.getMatrix();
        int j;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int numPenalties = 0;
        // Each cell is tried as the start of a horizontal and of a vertical sequence, so one cell
        // can add up to two penalties; a grid narrower or shorter than seven skips that direction.
        for (int i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                byte[] bytes = matrixBytes[i];
                // Indices outside the row count as clear, so a sequence at j = 0, whose left range
                // j-4 to j-1 lies fully off the grid, already qualifies.
                if (j + 6 < width && bytes[j] == (byte) 1 && bytes[j + 1] == (byte) 0 && bytes[j + 2] == (byte) 1 && bytes[j + 3] == (byte) 1 && bytes[j + 4] == (byte) 1 && bytes[j + 5] == (byte) 0 && bytes[j + 6] == (byte) 1 && (isRangeClearInRow(bytes, j - 4, j) || isRangeClearInRow(bytes, j + 7, j + 11))) {
                    numPenalties++;
                }
                if (i + 6 < height && matrixBytes[i][j] == (byte) 1 && matrixBytes[i + 1][j] == (byte) 0 && matrixBytes[i + 2][j] == (byte) 1 && matrixBytes[i + 3][j] == (byte) 1 && matrixBytes[i + 4][j] == (byte) 1 && matrixBytes[i + 5][j] == (byte) 0 && matrixBytes[i + 6][j] == (byte) 1 && (isRangeClearInColumn(matrixBytes, j, i - 4, i) || isRangeClearInColumn(matrixBytes, j, i + 7, i + 11))) {
                    numPenalties++;
                }
            }
        }
        return numPenalties * 40;
    }

    /**
     * Scans indices r up to z-1, skipping any outside the array; only a value of 1 makes the range
     * not clear.
     */
    private static boolean isRangeClearInRow(byte[] bytes, int r, int z) {
        for (int i = r; i < z; i++) {
            if (i >= 0 && i < bytes.length && bytes[i] == (byte) 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check down column s, over rows r up to z-1.
     */
    private static boolean isRangeClearInColumn(byte[][] bytes, int s, int r, int z) {
        for (int i = r; i < z; i++) {
            if (i >= 0 && i < bytes.length && bytes[i][s] == (byte) 1) {
                return false;
            }
        }
        return true;
    }

    // Runs of five or more equal modules cost 3 plus one per extra module.
    private static int linePenalty(BitMatrix matrix, boolean isHorizontal) {
        int numPenalties = 0;
        int x = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int y = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] matrixBytes = matrix.getMatrix();
        for (int i = 0; i < x; i++) {
            byte tval;
            int j;
            int e = 0;
            // Starting at -1 makes the first cell open a new run, since -1 differs from 0 and 1.
            byte v = (byte) -1;
            for (j = 0; j < y; j++) {
                if (isHorizontal) {
                    tval = matrixBytes[i][j];
                } else {
                    tval = matrixBytes[j][i];
                }
                if (tval == v) {
                    e++;
                } else {
                    // A run is scored when it ends: six equal cells add 3+1 = 4, five add 3, four
                    // add nothing.
                    if (e >= 5) {
                        numPenalties += (e - 5) + 3;
                    }
                    e = 1;
                    v = tval;
                }
            }
            // Scores a run that reaches the end of the line, which the loop above does not close.
            if (e >= 5) {
                numPenalties += (e - 5) + 3;
            }
        }
        return numPenalties;
    }
}
