/*
 * Scores a grid of 0/1 cells with two stateless static methods that read the ByteMatrix backing
 * array directly. computePenalty sums penalties for long runs of equal cells over every row and
 * then every column. computeFinderPenalty counts 1011101 patterns that have four cells without a 1
 * on at least one side, and scores 40 per match.
 */
package com.alvilin.common.qrcode;

final class MaskPenaltyCalculator {
    MaskPenaltyCalculator() {
    }

    // Only the run penalties are counted; the finder penalty is not included.
    static int computePenalty(ByteMatrix matrix) {
        // The horizontal pass walks each row and the vertical pass walks each column, so a cell
        // can add to one run in each direction.
        int penalty1 = computeRunPenalty(matrix, true);
        int penalty2 = computeRunPenalty(matrix, false);
        int penalty = penalty1 + penalty2;
        return penalty;
    }

    static int computeFinderPenalty(ByteMatrix matrix) {
        byte[][] bytes = matrix.getBytes();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int numFound = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                byte[] array = bytes[y];
                
                //detect horizontal patten "10111010000" or "00001011101"
                if (x + 6 < width) {
                    // The guard x + 6 < width keeps all seven reads in range, and the test matches
                    // cells x..x+6 equal to 1,0,1,1,1,0,1.
                    if ((array[x+0] == 1) && (array[x+1] == 0) && (array[x+2] == 1) && (array[x+3] == 1) && (array[x+4] == 1) && (array[x+5] == 0) && (array[x+6] == 1)) {
                        // The end bound is exclusive, so each side checks four cells: x-4..x-1
                        // before the pattern or x+7..x+10 after it. Indices off the row are
                        // skipped, so at x = 0 the left range -4..-1 reads nothing and counts as
                        // clear.
                        if (isRangeClear(array, x - 4, x) || isRangeClear(array, x+7, x+11)) {
                            numFound ++;
                        }
                    }
                }
         
                //detect vertical pattern "10111010000" or "00001011101"
                if (y + 6 < height) {
                    // Same test down column x, using rows y..y+6 with the four rows above or below
                    // as the clear area.
                    if ((bytes[y+0][x] == 1) && (bytes[y+1][x] == 0) && (bytes[y+2][x] == 1) && (bytes[y+3][x] == 1) && (bytes[y+4][x] == 1) && (bytes[y+5][x] == 0) && (bytes[y+6][x] == 1)) {
                        if (isColumnRangeClear(bytes, x, y - 4, y) || isColumnRangeClear(bytes, x, y+7, y+11)) {
                            numFound ++;
                        }
                    }
                }
                
            }
        }
        // Because of the || test, a match with both sides clear still counts once per direction.
        // For example, 3 matches give 120.
        return numFound * 40;
    }
    
    /**
     * Returns false only when an in-range cell in [f, t) equals 1; cells holding 0, -1 or any
     * other value pass.
     */
    private static boolean isRangeClear(byte[] array, int f, int t) {
        for (int i = f; i < t; i ++) {
            if (i >= 0 && i < array.length) {
                if (array[i] == 1) {
                    return false;
                }                
            }
        }
        return true;        
    }

    private static boolean isColumnRangeClear(byte[][] bytes, int x, int f, int t) {
        for (int i = f; i < t; i ++) {
            if (i >= 0 && i < bytes.length) {
                if (bytes[i][x] == 1) {
                    return false;
                }                
            }
        }
        return true;        
    }

    private static int computeRunPenalty(ByteMatrix matrix, boolean isHorizontal) {
        int i, j, numSameBitCells;
        int firstDimension, secondDimension;
        byte prevBit;
        byte thisBit;
        int numPenalties = 0;

        // Horizontal case: the first dimension is the height.
        if (isHorizontal) {
            firstDimension = matrix.getHeight();
            secondDimension = matrix.getWidth();
        }
        // Vertical case: the first dimension is the width.
        else {
            firstDimension = matrix.getWidth();
            secondDimension = matrix.getHeight();
        }
        byte[][] bytes = matrix.getBytes();
        // For each row (vertical case: column).
        for (i = 0; i < firstDimension; i++) {
            // Whatever the first cell holds, the run count ends at 1 after it. A -1 cell matches
            // prevBit and increments 0 to 1, and any other value takes the else branch, which sets
            // 1.
            prevBit = -1;
            numSameBitCells = 0;
            // For each column (vertical case: row) in the row.
            for (j = 0; j < secondDimension; j++) {
                if (isHorizontal) {
                    thisBit = bytes[i][j];
                } else {
                    thisBit = bytes[j][i];
                }

                if (thisBit == prevBit) {
                    numSameBitCells++;
                } else {
                    // Five or more same-bit cells in a row. Penalty is 3 + (n - 5).
                    if (numSameBitCells >= 5) {
                        // Example: a run of 7 equal cells adds 3 + 2 = 5, while a run of 4 adds
                        // nothing.
                        numPenalties += 3 + (numSameBitCells - 5);
                    }
                    numSameBitCells = 1;  // Include the cell itself.
                    prevBit = thisBit;
                }
            }
            // A run that reaches the end of the line has no differing cell to close it, so it is
            // scored here.
            if (numSameBitCells >= 5) {
                numPenalties += 3 + (numSameBitCells - 5);
            }
        }
        return numPenalties;
    }
}
