/*
 * Holds the static state of one stage and draws it on a 176 by 176 screen: a table of images, a
 * rows-by-columns grid of tiles, a second grid of cells with special values, an overlay grid and
 * scrolling state. Tiles come from image 4 or image 21 in 16-pixel cells, eight cells to an image
 * row. repaintViewport keeps a wrap-around buffer 208 pixels wide and 176 tall, painting only
 * newly exposed tile columns and rows into offscreen through paintTiles, drawCellAt and
 * drawImageClipped, then copies background to canvas in up to four strips. drawCells, drawOverlay
 * and drawCursor draw straight onto canvas, so canvas, offscreen, background, the grids, columns
 * and number need setting before the methods that read them.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Stage {
    /**
     * Main image table; drawing code here reads slot 3 (a 32 by 80 piece), slot 4 (the tile sheet)
     * and slot 21 (most tiles from 51 to 79). Slots stay null until loadImage fills them.
     */
    static Image[] images = new Image[22];
    /**
     * Stage number, -1 until set; paintTiles picks its fill colour by it, drawCellAt the cells
     * drawn under tiles, and drawOverlay whether to draw at all.
     */
    static byte number = -1;
    /**
     * Horizontal scroll in pixels, added to each cell's x position by drawCells and drawOverlay.
     */
    static int scrollX;
    static byte columns;
    static byte rows = 10;
    /**
     * Indexed [row][column]; drawCellAt uses the absolute value of each entry as a cell number in
     * the tile sheets.
     */
    static byte[][] tiles;
    /**
     * Indexed [row][column] like tiles; drawCells gives special meaning to 9, 10, 36, 41, 42, -1,
     * -2, -3 and any value of -100 or less.
     */
    static byte[][] cells;
    static byte[][] overlay;
    /**
     * Row k holds two line segments for cells of value -100 - k, as x1, y1, x2, y2 in entries 0 to
     * 3 and 4 to 7, with x relative to scrollX. Only eight rows exist, so such cells run from -100
     * to -107.
     */
    static int[][] lines = new int[8][11];
    static byte weightTimer = 0;
    static byte[] slots = new byte[] { 0, 0, 0 };
    static byte[] slotFlags = new byte[] { 0, 0, 0, 0 };
    static byte[] keys = new byte[5];
    /**
     * drawCells counts timers[2][1] up while the first gate is in state -1.
     */
    static byte[][] timers = new byte[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    static int[][] boxes = new int[13][4];
    static int[] ids = new int[] { -1, -1, -1, -1 };
    /**
     * Each row is a state and a bar height in pixels: row 0 serves cells of value -3, row 1 cells
     * of value -2. drawCells moves gates[0][0] from -1 to 1 once timers[2][1] reaches 5.
     */
    static byte[][] gates = new byte[][] { { -1, 32 }, { -1, 48 } };
    static byte level = 1;
    static byte minionTimer = -1;
    static boolean[] minionsShot = new boolean[] { false, false, false };
    static final int[] palette = { 16711680, 16744448, 16777215 };
    static int tick = 0;
    /**
     * limits[1] is the y, in pixels, down to which drawCells extends the bars of cells of value
     * -1.
     */
    static int[] limits = new int[] { -1, 115, -1, -1 };
    static Image[] extraImages = new Image[3];
    /**
     * Wrap-around buffer image, treated as 208 by 176 by the modulo arithmetic in repaintViewport
     * and paintTiles; drawBackgroundRegion copies from it to canvas.
     */
    static Image background = null;
    static Graphics canvas;
    /**
     * Graphics that paintTiles draws newly exposed tiles into.
     */
    static Graphics offscreen;
    /**
     * True until the first repaintViewport call, which then paints the full span of 13 columns and
     * 11 rows.
     */
    static boolean firstFrame = true;
    /**
     * Tile span recorded by earlier repaintViewport calls; comparing it with the current span
     * tells which columns or rows are new.
     */
    static int lastTileX;
    static int lastSpanRight;
    static int lastTileY;
    static int lastSpanBottom;
    /**
     * Indexed by mark number 0 to 13; clearMarks zeroes this and seenMarks together.
     */
    static byte[] marks = new byte[14];
    static byte[] seenMarks = new byte[14];

    // Negative indices select the extra image slots, others the main image table.
    static void loadImage(byte index, String path) {
        // Each slot is loaded once: a filled slot is left alone, so a new image for a main slot
        // needs clearImages or clearImage first. The resource is opened only to test that it
        // exists and closed again before createImage; any exception, such as an unreadable image,
        // leaves the slot null.
        InputStream check;
        try {
            // Index -1 maps to extraImages[0], -2 to [1] and -3 to [2].
            if (index < 0) {
                if (extraImages[-index - 1] == null && (check = path.getClass().getResourceAsStream(path)) != null) {
                    check.close();
                    extraImages[-index - 1] = Image.createImage(path);
                }
            } else if (images[index] == null && (check = path.getClass().getResourceAsStream(path)) != null) {
                check.close();
                images[index] = Image.createImage(path);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties only the main table; extraImages keep their images.
     */
    static void clearImages() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
    }

    static void clearImage(byte index) {
        images[index] = null;
    }

    /**
     * Returns -1 for an empty slot instead of failing.
     */
    static int getImageWidth(byte index) {
        return images[index] != null ? images[index].getWidth() : -1;
    }

    static int getImageHeight(byte index) {
        return images[index] != null ? images[index].getHeight() : -1;
    }

    /**
     * Draws a tileWidth by tileHeight piece of image id taken from (offsetX, offsetY) at (x, y),
     * with flip as a drawRegion transform; the source is trimmed to the image edge and the clip
     * set to the drawn size.
     */
    static void drawTileRegion(int x, int y, int offsetX, int offsetY, int tileWidth, int tileHeight, int flip, byte id, Graphics g) {
        int imgW = getImageWidth(id);
        int imgH = getImageHeight(id);
        int adjW = tileWidth;
        int adjH = tileHeight;
        int clipW;
        int clipH;
        // Transforms 4 to 7 are the ones that rotate by 90 or 270 degrees, so the drawn piece is
        // tileHeight wide and tileWidth tall and the clip swaps the two sizes.
        switch (flip) {
            case 0:
            case 1:
            case 2:
            case 3:
                clipW = tileWidth;
                clipH = tileHeight;
                break;
            default:
                clipW = tileHeight;
                clipH = tileWidth;
        }

        // Keeps the source inside the image: with imgW 64, offsetX 56 and tileWidth 16, adjW
        // becomes 8.
        if (offsetX + tileWidth > imgW) {
            adjW = imgW - offsetX;
        }

        if (offsetY + tileHeight > imgH) {
            adjH = imgH - offsetY;
        }
        g.setClip(x, y, clipW, clipH);

        drawImageRegion(g, images[id], offsetX, offsetY, adjW, adjH, flip, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Passes transforms 0 to 7 through and turns any other value into 0, no transform, since
     * drawRegion rejects values outside that range.
     */
    private static void drawImageRegion(Graphics g, Image img, int ox, int oy, int w, int h, int flip, int x, int y, int anchor) {
        int realFlip;
        switch (flip) {
            case 0:
                realFlip = 0;
                break;
            case 1:
                realFlip = 1;
                break;
            case 2:
                realFlip = 2;
                break;
            case 3:
                realFlip = 3;
                break;
            case 4:
                realFlip = 4;
                break;
            case 5:
                realFlip = 5;
                break;
            case 6:
                realFlip = 6;
                break;
            case 7:
                realFlip = 7;
                break;
            default:
                realFlip = 0;
        }

        g.drawRegion(img, ox, oy, w, h, realFlip, x, y, anchor);
    }

    // Draws part of an image, clipping the destination to the 176x176 screen.
    static void drawImageClipped(byte id, int x, int y, int sx, int sy, int w, int h, Graphics g) {
        // Empty windows draw nothing. Each axis is clipped on its own to the 176-pixel screen
        // edge: with x -5, y 10 and a 16 by 16 window the clip becomes (0, 10, 11, 16). The bounds
        // stay 176 whichever Graphics g is.
        if (w > 0 && h > 0) {
        	if (y < 0) {
        		if (x < 0) {
        			g.setClip(0, 0, w + x, h + y);
                } else if (x + w > 176) {
                    g.setClip(x, 0, 176 - x, h + y);
                } else {
                    g.setClip(x, 0, w, h + y);
                }
        	} else if (y + h > 176) {
                if (x < 0) {
                    g.setClip(0, y, w + x, 176 - y);
                } else if (x + w > 176) {
                    g.setClip(x, y, 176 - x, 176 - y);
                } else {
                    g.setClip(x, y, w, 176 - y);
                }
            } else {
                g.setClip(x, y, w, h);
            }

            // The whole image is drawn shifted so that (sx, sy) lands on (x, y). The clip exposes
            // only the w by h window.
            g.drawImage(images[id], x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * mark must be 0 to 13, the size of marks.
     */
    static byte getMark(byte mark) {
        return marks[mark];
    }

    static void clearMarks() {
        for (int i = 0; i < marks.length; ++i) {
            marks[i] = 0;
            seenMarks[i] = 0;
        }
    }

    // Integer approximation of the length of the vector (dxx, dyy).
    static int approxLength(int dx, int dy) {
        // Adds both sides and subtracts about 11/16 of the shorter one (1/2 + 1/4 - 1/16), each
        // shift rounding down. For (40, 30): 70 - 15 - 7 + 1 = 49 against a true 50; (3, 4) gives
        // 6 against 5; along one axis the result is exact.
        int dxAbs = Math.abs(dx);
        int dyAbs = Math.abs(dy);
        int diag = Math.min(dxAbs, dyAbs);
        return dxAbs + dyAbs - (diag >> 1) - (diag >> 2) + (diag >> 4);
    }

    /**
     * Draws the special cells in one pass, then the line segments of cells of -100 or less in a
     * second pass so they lie over everything from the first. The -32 bound lets the 32-pixel-wide
     * piece of cell 36 still draw while its left edge is up to 31 pixels off screen.
     */
    public static void drawCells(int scrollY) {
        for(int y = 0; y < rows; ++y) {
           for(int x = 0; x < columns; ++x) {
              if (scrollX + x * 16 >= -32 && scrollX + x * 16 <= 192) {
                 // Cells 9 and 10 follow the tile sheet layout: 9 comes from (16, 16) and 10 from
                 // (32, 16) in image 4.
                 if (cells[y][x] == 9 || cells[y][x] == 10) {
                    drawImageClipped((byte)4, scrollX + x * 16, y * 16 + scrollY, 16 * (cells[y][x] % 8), 16 * (cells[y][x] / 8), 16, 16, canvas);
                 } else if (cells[y][x] == 36) {
                    // The whole 32 by 80 piece is anchored at the cell's top-left, so it spreads
                    // over the neighbouring cells to the right and below.
                    drawImageClipped((byte)3, scrollX + x * 16, y * 16 + scrollY, 0, 0, 32, 80, canvas);
                 } else if (cells[y][x] == 41) {
                    canvas.setClip(scrollX + x * 16, y * 16 + scrollY, 16, 16);
                    canvas.setColor(16777215);
                    canvas.fillArc(scrollX + x * 16, y * 16 + scrollY, 10, 15, 0, 360);
                    canvas.setColor(0);
                    canvas.fillArc(scrollX + x * 16 + 2, y * 16 + scrollY + 3, 5, 8, 0, 360);
                    canvas.drawArc(scrollX + x * 16, y * 16 + scrollY, 10, 15, 0, 360);
                 } else if (cells[y][x] == 42) {
                    canvas.setClip(scrollX + x * 16, y * 16 + scrollY, 16, 16);
                    canvas.setColor(16777215);
                    canvas.fillArc(scrollX + x * 16 + 5, y * 16 + scrollY, 10, 15, 0, 360);
                    canvas.setColor(0);
                    canvas.fillArc(scrollX + x * 16 + 9, y * 16 + scrollY + 3, 5, 8, 0, 360);
                    canvas.drawArc(scrollX + x * 16 + 5, y * 16 + scrollY, 10, 15, 0, 360);
                 } else if (cells[y][x] == -1) {
                    canvas.setClip(0, 0, 176, 176);
                    canvas.setColor(0);
                    canvas.fillRect(scrollX + (x + 1) * 16 - 4, (y + 1) * 16, 1, limits[1] - (y + 1) * 16 + 2);
                    canvas.fillRect(scrollX + (x + 1) * 16 - 1, (y + 1) * 16, 2, limits[1] - (y + 1) * 16);
                    canvas.fillRect(scrollX + (x + 1) * 16 + 3, (y + 1) * 16, 1, limits[1] - (y + 1) * 16 + 2);
                 } else if (cells[y][x] == -2) {
                    canvas.setClip(0, 0, 176, 176);
                    canvas.setColor(255, 255, 128);
                    canvas.fillRect(scrollX + x * 16 + 2, y * 16, 2, gates[1][1]);
                    canvas.fillRect(scrollX + x * 16 + 6, y * 16, 4, gates[1][1]);
                    canvas.fillRect(scrollX + x * 16 + 12, y * 16, 2, gates[1][1]);
                 } else if (cells[y][x] == -3) {
                    canvas.setClip(0, 0, 176, 176);
                    canvas.setColor(255, 255, 128);
                    canvas.fillRect(scrollX + x * 16 + 2, y * 16, 2, gates[0][1]);
                    canvas.fillRect(scrollX + x * 16 + 6, y * 16, 4, gates[0][1]);
                    canvas.fillRect(scrollX + x * 16 + 12, y * 16, 2, gates[0][1]);
                    // While gates[0][0] is -1 and timers[2][1] is not negative, each drawing of a
                    // -3 cell adds one; from 0, the fifth drawing sets gates[0][0] to 1, which
                    // ends the counting. Two visible -3 cells count twice per call.
                    if (timers[2][1] >= 0 && gates[0][0] == -1) {
                       ++timers[2][1];
                       if (timers[2][1] == 5) {
                          gates[0][0] = 1;
                       }
                    }
                 }
              }
           }
        }

        // Lines use the narrower -16 bound and, like the bars, no scrollY. For a cell of -102 both
        // segments come from lines[2].
        for(int y = 0; y < rows; ++y) {
        	for(int x = 0; x < columns; ++x) {
        		if (scrollX + x * 16 >= -16 && scrollX + x * 16 <= 192 && cells[y][x] <= -100) {
        			canvas.setClip(0, 0, 176, 176);
        			canvas.setColor(219, 109, 0);
        			canvas.drawLine(scrollX + lines[-cells[y][x] - 100][0], lines[-cells[y][x] - 100][1], scrollX + lines[-cells[y][x] - 100][2], lines[-cells[y][x] - 100][3]);
        			canvas.drawLine(scrollX + lines[-cells[y][x] - 100][4], lines[-cells[y][x] - 100][5], scrollX + lines[-cells[y][x] - 100][6], lines[-cells[y][x] - 100][7]);
        		}
        	}
        }
    }

    public static void drawOverlay(int scrollY) {
    	// Overlay cells are drawn only in stages 1 and 12, and only for values 1 to 5 and 18.
    	if (number == 1 || number == 12) {
            for(int y = 0; y < rows; ++y) {
               for(int x = 0; x < columns; ++x) {
                  // The value picks the image 4 cell as in the tile sheet: 3 draws (48, 0) and 18
                  // draws (32, 32).
                  if (scrollX + x * 16 >= -16 && scrollX + x * 16 <= 192 && (overlay[y][x] >= 1 && overlay[y][x] <= 5 || overlay[y][x] == 18)) {
                     drawImageClipped((byte)4, scrollX + x * 16, y * 16 + scrollY, 16 * (overlay[y][x] % 8), 16 * (overlay[y][x] / 8), 16, 16, canvas);
                  }
               }
            }
         }

       }

    public static void drawCursor(int x, int y, int handX, int handY) {
        canvas.setClip(0, 0, 176, 176);
        canvas.setColor(16777215);
        // The arrow is a downward-pointing triangle 8 pixels wide and 5 tall with its top edge at
        // y, with a 4 by 10 rectangle standing on it.
        canvas.drawLine(x, y, x + 4, y + 5);
        canvas.drawLine(x + 4, y + 5, x + 8, y);
        canvas.drawLine(x, y, x + 8, y);
        canvas.drawRect(x + 2, y - 10, 4, 10);
        // Each call advances Game.cursorFrame through 0, 1 and 2.
        ++Game.cursorFrame;
        if (Game.cursorFrame == 3) {
            Game.cursorFrame = 0;
        }

    }

    // Repaints newly exposed tile columns/rows into the wrap-around buffer, then blits it to the screen.
    public static void repaintViewport(int x, int y) {
        // The buffer is 13 columns wide, minTileX to minTileX + 12 both painted, while rows run
        // from minTileY to spanBottom - 1, 11 in all.
        int minTileX = x / 16;
        int spanRight = minTileX + 11 + 1;
        int minTileY = y / 16;
        int spanBottom = minTileY + 11;
        // The first call paints the whole span but records only the column state, so lastTileY and
        // lastSpanBottom keep their earlier values and the row check below may repaint rows as
        // well.
        if (firstFrame) {
            firstFrame = false;
            paintTiles(offscreen, minTileX, minTileY, spanRight, spanBottom);
            lastTileX = minTileX;
            lastSpanRight = spanRight;
        }

        if (lastTileX != minTileX) {
            int fromX;
            int toX;
            // Scrolling right paints only columns past the old right edge: x from 0 to 20 moves
            // minTileX 0 to 1 and spanRight 12 to 13, so column 13 alone is painted. Scrolling
            // left paints minTileX to lastTileX - 1, such as columns 0 and 1 when x goes from 32
            // to 0.
            if (lastTileX < minTileX) {
                fromX = lastSpanRight + 1;
                toX = spanRight;
            } else {
                fromX = minTileX;
                toX = lastTileX - 1;
            }

            paintTiles(offscreen, fromX, minTileY, toX, spanBottom);
            lastTileX = minTileX;
            lastSpanRight = spanRight;
        }

        if (lastTileY != minTileY) {
            int fromY;
            int toY;
            // paintTiles stops rows before toY, so moving y from 0 to 16 paints row 11 only
            // (lastSpanBottom 11, spanBottom 12), and moving up paints minTileY to lastTileY - 1,
            // across the current column span.
            if (lastTileY < minTileY) {
                fromY = lastSpanBottom;
                toY = spanBottom;
            } else {
                fromY = minTileY;
                toY = lastTileY;
            }

            paintTiles(offscreen, minTileX, fromY, spanRight, toY);
            lastTileY = minTileY;
            lastSpanBottom = spanBottom;
        }

        // startX is where the view starts in the buffer, and endX is where it ends. If endX is not
        // greater than startX, the view wraps. For example, x=100 gives startX 100 and endX 68, so
        // buffer columns 100 to 207 go to screen 0 to 107 and buffer columns 0 to 67 go to screen
        // 108 to 175.
        int startX = x % 208;
        // For y = 32, startY and endY are both 32: buffer rows 32 to 175 go to screen rows 0 to
        // 143 and rows 0 to 31 to screen rows 144 to 175.
        int startY = y % 176;
        int endX = (x + 176) % 208;
        // The buffer is exactly one screen tall, so endY always equals startY and the split-row
        // branches are taken. When startY is 0, the second strip has zero height.
        int endY = (y + 176) % 176;
        // When startX is 31 or less, endX is greater and all 176 columns come from one strip;
        // startX 32 gives endX 0, so the wrapping branches run with a second strip of zero width.
        if (endX > startX) {
            if (endY > startY) {
                drawBackgroundRegion(startX, startY, 176, 176, 0, 0);
            } else {
                drawBackgroundRegion(startX, startY, 176, 176 - endY, 0, 0);
                drawBackgroundRegion(startX, 0, 176, endY, 0, 176 - endY);
            }
        } else if (endY > startY) {
            drawBackgroundRegion(startX, startY, 176 - endX, 176, 0, 0);
            drawBackgroundRegion(0, startY, endX, 176, 176 - endX, 0);
        } else {
            drawBackgroundRegion(startX, startY, 176 - endX, 176 - endY, 0, 0);
            drawBackgroundRegion(startX, 0, 176 - endX, endY, 0, 176 - endY);
            drawBackgroundRegion(0, startY, endX, 176 - endY, 176 - endX, 0);
            drawBackgroundRegion(0, 0, endX, endY, 176 - endX, 176 - endY);
        }

    }

    /**
     * Paints columns sx to ex inclusive and rows sy to ey - 1 into g at their wrap-around buffer
     * positions.
     */
    public static void paintTiles(Graphics g, int sx, int sy, int ex, int ey) {
        // The buffer row wraps at 176 just as the column wraps at 208.
        int bufferY = sy * 16 % 176;
        // drawCellAt uses the colour set here to fill cells of certain tile values before drawing
        // them: one colour for stage 6, another for stages 7 and 12, 0 for the rest.
        if (number == 6) {
            g.setColor(14, 179, 241);
        } else if (number != 7 && number != 12) {
            g.setColor(0);
        } else {
            g.setColor(255, 128, 0);
        }

        for(int y = sy; y < ey; ++y) {
            // Each row restarts at the same buffer column; with sx 12 it starts at 192 and column
            // 13 wraps to 0.
            int bufferX = sx * 16 % 208;

            for(int x = sx; x <= ex; ++x) {
                // Cells outside the grid give index -1, which drawCellAt skips, so a span past the
                // stage edges leaves those buffer cells unpainted.
                drawCellAt(g, bufferX, bufferY, cellIndex(x, y), scrollX, 0);
                bufferX += 16;
                if (bufferX >= 208) {
                    bufferX -= 208;
                }
            }

            bufferY += 16;
            if (bufferY >= 176) {
                bufferY -= 176;
            }
        }

    }

    public static void drawBackgroundRegion(int x, int y, int width, int height, int destX, int destY) {
        // Clips to the destination strip and draws the whole background shifted so that buffer
        // point (x, y) lands on (destX, destY).
        canvas.setClip(destX, destY, width, height);
        canvas.drawImage(background, destX - x, destY - y, Graphics.TOP | Graphics.LEFT);
    }

    public static int cellIndex(int x, int y) {
        // Row-major index, or -1 outside the grid: with 20 columns, (3, 2) gives 43, which
        // drawCellAt splits back into row 2, column 3.
        return x >= 0 && x < columns && y >= 0 && y < rows ? y * columns + x : -1;
    }

    public static void drawCellAt(Graphics g, int stageX, int stageY, int tileIndex, int discardX, int discardY) {
        if (tileIndex >= 0) {
            // Negative entries draw like their positive value. The tile sheets hold eight 16-pixel
            // cells per row, so tile 13 sits at (80, 16).
            byte tile = (byte) Math.abs(tiles[tileIndex / columns][tileIndex % columns]);
            int srcY = 16 * (tile / 8);
            int srcX = 16 * (tile % 8);
            // For these values the cell is first filled with the colour paintTiles set, so the
            // tile art composites over the stage colour instead of whatever the buffer held; tiles
            // 1, 2 and 51 get this only in stages 12 and 16, and 97 and 100 get only the fill.
            if (tile == 100 || tile == 97 || ((tile == 1 || tile == 2 || tile == 51) && (number == 12 || number == 16)) || tile == 4 || tile == 5 || tile == 9 || tile == 10 || tile == 11 || tile == 20 || tile == 19) {
               g.setClip(stageX, stageY, 16, 16);
               g.fillRect(stageX, stageY, 16, 16);
            }

            if (tile < 35) {
               // Depending on the stage, a background cell from image 4 is drawn before the tile
               // itself, so the tile composites over it.
               if ((tile == 1 || tile == 2) && (number == 1 || number == 0 || number == 11 || number == 5 || number == 3 || number == 14 || number == 20) || tile == 10 && (number == 1 || number == 4)) {
                  // Tiles 1 and 2 in stages 0, 1, 3, 5, 11, 14 and 20, and tile 10 in stages 1 and
                  // 4, sit on cell (96, 0).
                  drawImageClipped((byte)4, stageX, stageY, 96, 0, 16, 16, g);
               }

               // Tiles 1 and 2 in stages 4, 13 and 15 sit on cell (112, 32).
               if ((tile == 1 || tile == 2) && (number == 4 || number == 13 || number == 15)) {
                  drawImageClipped((byte)4, stageX, stageY, 112, 32, 16, 16, g);
               }

               // Tile 9 in stages 1 and 4, and tile 11 in every stage but 10 and 16, sit on cell
               // (112, 0).
               if (tile == 9 && (number == 1 || number == 4) || tile == 11 && number != 10 && number != 16) {
                  drawImageClipped((byte)4, stageX, stageY, 112, 0, 16, 16, g);
               }

               drawImageClipped((byte)4, stageX, stageY, srcX, srcY, 16, 16, g);
            } else {
               // Tiles 85 to 94 take sheet cells 38 to 47: tile 85 gives cell 38 at (96, 64).
               if (tile >= 85 && tile <= 94) {
                  drawImageClipped((byte)4, stageX, stageY, (tile - 47) % 8 * 16, (tile - 47) / 8 * 16, 16, 16, g);
               } else if (tile == 51) {
                  if (number == 1 || number == 0 || number == 11 || number == 5 || number == 3 || number == 14 || number == 20) {
                     drawImageClipped((byte)4, stageX, stageY, 96, 0, 16, 16, g);
                  }

                  if (number == 4 || number == 13 || number == 15) {
                     drawImageClipped((byte)4, stageX, stageY, 112, 32, 16, 16, g);
                  }

                  drawImageClipped((byte)21, stageX, stageY, 0, 0, 16, 16, g);
               } else if (tile == 53) {
                  drawImageClipped((byte)21, stageX, stageY, 16, 0, 16, 16, g);
               } else if (tile == 54) {
                  drawImageClipped((byte)21, stageX, stageY, 32, 0, 16, 16, g);
               } else if (tile == 55) {
                  drawImageClipped((byte)21, stageX, stageY, 48, 0, 16, 16, g);
               } else if (tile == 56) {
                  drawImageClipped((byte)21, stageX, stageY, 64, 0, 16, 16, g);
               } else if (tile == 57) {
                  drawImageClipped((byte)21, stageX, stageY, 80, 0, 16, 16, g);
               } else if (tile == 58) {
                  drawImageClipped((byte)21, stageX, stageY, 96, 0, 16, 16, g);
               } else if (tile == 59) {
                  drawImageClipped((byte)21, stageX, stageY, 112, 0, 16, 16, g);
               } else if (tile == 60) {
                  drawImageClipped((byte)21, stageX, stageY, 0, 16, 16, 16, g);
               } else if (tile == 61) {
                  drawImageClipped((byte)21, stageX, stageY, 16, 16, 16, 16, g);
               } else if (tile == 62) {
                  drawImageClipped((byte)21, stageX, stageY, 32, 16, 16, 16, g);
               } else if (tile == 63) {
                  drawImageClipped((byte)21, stageX, stageY, 48, 16, 16, 16, g);
               } else if (tile == 64) {
                  drawImageClipped((byte)21, stageX, stageY, 64, 16, 16, 16, g);
               } else if (tile == 65) {
                  drawImageClipped((byte)21, stageX, stageY, 80, 16, 16, 16, g);
               } else if (tile == 66) {
                  drawImageClipped((byte)21, stageX, stageY, 96, 16, 16, 16, g);
               } else if (tile == 67) {
                  drawImageClipped((byte)21, stageX, stageY, 112, 16, 16, 16, g);
               } else if (tile == 68) {
                  drawImageClipped((byte)21, stageX, stageY, 0, 32, 16, 16, g);
               } else if (tile == 69) {
                  drawImageClipped((byte)21, stageX, stageY, 16, 32, 16, 16, g);
               } else if (tile == 70) {
                  drawImageClipped((byte)21, stageX, stageY, 32, 32, 16, 16, g);
               } else if (tile == 71) {
                  drawImageClipped((byte)21, stageX, stageY, 48, 32, 16, 16, g);
               } else if (tile == 72) {
                  drawImageClipped((byte)21, stageX, stageY, 64, 32, 16, 16, g);
               } else if (tile == 74) {
                  drawImageClipped((byte)21, stageX, stageY, 96, 32, 16, 16, g);
               } else if (tile == 75) {
                  drawImageClipped((byte)21, stageX, stageY, 16, 48, 16, 16, g);
               } else if (tile == 76) {
                  drawImageClipped((byte)21, stageX, stageY, 32, 48, 16, 16, g);
               } else if (tile == 77) {
                  drawImageClipped((byte)21, stageX, stageY, 112, 32, 16, 16, g);
               } else if (tile == 78) {
                  drawImageClipped((byte)21, stageX, stageY, 48, 48, 16, 16, g);
               } else if (tile == 79) {
                  drawImageClipped((byte)21, stageX, stageY, 80, 32, 16, 16, g);
               } else if (tile == 98) {
                  drawImageClipped((byte)4, stageX, stageY, 16, 48, 16, 16, g);
                  int backing = g.getColor();
                  g.setColor(0);
                  g.fillRect(stageX, stageY, 16, 8);
                  g.setColor(backing);
               }
            }

         }
    }

}
