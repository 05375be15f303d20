/*
 * Reads a packed sprite description from a DataInputStream and draws its frames by handing
 * rectangular image regions to Stage.drawTileRegion. load reads, in a fixed order, a rectangle
 * table, then per-frame draw commands with optional offset blocks, then per-entry point lists with
 * optional extra values, so it must run before drawFrame or the point getters touch the null
 * arrays. Each frame command picks a rectangle, adds its x/y offset to the caller's position and
 * turns flip bits into a Sprite transform. remapSequence rewrites sequenceId in place, and
 * drawFrame passes the current sequenceId with every piece it draws.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.game.Sprite;

public class FrameData {
    /**
     * Stays -1 until load runs; it is read as an unsigned byte but stored as a signed byte, so
     * stream values 128 to 255 become negative.
     */
    byte sequenceId = -1;
    /**
     * Four shorts per rectangle in x, y, width, height order; they are stored signed, so readers
     * mask with 0xffff to get 0 to 65535 back.
     */
    short[] frameRects;
    byte[] frameOffsets;
    /**
     * One array per frame, four bytes per piece: rectangle index, flip flags, then signed x and y
     * offsets.
     */
    byte[][] frameCommands;
    /**
     * Each entry holds signed x,y byte pairs, so coordinates range from -128 to 127.
     */
    byte[][] pointCoords;
    byte[] pointCounts;
    byte[] pointFlags;
    /**
     * Four shorts per point entry; a slot stays 0 when its flag bit is clear.
     */
    short[] pointExtras;

    public void load(DataInputStream stream) throws Exception {
        sequenceId = (byte) stream.readUnsignedByte();
        // The stored count is of rectangles, so three rectangles give twelve shorts.
        frameRects = new short[stream.readUnsignedShort() * 4];
        for (int i = 0; i < frameRects.length; i++) {
            frameRects[i] = (short) stream.readUnsignedShort();
        }
        int frameCount = stream.readUnsignedShort();
        // Eight bytes per frame whether or not the flags below fill them.
        frameOffsets = new byte[frameCount * 8];
        frameCommands = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            int commandCount = stream.readUnsignedByte();
            int flags = stream.readUnsignedByte();

            frameCommands[i] = new byte[commandCount * 4];

            // readFully blocks until every byte arrives and throws on early end of stream, which
            // aborts the whole load.
            stream.readFully(frameCommands[i], 0, commandCount * 4);

            // Bit 0 fills bytes 0 to 3 of this frame's slot and bit 1 fills bytes 4 to 7; frame 2
            // with flags 3 fills indices 16 to 23.
            if ((flags & 1) != 0) {
                stream.readFully(frameOffsets, i * 8, 4);
            }
            if ((flags & 2) != 0) {
                stream.readFully(frameOffsets, i * 8 + 4, 4);
            }
        }

        // This count is read on its own and need not equal frameCount, yet the point getters index
        // these arrays by frame.
        int pointTotal = stream.readUnsignedShort();
        pointCounts = new byte[pointTotal];
        pointCoords = new byte[pointTotal][];
        pointFlags = new byte[pointTotal];
        pointExtras = new short[pointTotal * 4];
        for (int i = 0; i < pointTotal; i++) {
            int coordCount = stream.readUnsignedByte();
            pointCounts[i] = (byte) coordCount;
            pointCoords[i] = new byte[coordCount * 2];
            stream.readFully(pointCoords[i], 0, coordCount * 2);
            pointFlags[i] = (byte) stream.readUnsignedByte();

            // Each set bit consumes one more short from the stream, so the bit order here is part
            // of the format.
            if ((pointFlags[i] & 1) != 0) {
                pointExtras[i * 4] = (short) stream.readUnsignedShort();
            }
            if ((pointFlags[i] & 2) != 0) {
                pointExtras[i * 4 + 1] = (short) stream.readUnsignedShort();
            }
            if ((pointFlags[i] & 4) != 0) {
                pointExtras[i * 4 + 2] = (short) stream.readUnsignedShort();
            }
            if ((pointFlags[i] & 8) != 0) {
                pointExtras[i * 4 + 3] = (short) stream.readUnsignedShort();
            }
        }
    }

    /**
     * Maps ids 0 to 30 many-to-one and leaves any other id unchanged. It is not idempotent: a
     * second call remaps again, so 0 becomes 1 and then 8.
     */
    public void remapSequence() {
        switch (sequenceId) {
            case 0:
            case 29:
                sequenceId = 1;
                return;

            case 1:
                sequenceId = 8;
                return;

            case 2:
            case 13:
            case 14:
                sequenceId = 9;
                return;

            case 3:
            case 27:
                sequenceId = 10;
                return;

            case 4:
            case 15:
                sequenceId = 11;
                return;

            case 5:
            case 11:
                sequenceId = 12;
                return;

            case 6:
            case 12:
                sequenceId = 13;
                return;

            case 7:
                sequenceId = 14;
                return;

            case 8:
                sequenceId = 15;
                return;

            case 9:
                sequenceId = 16;
                return;

            case 10:
                sequenceId = 17;
                return;

            case 16:
            case 17:
            case 23:
            case 24:
            case 26:
                sequenceId = 4;
                return;

            case 18:
                sequenceId = 5;
                return;

            case 19:
                sequenceId = 7;
                return;

            case 20:
            case 25:
                sequenceId = 19;
                return;

            case 21:
                sequenceId = 2;
                return;

            case 22:
                sequenceId = 4;
                return;

            case 28:
                sequenceId = 18;
                return;

            case 30:
                sequenceId = 20;
        }
    }

    /**
     * Returns -1 for an out-of-range frame or point, which is also a storable y value, so the
     * result alone cannot tell the two apart.
     */
    public int getPointY(int frame, int point) {
        if (frame < 0 || frame >= pointCounts.length) return -1;

        if (point < 0 || point >= pointCounts[frame]) return -1;

        // Coordinates are interleaved x,y, so point 3 reads index 7 here and index 6 in getPointX.
        return pointCoords[frame][point * 2 + 1];
    }

    public int getPointX(int frame, int point) {
        if (frame < 0 || frame >= pointCounts.length) return -1;

        if (point < 0 || point >= pointCounts[frame]) return -1;

        return pointCoords[frame][point * 2];
    }

    /**
     * There is no bounds check on frame. Flipping mirrors each piece around (x, y) and toggles its
     * own flip bits, so a piece already mirrored comes out unmirrored.
     */
    public void drawFrame(int x, int y, boolean flipX, boolean flipY, int frame) {
        byte[] commands = frameCommands[frame];

        for (int j = 0; j < commands.length; j += 4) {
            // The index byte is masked to 0 to 255 and scaled to the rectangle's first short.
            int rect = (commands[j] & 0xff) * 4;
            byte flags = commands[j + 1];

            int rectX = frameRects[rect] & 0xffff;
            int rectY = frameRects[rect + 1] & 0xffff;
            int rectW = frameRects[rect + 2] & 0xffff;
            int rectH = frameRects[rect + 3] & 0xffff;

            int drawX;
            if (flipX) {
                // The piece's far edge is mirrored: with x 100, offset 5 and width 10, drawX is
                // 85, spanning 85 to 95 instead of 105 to 115.
                drawX = x - (commands[j + 2] + rectW);
                flags ^= 1;
            } else {
                drawX = x + commands[j + 2];
            }

            int drawY;
            if (flipY) {
                drawY = y - (commands[j + 3] + rectH);
                flags ^= 2;
            } else {
                drawY = y + commands[j + 3];
            }

            // Translate the per-piece flip bits into a draw transform
            int transform;
            switch (flags) {
                case 1:
                    transform = Sprite.TRANS_MIRROR;
                    break;
                case 2:
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case 3:
                    transform = Sprite.TRANS_ROT180;
                    break;
                case 4:
                    transform = Sprite.TRANS_ROT90;
                    break;
                case 5:
                    transform = Sprite.TRANS_MIRROR_ROT270;
                    break;
                case 6:
                    transform = Sprite.TRANS_MIRROR_ROT90;
                    break;
                case 7:
                    transform = Sprite.TRANS_ROT270;
                    break;
                // Flags 0, any value of 8 or more and any negative byte all draw untransformed.
                default:
                    transform = Sprite.TRANS_NONE;
            }

            // Pieces are drawn in command order.
            Stage.drawTileRegion(drawX, drawY, rectX, rectY, rectW, rectH, transform, sequenceId, Stage.canvas);
        }

    }
}
