/**
 * Holds named numeric constants, grouped by prefix, with no methods or state. Every field is a
 * static final primitive set from a literal, so Java copies the values into each class that uses
 * them, and changing a value means recompiling those classes too. Several names share a value, so
 * code comparing against them cannot tell those names apart.
 */
public class SpriteCodes {
    /**
     * The INDEX values run from 6 to 25 with gaps: nothing below 6, and no 15, 16, 22 or 24.
     */
    public static final byte INDEX_6 = 6;
    public static final byte INDEX_7 = 7;
    public static final byte INDEX_8 = 8;
    public static final byte INDEX_9 = 9;
    public static final byte INDEX_10 = 10;
    public static final byte INDEX_11 = 11;
    public static final byte INDEX_12 = 12;
    public static final byte INDEX_13 = 13;
    public static final byte INDEX_14 = 14;
    public static final byte INDEX_17 = 17;
    public static final byte INDEX_18 = 18;
    public static final byte INDEX_19 = 19;
    public static final byte INDEX_20 = 20;
    public static final byte INDEX_21 = 21;
    public static final byte INDEX_23 = 23;
    public static final byte INDEX_25 = 25;
    /**
     * MODE covers 0 to 4 with no gaps.
     */
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final byte MODE_4 = 4;
    /**
     * Declared int while its value would fit a byte, so arithmetic with it is not narrowed.
     */
    public static final int LIMIT_70 = 70;
    /**
     * These are declared in the order 0, 2, 1, 3, 5, 4, 7, 6, but every value from 0 to 7 appears
     * exactly once. That is the same range drawFrame switches on, where 1 to 7 each select a
     * distinct Sprite transform and 0 gives TRANS_NONE.
     */
    public static final byte TRANSFORM_0 = 0;
    public static final byte TRANSFORM_2 = 2;
    public static final byte TRANSFORM_1 = 1;
    public static final byte TRANSFORM_3 = 3;
    public static final byte TRANSFORM_5 = 5;
    public static final byte TRANSFORM_4 = 4;
    public static final byte TRANSFORM_7 = 7;
    public static final byte TRANSFORM_6 = 6;
    /**
     * Both are 176 and typed short, so they are interchangeable in any comparison; METRIC_176 has
     * the same value but is an int.
     */
    public static final short SIZE_176_FIRST = 176;
    public static final short SIZE_176_SECOND = 176;
    /**
     * The MARKER values are negative bytes, -1 to -3, so they can never clash with the unsigned
     * counts or indexes elsewhere.
     */
    public static final byte MARKER_MINUS_1 = -1;
    public static final byte MARKER_MINUS_2 = -2;
    public static final byte MARKER_MINUS_3 = -3;
    /**
     * ACTION covers every value from 0 to 22 with no gaps.
     */
    public static final byte ACTION_0 = 0;
    public static final byte ACTION_1 = 1;
    public static final byte ACTION_2 = 2;
    public static final byte ACTION_3 = 3;
    public static final byte ACTION_4 = 4;
    public static final byte ACTION_5 = 5;
    public static final byte ACTION_6 = 6;
    public static final byte ACTION_7 = 7;
    public static final byte ACTION_8 = 8;
    public static final byte ACTION_9 = 9;
    public static final byte ACTION_10 = 10;
    public static final byte ACTION_11 = 11;
    public static final byte ACTION_12 = 12;
    public static final byte ACTION_13 = 13;
    public static final byte ACTION_14 = 14;
    public static final byte ACTION_15 = 15;
    public static final byte ACTION_16 = 16;
    public static final byte ACTION_17 = 17;
    public static final byte ACTION_18 = 18;
    public static final byte ACTION_19 = 19;
    public static final byte ACTION_20 = 20;
    public static final byte ACTION_21 = 21;
    public static final byte ACTION_22 = 22;
    /**
     * SIDE runs from -1 to 2; SIDE_MINUS_1 has the same value as MARKER_MINUS_1 and STATE_MINUS_1.
     */
    public static final byte SIDE_MINUS_1 = -1;
    public static final byte SIDE_0 = 0;
    public static final byte SIDE_1 = 1;
    public static final byte SIDE_2 = 2;
    /**
     * STATE runs from -1 to 14 and then jumps to 21 and 22, so a range check of 0 to 14 would
     * exclude those last two.
     */
    public static final byte STATE_MINUS_1 = -1;
    public static final byte STATE_0 = 0;
    public static final byte STATE_1 = 1;
    public static final byte STATE_2 = 2;
    public static final byte STATE_3 = 3;
    public static final byte STATE_4 = 4;
    public static final byte STATE_5 = 5;
    public static final byte STATE_6 = 6;
    public static final byte STATE_7 = 7;
    public static final byte STATE_8 = 8;
    public static final byte STATE_9 = 9;
    public static final byte STATE_10 = 10;
    public static final byte STATE_11 = 11;
    public static final byte STATE_12 = 12;
    public static final byte STATE_13 = 13;
    public static final byte STATE_14 = 14;
    public static final byte STATE_21 = 21;
    public static final byte STATE_22 = 22;
    /**
     * Each TYPE constant equals its number, and its PART constants restart at 0, so a part value
     * only has meaning alongside its type; TYPE_0_PART_3 and TYPE_1_PART_3 are both 3. TYPE values
     * span 0 to 30, the same numeric range remapSequence switches on.
     */
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_0_PART_0 = 0;
    public static final byte TYPE_0_PART_1 = 1;
    public static final byte TYPE_0_PART_2 = 2;
    public static final byte TYPE_0_PART_3 = 3;
    public static final byte TYPE_0_PART_4 = 4;
    public static final byte TYPE_0_PART_5 = 5;
    public static final byte TYPE_0_PART_6 = 6;
    public static final byte TYPE_0_PART_7 = 7;
    public static final byte TYPE_0_PART_8 = 8;
    /**
     * TYPE_0 has nine parts (0 to 8), and TYPE_1 has seven (0 to 6).
     */
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_1_PART_0 = 0;
    public static final byte TYPE_1_PART_1 = 1;
    public static final byte TYPE_1_PART_2 = 2;
    public static final byte TYPE_1_PART_3 = 3;
    public static final byte TYPE_1_PART_4 = 4;
    public static final byte TYPE_1_PART_5 = 5;
    public static final byte TYPE_1_PART_6 = 6;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_2_PART_0 = 0;
    public static final byte TYPE_2_PART_1 = 1;
    public static final byte TYPE_2_PART_2 = 2;
    public static final byte TYPE_2_PART_3 = 3;
    public static final byte TYPE_2_PART_4 = 4;
    public static final byte TYPE_2_PART_5 = 5;
    /**
     * TYPE_2 has six parts, TYPE_3 five and TYPE_4 seven, each numbered from 0.
     */
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_3_PART_0 = 0;
    public static final byte TYPE_3_PART_1 = 1;
    public static final byte TYPE_3_PART_2 = 2;
    public static final byte TYPE_3_PART_3 = 3;
    public static final byte TYPE_3_PART_4 = 4;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_4_PART_0 = 0;
    public static final byte TYPE_4_PART_1 = 1;
    public static final byte TYPE_4_PART_2 = 2;
    public static final byte TYPE_4_PART_3 = 3;
    public static final byte TYPE_4_PART_4 = 4;
    public static final byte TYPE_4_PART_5 = 5;
    public static final byte TYPE_4_PART_6 = 6;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_5_PART_0 = 0;
    public static final byte TYPE_5_PART_1 = 1;
    public static final byte TYPE_5_PART_2 = 2;
    public static final byte TYPE_5_PART_3 = 3;
    public static final byte TYPE_5_PART_4 = 4;
    public static final byte TYPE_5_PART_5 = 5;
    public static final byte TYPE_5_PART_6 = 6;
    public static final byte TYPE_5_PART_7 = 7;
    public static final byte TYPE_5_PART_8 = 8;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_6_PART_0 = 0;
    public static final byte TYPE_6_PART_1 = 1;
    public static final byte TYPE_6_PART_2 = 2;
    public static final byte TYPE_6_PART_3 = 3;
    public static final byte TYPE_6_PART_4 = 4;
    /**
     * TYPE_7 has ten parts (0 to 9), more than any other type except TYPE_25, which also has ten.
     */
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_7_PART_0 = 0;
    public static final byte TYPE_7_PART_1 = 1;
    public static final byte TYPE_7_PART_2 = 2;
    public static final byte TYPE_7_PART_3 = 3;
    public static final byte TYPE_7_PART_4 = 4;
    public static final byte TYPE_7_PART_5 = 5;
    public static final byte TYPE_7_PART_6 = 6;
    public static final byte TYPE_7_PART_7 = 7;
    public static final byte TYPE_7_PART_8 = 8;
    public static final byte TYPE_7_PART_9 = 9;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_8_PART_0 = 0;
    public static final byte TYPE_8_PART_1 = 1;
    public static final byte TYPE_8_PART_2 = 2;
    public static final byte TYPE_8_PART_3 = 3;
    public static final byte TYPE_8_PART_4 = 4;
    public static final byte TYPE_8_PART_5 = 5;
    public static final byte TYPE_8_PART_6 = 6;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_9_PART_0 = 0;
    public static final byte TYPE_9_PART_1 = 1;
    public static final byte TYPE_9_PART_2 = 2;
    public static final byte TYPE_9_PART_3 = 3;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_10_PART_0 = 0;
    public static final byte TYPE_10_PART_1 = 1;
    public static final byte TYPE_10_PART_2 = 2;
    /**
     * TYPE_11 has a single part, PART_0, as do TYPE_14, TYPE_19, TYPE_27, TYPE_29 and TYPE_30.
     */
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_11_PART_0 = 0;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_12_PART_0 = 0;
    public static final byte TYPE_12_PART_1 = 1;
    public static final byte TYPE_12_PART_2 = 2;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_13_PART_0 = 0;
    public static final byte TYPE_13_PART_1 = 1;
    public static final byte TYPE_13_PART_2 = 2;
    public static final byte TYPE_13_PART_3 = 3;
    public static final byte TYPE_13_PART_4 = 4;
    public static final byte TYPE_13_PART_5 = 5;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_14_PART_0 = 0;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_15_PART_0 = 0;
    public static final byte TYPE_15_PART_1 = 1;
    public static final byte TYPE_16 = 16;
    public static final byte TYPE_16_PART_0 = 0;
    public static final byte TYPE_16_PART_1 = 1;
    /**
     * TYPE_17 has eight parts (0 to 7).
     */
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_17_PART_0 = 0;
    public static final byte TYPE_17_PART_1 = 1;
    public static final byte TYPE_17_PART_2 = 2;
    public static final byte TYPE_17_PART_3 = 3;
    public static final byte TYPE_17_PART_4 = 4;
    public static final byte TYPE_17_PART_5 = 5;
    public static final byte TYPE_17_PART_6 = 6;
    public static final byte TYPE_17_PART_7 = 7;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_18_PART_0 = 0;
    public static final byte TYPE_18_PART_1 = 1;
    public static final byte TYPE_18_PART_2 = 2;
    public static final byte TYPE_19 = 19;
    public static final byte TYPE_19_PART_0 = 0;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_20_PART_0 = 0;
    public static final byte TYPE_20_PART_1 = 1;
    public static final byte TYPE_20_PART_2 = 2;
    public static final byte TYPE_20_PART_3 = 3;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_21_PART_0 = 0;
    public static final byte TYPE_21_PART_1 = 1;
    public static final byte TYPE_21_PART_2 = 2;
    public static final byte TYPE_21_PART_3 = 3;
    public static final byte TYPE_21_PART_4 = 4;
    public static final byte TYPE_21_PART_5 = 5;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_22_PART_0 = 0;
    public static final byte TYPE_22_PART_1 = 1;
    public static final byte TYPE_22_PART_2 = 2;
    public static final byte TYPE_22_PART_3 = 3;
    public static final byte TYPE_22_PART_4 = 4;
    /**
     * TYPE_23 has seven parts and TYPE_24 three, both numbered from 0.
     */
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_23_PART_0 = 0;
    public static final byte TYPE_23_PART_1 = 1;
    public static final byte TYPE_23_PART_2 = 2;
    public static final byte TYPE_23_PART_3 = 3;
    public static final byte TYPE_23_PART_4 = 4;
    public static final byte TYPE_23_PART_5 = 5;
    public static final byte TYPE_23_PART_6 = 6;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_24_PART_0 = 0;
    public static final byte TYPE_24_PART_1 = 1;
    public static final byte TYPE_24_PART_2 = 2;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_25_PART_0 = 0;
    public static final byte TYPE_25_PART_1 = 1;
    public static final byte TYPE_25_PART_2 = 2;
    public static final byte TYPE_25_PART_3 = 3;
    public static final byte TYPE_25_PART_4 = 4;
    public static final byte TYPE_25_PART_5 = 5;
    public static final byte TYPE_25_PART_6 = 6;
    public static final byte TYPE_25_PART_7 = 7;
    public static final byte TYPE_25_PART_8 = 8;
    public static final byte TYPE_25_PART_9 = 9;
    public static final byte TYPE_26 = 26;
    public static final byte TYPE_26_PART_0 = 0;
    public static final byte TYPE_26_PART_1 = 1;
    public static final byte TYPE_26_PART_2 = 2;
    public static final byte TYPE_27 = 27;
    public static final byte TYPE_27_PART_0 = 0;
    public static final byte TYPE_28 = 28;
    public static final byte TYPE_28_PART_0 = 0;
    public static final byte TYPE_28_PART_1 = 1;
    public static final byte TYPE_29 = 29;
    public static final byte TYPE_29_PART_0 = 0;
    /**
     * TYPE_30 is the highest type value and has only PART_0.
     */
    public static final byte TYPE_30 = 30;
    public static final byte TYPE_30_PART_0 = 0;
    /**
     * METRIC_16_FIRST and METRIC_16_SECOND are both 16 and typed int.
     */
    public static final int METRIC_16_FIRST = 16;
    public static final int METRIC_19 = 19;
    public static final int METRIC_16_SECOND = 16;
    /**
     * The values 208 and 176 exceed the byte maximum of 127, so they could not be byte constants
     * without a cast that changes their value.
     */
    public static final int METRIC_208 = 208;
    public static final int METRIC_176 = 176;
    /**
     * These two are bytes; 48 and 8 both fit within the byte range of -128 to 127.
     */
    public static final byte METRIC_8 = 8;
    public static final byte METRIC_48 = 48;
}
