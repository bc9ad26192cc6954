/*
 * Loads, compares and seeds rows of hex-byte text for a satellite channel and a subwoofer channel.
 * findChangedEntries reads a default raw resource and a resource picked by mode for one speaker
 * type. It keeps only lines with an "X" and no "!", stores both sets in the static lists below,
 * and returns the picked lines that differ from the default at the same position.
 * populateEqDatabase writes thirteen-row tables per band and channel through EQDatabaseManager,
 * labelled 3.0 down to -3.0, then sets a preference flag on success. populateVoicingDatabase
 * writes tagged rows for the Energetic, Warm, SuperWide and reset presets.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Holds only static members, so it is used without an instance. The four list fields act as a
 * per-type store that each findChangedEntries call replaces for the type it is given.
 */
public class EQDatabaseHelper
{
    /**
     * Kept lines of the default resource for each speaker type, in file order. Index i here is
     * compared with index i of the matching _Selected list. Each field is null until
     * findChangedEntries first runs for that type, and each such run assigns it a new list.
     */
    private static ArrayList<String> mInputList_Satelite_Default = null;
    private static ArrayList<String> mInputList_Subwoofer_Default = null;

    /**
     * Kept lines of the resource picked by mode. They pass the same filter as the defaults, so
     * that the Nth kept line of each file lines up for the position-by-position comparison in the
     * finally block.
     */
    private static ArrayList<String> mInputList_Satelite_Selected = null;
    private static ArrayList<String> mInputList_Subwoofer_Selected = null;

    /**
     * Values matched against the type argument of findChangedEntries. Any other value skips both
     * loading branches, so the method returns an empty list.
     */
    public static int TYPE_Satelite = 0;
    public static int TYPE_Subwoofer = 1;

    /**
     * Type value written with every band row by populateEqDatabase. The voicing rows are stored
     * with their preset names, such as "Energetic", in this position instead.
     */
    public static String EQ_TYPE = "EQ";
    public static String VOICING_TYPE = "voicing";

    /**
     * Returns the picked-mode lines whose text differs from the default lines, as a raw ArrayList
     * holding Strings. Modes 1, 2 and 3 open the warmth, energetic and wide resources; 0 and any
     * other value reuse the default reader object. Differing lines come back in file order, with
     * pairs of spaces halved and both ends trimmed. The return statement sits in finally, so the
     * method still hands back a list when loading throws an Exception.
     */
    public static ArrayList findChangedEntries(Context context, int mode, int type) {
        // Both readers start as null so that the finally block can tell which one was opened.
        // reader stays null when a failure happens before the mode switch assigns it.
        BufferedReader reader = null;
        BufferedReader reader_deflt = null;
        try {
            // Only the branch that matches type runs. The two branches are parallel copies that
            // differ only in resource ids and target lists, so an edit to one needs the same edit
            // in the other to keep the two types alike.
            if (type == TYPE_Satelite) {
                // A new list on each call, so lines from an earlier call are never mixed in.
                mInputList_Satelite_Default = new ArrayList<String>();
                // load default
                reader_deflt = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(
                                R.raw.ace2c_sat), "UTF-8"));

                // i always equals the current list size, so add(i, mLine) appends to the end.
                int i = 0;
                String mLine;
                while ((mLine = reader_deflt.readLine()) != null) {
                    // Keeps a line only if it holds an uppercase "X" and no "!". String.contains
                    // is case-sensitive, so a lowercase "x" does not count. Example: "X2A 00 80 00
                    // ..." is kept, "! X2A" is dropped, and a blank line is dropped.
                    if ((mLine != null) && (!mLine.contains("!")) && mLine.contains("X")) {
                        mInputList_Satelite_Default.add(i, mLine);
                        i++;
                    }
                }

                // load selected stock
                switch (mode) {
                    case 0:
                        reader = reader_deflt;
                        break;
                    // Modes 1 to 3 open a second raw resource through a new reader. The
                    // mode-to-resource pairs are fixed here and repeated with the _sub resources
                    // in the subwoofer branch.
                    case 1:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sat_warmth), "UTF-8"));
                        break;
                    case 2:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sat_energetic), "UTF-8"));
                        break;
                    case 3:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sat_wide), "UTF-8"));
                        break;
                    default:
                        reader = reader_deflt;
                        break;
                }

                // Filled by the same filter as the default list. Lines dropped from either file
                // therefore do not shift the pairing, but the kept lines of both files must come
                // in the same order for the comparison to pair like with like.
                mInputList_Satelite_Selected = new ArrayList<String>();
                int j = 0;
                while ((mLine = reader.readLine()) != null) {
                    if ((mLine != null) && (!mLine.contains("!")) && mLine.contains("X")) {
                        mInputList_Satelite_Selected.add(j, mLine);
                        j++;
                    }
                }

            } else if (type == TYPE_Subwoofer) {
                // Same steps as the satellite branch, reading the _sub default resource into the
                // subwoofer default list.
                mInputList_Subwoofer_Default = new ArrayList<String>();
                // load default
                reader_deflt = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(
                                R.raw.ace2c_sub), "UTF-8"));

                int i = 0;
                String mLine;
                while ((mLine = reader_deflt.readLine()) != null) {
                    if ((mLine != null) && (!mLine.contains("!")) && mLine.contains("X")) {
                        mInputList_Subwoofer_Default.add(i, mLine);
                        i++;
                    }
                }

                // load selected stock
                switch (mode) {
                    case 0:
                        reader = reader_deflt;
                        break;
                    // The subwoofer mode numbers map as in the satellite branch: 1 to warmth, 2 to
                    // energetic and 3 to wide, each with its _sub resource.
                    case 1:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sub_warmth), "UTF-8"));
                        break;
                    case 2:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sub_energetic), "UTF-8"));
                        break;
                    case 3:
                        reader = new BufferedReader(new InputStreamReader(
                                context.getResources().openRawResource(
                                        R.raw.ace2c_sub_wide), "UTF-8"));
                        break;
                    default:
                        reader = reader_deflt;
                        break;
                }

                // Receives the kept lines of the picked subwoofer resource, which the finally
                // block pairs by index with the subwoofer defaults.
                mInputList_Subwoofer_Selected = new ArrayList<String>();
                int j = 0;
                while ((mLine = reader.readLine()) != null) {
                    if ((mLine != null) && (!mLine.contains("!")) && mLine.contains("X")) {
                        mInputList_Subwoofer_Selected.add(j, mLine);
                        j++;
                    }
                }
            }

        } catch (Exception e) {
            // Failures while opening or reading are printed and not rethrown. Control then falls
            // into finally, which compares whatever lines were loaded before the failure.
            e.printStackTrace();
        } finally {
            // A new list on every call, filled only in finally. The caller gets a fresh, possibly
            // empty list even when nothing differs.
            ArrayList<String> idList = new ArrayList<String>();
            // only the reader opened last is closed
            BufferedReader lastReader = (reader != null) ? reader : reader_deflt;
            if (type == TYPE_Satelite) {
                // A null reader means that neither resource was opened. In that case no comparison
                // runs and the empty list is returned.
                if (lastReader != null) {
                    try {
                        lastReader.close();

                        // Loops over the length of the default list and reads the selected list at
                        // the same index. The selected file must therefore yield at least as many
                        // kept lines as the default. Extra selected lines are ignored. A shorter
                        // selected list throws IndexOutOfBoundsException into the catch below, and
                        // idList keeps only the entries found before that index.
                        for (int i = 0; i < mInputList_Satelite_Default.size(); i++) {
                            // Two lines count as equal after trimming and ignoring letter case, so
                            // " x2a 00 80 " matches "X2A 00 80". Spacing inside the line still
                            // counts: "X2A 00  80" differs from "X2A 00 80".
                            if (!mInputList_Satelite_Selected.get(i).trim().equalsIgnoreCase(mInputList_Satelite_Default.get(i).trim())) {
                                String defaultS = mInputList_Satelite_Default.get(i)
                                        .replace("  ", " ").trim();
                                // replace swaps each non-overlapping pair of spaces for one space
                                // in a single pass. Two spaces become one, but four become two, so
                                // a longer run is not fully collapsed.
                                String selectedS = mInputList_Satelite_Selected.get(i)
                                        .replace("  ", " ").trim();
                                Log.debug("SbxAppLogic.EQDatabaseHelper", "[NOT SAME SELECTED Satelite]" + selectedS);
                                // Only the normalized selected line is added. The caller receives
                                // neither its index nor the default line it replaced.
                                idList.add(selectedS);
                            }
                        }
                    } catch (Exception ex) {
                        // An exception from closing or comparing stops the loop but not the return
                        // below. Entries added before the exception stay in idList.
                        ex.printStackTrace();
                    }
                }
            } else if (type == TYPE_Subwoofer) {
                if (lastReader != null) {
                    try {
                        lastReader.close();

                        // Same index-by-index comparison as the satellite loop, with the same
                        // length rule. This branch also logs the normalized default line next to
                        // each differing selected line.
                        for (int j = 0; j < mInputList_Subwoofer_Default.size(); j++) {
                            if (!mInputList_Subwoofer_Selected.get(j).trim().equalsIgnoreCase(mInputList_Subwoofer_Default.get(j).trim())) {
                                String defaultS = mInputList_Subwoofer_Default.get(j)
                                        .replace("  ", " ").trim();
                                String selectedS = mInputList_Subwoofer_Selected.get(j)
                                        .replace("  ", " ").trim();

                                Log.debug("SbxAppLogic.EQDatabaseHelper", "[NOT SAME DEFAULT Subwoofer ]" + defaultS);
                                Log.debug("SbxAppLogic.EQDatabaseHelper", "[NOT SAME SELECTED Subwoofer]" + selectedS);
                                idList.add(selectedS);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached on every path through the method, whether type matched a branch or not and
            // whether loading succeeded or not.
            return idList;
        }
    }

    /**
     * Writes 13 rows for each of 15 band tables: three subwoofer bands plus six bands for each of
     * the left and right satellite channels, 195 rows in all. Each row is a string of 20 hex
     * tokens, stored as text and not parsed here. On success the preference "PEQData_v1.1" is set
     * to true. On any exception the flag is left as it was and only a log line is written.
     */
    public static void populateEqDatabase(Context context) {
        // Becomes true only after every table is built, all inserts have run and db.close() has
        // returned without throwing.
        boolean databaseCreated = false;

        try {
            // FilterMode subwoofer Gain
            ArrayList<String> FilterMode_Subwoofer_0dB = new ArrayList<String>();
            // Row order matches the gain labels assigned later: row 0 is stored as "3.0", row 6 as
            // "0.0" and row 12 as "-3.0". Every table in this method needs at least 13 rows,
            // because the insert loops read indices 0 to 12 without checking length. Rows past
            // index 12 would never be inserted.
            FilterMode_Subwoofer_0dB.add("00 80 6D B2 0F 02 1C 88 00 7D 7E 79 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 58 B0 0F 02 1C 88 00 7D 93 7C 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 44 DA 0F 02 1C 88 00 7D A7 52 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 32 20 0F 02 1C 88 00 7D BA 0C 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 20 72 0F 02 1C 88 00 7D CB BA 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 0F C1 0F 02 1C 88 00 7D DC 6A 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 80 00 00 0F 02 1C 88 00 7D EC 2C 00 FD E3 78 0F 82 13 D4");
            FilterMode_Subwoofer_0dB.add("00 7F F0 40 0F 02 3B C4 00 7D DC AE 00 FD C4 3C 0F 82 33 12");
            FilterMode_Subwoofer_0dB.add("00 7F DF 95 0F 02 5C D3 00 7D CC 49 00 FD A3 2D 0F 82 54 21");
            FilterMode_Subwoofer_0dB.add("00 7F CD F3 0F 02 7F CD 00 7D BA F0 00 FD 80 33 0F 82 77 1D");
            FilterMode_Subwoofer_0dB.add("00 7F BB 4A 0F 02 A4 D0 00 7D A8 94 00 FD 5B 30 0F 82 9C 21");
            FilterMode_Subwoofer_0dB.add("00 7F A7 8D 0F 02 CB F8 00 7D 95 29 00 FD 34 08 0F 82 C3 4A");
            FilterMode_Subwoofer_0dB.add("00 7F 92 AA 0F 02 F5 64 00 7D 80 9D 00 FD 0A 9C 0F 82 EC B8");

            String[] Subwoofer_EQ_125 = new String[FilterMode_Subwoofer_0dB.size()];
            // toArray fills the presized array and returns it. The insert loops read the
            // reassigned array, not the list.
            Subwoofer_EQ_125 = FilterMode_Subwoofer_0dB.toArray(Subwoofer_EQ_125);


            // Second subwoofer table, inserted under "250" with the same 13-row layout and gain
            // labels.
            ArrayList<String> FilterMode_Subwoofer_0dB_1 = new ArrayList<String>();
            FilterMode_Subwoofer_0dB_1.add("00 80 D9 A5 0F 04 41 AF 00 7B 07 31 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 AF F5 0F 04 41 AF 00 7B 30 E1 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 88 9A 0F 04 41 AF 00 7B 58 3C 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 63 73 0F 04 41 AF 00 7B 7D 63 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 40 5F 0F 04 41 AF 00 7B A0 77 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 1F 42 0F 04 41 AF 00 7B C1 94 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 80 00 00 0F 04 41 AF 00 7B E0 D7 00 FB BE 51 0F 84 1F 29");
            FilterMode_Subwoofer_0dB_1.add("00 7F E0 C4 0F 04 7F 1C 00 7B C2 9D 00 FB 80 E4 0F 84 5C 9E");
            FilterMode_Subwoofer_0dB_1.add("00 7F BF C0 0F 04 C0 0C 00 7B A2 A9 00 FB 3F F4 0F 84 9D 97");
            FilterMode_Subwoofer_0dB_1.add("00 7F 9C D9 0F 05 04 B0 00 7B 80 E2 00 FA FB 50 0F 84 E2 44");
            FilterMode_Subwoofer_0dB_1.add("00 7F 77 F6 0F 05 4D 3C 00 7B 5D 2F 00 FA B2 C4 0F 85 2A DB");
            FilterMode_Subwoofer_0dB_1.add("00 7F 50 FB 0F 05 99 E7 00 7B 37 74 00 FA 66 19 0F 85 77 90");
            FilterMode_Subwoofer_0dB_1.add("00 7F 27 CA 0F 05 EA EB 00 7B 0F 97 00 FA 15 15 0F 85 C8 9F");

            String[] Subwoofer_EQ_250 = new String[FilterMode_Subwoofer_0dB_1.size()];
            Subwoofer_EQ_250 = FilterMode_Subwoofer_0dB_1.toArray(Subwoofer_EQ_250);


            // Inserted under "500" for the subwoofer. Its rows are identical to the left and right
            // satellite 500 tables below, but each table is its own list, so editing one leaves
            // the others unchanged.
            ArrayList<String> FilterMode_Subwoofer_0dB_2 = new ArrayList<String>();
            FilterMode_Subwoofer_0dB_2.add("00 81 AC 81 0F 08 A5 4A 00 76 36 13 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 81 5A 6E 0F 08 A5 4A 00 76 88 26 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 81 0C F2 0F 08 A5 4A 00 76 D5 A2 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 80 C3 CC 0F 08 A5 4A 00 77 1E C8 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 80 7E BD 0F 08 A5 4A 00 77 63 D6 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 80 3D 8C 0F 08 A5 4A 00 77 A5 08 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 80 00 00 0F 08 A5 4A 00 77 E2 94 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Subwoofer_0dB_2.add("00 7F C2 91 0F 09 1C 01 00 77 A9 0B 00 F6 E3 FF 0F 88 94 64");
            FilterMode_Subwoofer_0dB_2.add("00 7F 81 BF 0F 09 99 45 00 77 6C 54 00 F6 66 BB 0F 89 11 EC");
            FilterMode_Subwoofer_0dB_2.add("00 7F 3D 5D 0F 0A 1D 6B 00 77 2C 48 00 F5 E2 95 0F 89 96 5A");
            FilterMode_Subwoofer_0dB_2.add("00 7E F5 3D 0F 0A A8 CA 00 76 E8 BB 00 F5 57 36 0F 8A 22 07");
            FilterMode_Subwoofer_0dB_2.add("00 7E A9 31 0F 0B 3B C0 00 76 A1 81 00 F4 C4 40 0F 8A B5 4E");
            FilterMode_Subwoofer_0dB_2.add("00 7E 59 06 0F 0B D6 AC 00 76 56 6B 00 F4 29 54 0F 8B 50 8E");

            String[] Subwoofer_EQ_500 = new String[FilterMode_Subwoofer_0dB_2.size()];
            Subwoofer_EQ_500 = FilterMode_Subwoofer_0dB_2.toArray(Subwoofer_EQ_500);



            // The left satellite tables start here. Each one has a right counterpart further down
            // with identical rows, inserted under a different channel label.
            ArrayList<String> FilterMode_Sat_Left_0dB = new ArrayList<String>();
            FilterMode_Sat_Left_0dB.add("00 81 AC 81 0F 08 A5 4A 00 76 36 13 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 81 5A 6E 0F 08 A5 4A 00 76 88 26 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 81 0C F2 0F 08 A5 4A 00 76 D5 A2 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 80 C3 CC 0F 08 A5 4A 00 77 1E C8 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 80 7E BD 0F 08 A5 4A 00 77 63 D6 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 80 3D 8C 0F 08 A5 4A 00 77 A5 08 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 80 00 00 0F 08 A5 4A 00 77 E2 94 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_Left_0dB.add("00 7F C2 91 0F 09 1C 01 00 77 A9 0B 00 F6 E3 FF 0F 88 94 64");
            FilterMode_Sat_Left_0dB.add("00 7F 81 BF 0F 09 99 45 00 77 6C 54 00 F6 66 BB 0F 89 11 EC");
            FilterMode_Sat_Left_0dB.add("00 7F 3D 5D 0F 0A 1D 6B 00 77 2C 48 00 F5 E2 95 0F 89 96 5A");
            FilterMode_Sat_Left_0dB.add("00 7E F5 3D 0F 0A A8 CA 00 76 E8 BB 00 F5 57 36 0F 8A 22 07");
            FilterMode_Sat_Left_0dB.add("00 7E A9 31 0F 0B 3B C0 00 76 A1 81 00 F4 C4 40 0F 8A B5 4E");
            FilterMode_Sat_Left_0dB.add("00 7E 59 06 0F 0B D6 AC 00 76 56 6B 00 F4 29 54 0F 8B 50 8E");
            String[] Sat_left_EQ_500 = new String[FilterMode_Sat_Left_0dB.size()];
            Sat_left_EQ_500 = FilterMode_Sat_Left_0dB.toArray(Sat_left_EQ_500);



            // Left satellite table for "1000". Its row 6 is the one that receives the "0.0" label,
            // like row 6 of every table.
            ArrayList<String> FilterMode_Sat_Left_0dB_1 = new ArrayList<String>();
            FilterMode_Sat_Left_0dB_1.add("00 83 3F 84 0F 11 CD 6B 00 6D 01 3F 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 82 A0 40 0F 11 CD 6B 00 6D A0 83 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 82 09 E5 0F 11 CD 6B 00 6E 36 DE 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 81 7B F2 0F 11 CD 6B 00 6E C4 D0 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 80 F5 F1 0F 11 CD 6B 00 6F 4A D2 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 80 77 6E 0F 11 CD 6B 00 6F C9 54 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 80 00 00 0F 11 CD 6B 00 70 40 C3 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_Left_0dB_1.add("00 7F 89 00 0F 12 AA DE 00 6F D8 67 00 ED 55 22 0F 90 9E 99");
            FilterMode_Sat_Left_0dB_1.add("00 7F 0B E3 0F 13 93 B0 00 6F 6A AF 00 EC 6C 50 0F 91 89 6D");
            FilterMode_Sat_Left_0dB_1.add("00 7E 88 68 0F 14 88 5E 00 6E F7 60 00 EB 77 A2 0F 92 80 38");
            FilterMode_Sat_Left_0dB_1.add("00 7D FE 49 0F 15 89 66 00 6E 7E 40 00 EA 76 9A 0F 93 83 77");
            FilterMode_Sat_Left_0dB_1.add("00 7D 6D 43 0F 16 97 47 00 6D FF 11 00 E9 68 B9 0F 94 93 AC");
            FilterMode_Sat_Left_0dB_1.add("00 7C D5 0F 0F 17 B2 83 00 6D 79 96 00 E8 4D 7D 0F 95 B1 5A");

            String[] Sat_left_EQ_1000 = new String[FilterMode_Sat_Left_0dB_1.size()];
            Sat_left_EQ_1000 = FilterMode_Sat_Left_0dB_1.toArray(Sat_left_EQ_1000);


            // Left satellite table for "2500", laid out and labelled like the others.
            ArrayList<String> FilterMode_Sat_Left_0dB_2 = new ArrayList<String>();
            FilterMode_Sat_Left_0dB_2.add("00 87 7B 92 0F 2F EF ED 00 54 3D A4 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 86 0C AB 0F 2F EF ED 00 55 AC 8B 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 84 B2 4A 0F 2F EF ED 00 57 06 EC 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 83 6B 4A 0F 2F EF ED 00 58 4D ED 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 82 36 94 0F 2F EF ED 00 59 82 A3 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 81 13 23 0F 2F EF ED 00 5A A6 14 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 80 00 00 0F 2F EF ED 00 5B B9 37 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_Left_0dB_2.add("00 7E EF 27 0F 31 AB 6F 00 5A F5 B2 00 CE 54 91 0F A6 1B 27");
            FilterMode_Sat_Left_0dB_2.add("00 7D D3 0C 0F 33 79 3D 00 5A 2A 1C 00 CC 86 C3 0F A8 02 D7");
            FilterMode_Sat_Left_0dB_2.add("00 7C AB 7B 0F 35 59 AF 00 59 56 4F 00 CA A6 51 0F A9 FE 35");
            FilterMode_Sat_Left_0dB_2.add("00 7B 78 42 0F 37 4D 12 00 58 7A 28 00 C8 B2 EE 0F AC 0D 95");
            FilterMode_Sat_Left_0dB_2.add("00 7A 39 38 0F 39 53 AB 00 57 95 89 00 C6 AC 55 0F AE 31 3F");
            FilterMode_Sat_Left_0dB_2.add("00 78 EE 39 0F 3B 6D B3 00 56 A8 59 00 C4 92 4D 0F B0 69 6E");

            String[] Sat_left_EQ_2500 = new String[FilterMode_Sat_Left_0dB_2.size()];
            Sat_left_EQ_2500 = FilterMode_Sat_Left_0dB_2.toArray(Sat_left_EQ_2500);

            // Left satellite table for "5000".
            ArrayList<String> FilterMode_Sat_Left_0dB_3 = new ArrayList<String>();
            FilterMode_Sat_Left_0dB_3.add("00 8D 61 D6 0F 68 5F 4B 00 31 BD 8D 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 8A D1 A9 0F 68 5F 4B 00 34 4D B9 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 88 66 32 0F 68 5F 4B 00 36 B9 31 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 86 1D 61 0F 68 5F 4B 00 39 02 02 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 83 F5 47 0F 68 5F 4B 00 3B 2A 1C 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 81 EC 0F 0F 68 5F 4B 00 3D 33 54 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 80 00 00 0F 68 5F 4B 00 3F 1F 63 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_Left_0dB_3.add("00 7E 1B 37 0F 6A 9D 90 00 3E 30 52 00 95 62 70 0F C3 B4 76");
            FilterMode_Sat_Left_0dB_3.add("00 7C 29 1D 0F 6C EB 9D 00 3D 3A AF 00 93 14 63 0F C6 9C 34");
            FilterMode_Sat_Left_0dB_3.add("00 7A 29 FD 0F 6F 49 16 00 3C 3E A0 00 90 B6 EA 0F C9 97 63");
            FilterMode_Sat_Left_0dB_3.add("00 78 1E 35 0F 71 B5 8E 00 3B 3C 53 00 8E 4A 72 0F CC A5 78");
            FilterMode_Sat_Left_0dB_3.add("00 76 06 31 0F 74 30 83 00 3A 33 FD 00 8B CF 7D 0F CF C5 D1");
            FilterMode_Sat_Left_0dB_3.add("00 73 E2 6D 0F 76 B9 65 00 39 25 DC 00 89 46 9B 0F D2 F7 B7");

            String[] Sat_left_EQ_5000 = new String[FilterMode_Sat_Left_0dB_3.size()];
            Sat_left_EQ_5000 = FilterMode_Sat_Left_0dB_3.toArray(Sat_left_EQ_5000);


            // Left satellite table for "10000". Its rows are stored exactly as written; no token
            // is checked or converted before insertion.
            ArrayList<String> FilterMode_Sat_Left_0dB_4 = new ArrayList<String>();
            FilterMode_Sat_Left_0dB_4.add("00 96 ED 2C 0F DA 82 7A 0F F9 EC D1 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 92 89 02 0F DA 82 7A 0F FE 50 FB 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 8E 63 BB 0F DA 82 7A 00 02 76 41 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 8A 79 D2 0F DA 82 7A 00 06 60 2A 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 86 C7 F5 0F DA 82 7A 00 0A 12 08 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 83 4B 00 0F DA 82 7A 00 0D 8E FC 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 80 00 00 0F DA 82 7A 00 10 D9 FD 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_Left_0dB_4.add("00 7C CA 23 0F DB 73 32 00 10 6D CA 00 24 8C CE 0F F2 C8 13");
            FilterMode_Sat_Left_0dB_4.add("00 79 8F 61 0F DC 65 59 00 10 00 F1 00 23 9A A7 0F F6 6F AD");
            FilterMode_Sat_Left_0dB_4.add("00 76 51 0F 0F DD 58 8B 00 0F 93 A1 00 22 A7 75 0F FA 1B 4F");
            FilterMode_Sat_Left_0dB_4.add("00 73 10 89 0F DE 4C 62 00 0F 26 06 00 21 B3 9E 0F FD C9 70");
            FilterMode_Sat_Left_0dB_4.add("00 6F CF 2F 0F DF 40 77 00 0E B8 50 00 20 BF 89 00 01 78 80");
            FilterMode_Sat_Left_0dB_4.add("00 6C 8E 61 0F E0 34 63 00 0E 4A AC 00 1F CB 9D 00 05 26 F1");

            String[] Sat_left_EQ_10000 = new String[FilterMode_Sat_Left_0dB_4.size()];
            Sat_left_EQ_10000 = FilterMode_Sat_Left_0dB_4.toArray(Sat_left_EQ_10000);


            // Left satellite table for "16000", the last band of each satellite channel.
            ArrayList<String> FilterMode_Sat_Left_0dB_5 = new ArrayList<String>();
            FilterMode_Sat_Left_0dB_5.add("00 A1 7A 16 00 2E D9 EB 0F BC 39 C1 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 9B 10 99 00 2E D9 EB 0F C2 A3 3E 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 95 02 EF 00 2E D9 EB 0F C8 B0 E8 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 8F 4B F5 00 2E D9 EB 0F CE 67 E2 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 89 E6 D2 00 2E D9 EB 0F D3 CD 06 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 84 CE F1 00 2E D9 EB 0F D8 E4 E7 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 80 00 00 00 2E D9 EB 0F DD B3 D8 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_Left_0dB_5.add("00 7B 5D 9F 00 2D 27 AD 0F DE F1 BB 0F D2 D8 53 00 25 B0 A5");
            FilterMode_Sat_Left_0dB_5.add("00 76 CF 2F 00 2B 7C BA 0F E0 2A 47 0F D4 83 46 00 29 06 8A");
            FilterMode_Sat_Left_0dB_5.add("00 72 56 10 00 29 D9 96 0F E1 5D 1D 0F D6 26 6A 00 2C 4C D3");
            FilterMode_Sat_Left_0dB_5.add("00 6D F3 86 00 28 3E B5 0F E2 89 E5 0F D7 C1 4B 00 2F 82 95");
            FilterMode_Sat_Left_0dB_5.add("00 69 A8 B5 00 26 AC 83 0F E3 B0 52 0F D9 53 7D 00 32 A6 F8");
            FilterMode_Sat_Left_0dB_5.add("00 65 76 A3 00 25 23 60 0F E4 D0 1E 0F DA DC A0 00 35 B9 3E");

            String[] Sat_left_EQ_16000 = new String[FilterMode_Sat_Left_0dB_5.size()];
            Sat_left_EQ_16000 = FilterMode_Sat_Left_0dB_5.toArray(Sat_left_EQ_16000);




            // The right satellite tables repeat the left ones row for row. They are stored under
            // the "satelite_right" channel label instead of "satelite_left".
            ArrayList<String> FilterMode_Sat_R_0dB = new ArrayList<String>();
            FilterMode_Sat_R_0dB.add("00 81 AC 81 0F 08 A5 4A 00 76 36 13 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 81 5A 6E 0F 08 A5 4A 00 76 88 26 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 81 0C F2 0F 08 A5 4A 00 76 D5 A2 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 80 C3 CC 0F 08 A5 4A 00 77 1E C8 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 80 7E BD 0F 08 A5 4A 00 77 63 D6 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 80 3D 8C 0F 08 A5 4A 00 77 A5 08 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 80 00 00 0F 08 A5 4A 00 77 E2 94 00 F7 5A B6 0F 88 1D 6C");
            FilterMode_Sat_R_0dB.add("00 7F C2 91 0F 09 1C 01 00 77 A9 0B 00 F6 E3 FF 0F 88 94 64");
            FilterMode_Sat_R_0dB.add("00 7F 81 BF 0F 09 99 45 00 77 6C 54 00 F6 66 BB 0F 89 11 EC");
            FilterMode_Sat_R_0dB.add("00 7F 3D 5D 0F 0A 1D 6B 00 77 2C 48 00 F5 E2 95 0F 89 96 5A");
            FilterMode_Sat_R_0dB.add("00 7E F5 3D 0F 0A A8 CA 00 76 E8 BB 00 F5 57 36 0F 8A 22 07");
            FilterMode_Sat_R_0dB.add("00 7E A9 31 0F 0B 3B C0 00 76 A1 81 00 F4 C4 40 0F 8A B5 4E");
            FilterMode_Sat_R_0dB.add("00 7E 59 06 0F 0B D6 AC 00 76 56 6B 00 F4 29 54 0F 8B 50 8E");

            String[] Sat_right_EQ_500 = new String[FilterMode_Sat_R_0dB.size()];
            Sat_right_EQ_500 = FilterMode_Sat_R_0dB.toArray(Sat_right_EQ_500);



            // Right satellite table for "1000", identical in content to the left one.
            ArrayList<String> FilterMode_Sat_R_0dB_1 = new ArrayList<String>();
            FilterMode_Sat_R_0dB_1.add("00 83 3F 84 0F 11 CD 6B 00 6D 01 3F 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 82 A0 40 0F 11 CD 6B 00 6D A0 83 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 82 09 E5 0F 11 CD 6B 00 6E 36 DE 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 81 7B F2 0F 11 CD 6B 00 6E C4 D0 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 80 F5 F1 0F 11 CD 6B 00 6F 4A D2 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 80 77 6E 0F 11 CD 6B 00 6F C9 54 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 80 00 00 0F 11 CD 6B 00 70 40 C3 00 EE 32 95 0F 8F BF 3D");
            FilterMode_Sat_R_0dB_1.add("00 7F 89 00 0F 12 AA DE 00 6F D8 67 00 ED 55 22 0F 90 9E 99");
            FilterMode_Sat_R_0dB_1.add("00 7F 0B E3 0F 13 93 B0 00 6F 6A AF 00 EC 6C 50 0F 91 89 6D");
            FilterMode_Sat_R_0dB_1.add("00 7E 88 68 0F 14 88 5E 00 6E F7 60 00 EB 77 A2 0F 92 80 38");
            FilterMode_Sat_R_0dB_1.add("00 7D FE 49 0F 15 89 66 00 6E 7E 40 00 EA 76 9A 0F 93 83 77");
            FilterMode_Sat_R_0dB_1.add("00 7D 6D 43 0F 16 97 47 00 6D FF 11 00 E9 68 B9 0F 94 93 AC");
            FilterMode_Sat_R_0dB_1.add("00 7C D5 0F 0F 17 B2 83 00 6D 79 96 00 E8 4D 7D 0F 95 B1 5A");

            String[] Sat_right_EQ_1000 = new String[FilterMode_Sat_R_0dB_1.size()];
            Sat_right_EQ_1000 = FilterMode_Sat_R_0dB_1.toArray(Sat_right_EQ_1000);


            ArrayList<String> FilterMode_Sat_R_0dB_2 = new ArrayList<String>();
            FilterMode_Sat_R_0dB_2.add("00 87 7B 92 0F 2F EF ED 00 54 3D A4 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 86 0C AB 0F 2F EF ED 00 55 AC 8B 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 84 B2 4A 0F 2F EF ED 00 57 06 EC 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 83 6B 4A 0F 2F EF ED 00 58 4D ED 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 82 36 94 0F 2F EF ED 00 59 82 A3 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 81 13 23 0F 2F EF ED 00 5A A6 14 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 80 00 00 0F 2F EF ED 00 5B B9 37 00 D0 10 13 0F A4 46 C9");
            FilterMode_Sat_R_0dB_2.add("00 7E EF 27 0F 31 AB 6F 00 5A F5 B2 00 CE 54 91 0F A6 1B 27");
            FilterMode_Sat_R_0dB_2.add("00 7D D3 0C 0F 33 79 3D 00 5A 2A 1C 00 CC 86 C3 0F A8 02 D7");
            FilterMode_Sat_R_0dB_2.add("00 7C AB 7B 0F 35 59 AF 00 59 56 4F 00 CA A6 51 0F A9 FE 35");
            FilterMode_Sat_R_0dB_2.add("00 7B 78 42 0F 37 4D 12 00 58 7A 28 00 C8 B2 EE 0F AC 0D 95");
            FilterMode_Sat_R_0dB_2.add("00 7A 39 38 0F 39 53 AB 00 57 95 89 00 C6 AC 55 0F AE 31 3F");
            FilterMode_Sat_R_0dB_2.add("00 78 EE 39 0F 3B 6D B3 00 56 A8 59 00 C4 92 4D 0F B0 69 6E");

            String[] Sat_right_EQ_2500 = new String[FilterMode_Sat_R_0dB_2.size()];
            Sat_right_EQ_2500 = FilterMode_Sat_R_0dB_2.toArray(Sat_right_EQ_2500);

            // Right satellite table for "5000", identical in content to the left one.
            ArrayList<String> FilterMode_Sat_R_0dB_3 = new ArrayList<String>();
            FilterMode_Sat_R_0dB_3.add("00 8D 61 D6 0F 68 5F 4B 00 31 BD 8D 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 8A D1 A9 0F 68 5F 4B 00 34 4D B9 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 88 66 32 0F 68 5F 4B 00 36 B9 31 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 86 1D 61 0F 68 5F 4B 00 39 02 02 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 83 F5 47 0F 68 5F 4B 00 3B 2A 1C 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 81 EC 0F 0F 68 5F 4B 00 3D 33 54 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 80 00 00 0F 68 5F 4B 00 3F 1F 63 00 97 A0 B5 0F C0 E0 9D");
            FilterMode_Sat_R_0dB_3.add("00 7E 1B 37 0F 6A 9D 90 00 3E 30 52 00 95 62 70 0F C3 B4 76");
            FilterMode_Sat_R_0dB_3.add("00 7C 29 1D 0F 6C EB 9D 00 3D 3A AF 00 93 14 63 0F C6 9C 34");
            FilterMode_Sat_R_0dB_3.add("00 7A 29 FD 0F 6F 49 16 00 3C 3E A0 00 90 B6 EA 0F C9 97 63");
            FilterMode_Sat_R_0dB_3.add("00 78 1E 35 0F 71 B5 8E 00 3B 3C 53 00 8E 4A 72 0F CC A5 78");
            FilterMode_Sat_R_0dB_3.add("00 76 06 31 0F 74 30 83 00 3A 33 FD 00 8B CF 7D 0F CF C5 D1");
            FilterMode_Sat_R_0dB_3.add("00 73 E2 6D 0F 76 B9 65 00 39 25 DC 00 89 46 9B 0F D2 F7 B7");


            String[] Sat_right_EQ_5000 = new String[FilterMode_Sat_R_0dB_3.size()];
            Sat_right_EQ_5000 = FilterMode_Sat_R_0dB_3.toArray(Sat_right_EQ_5000);


            ArrayList<String> FilterMode_Sat_R_0dB_4 = new ArrayList<String>();
            FilterMode_Sat_R_0dB_4.add("00 96 ED 2C 0F DA 82 7A 0F F9 EC D1 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 92 89 02 0F DA 82 7A 0F FE 50 FB 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 8E 63 BB 0F DA 82 7A 00 02 76 41 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 8A 79 D2 0F DA 82 7A 00 06 60 2A 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 86 C7 F5 0F DA 82 7A 00 0A 12 08 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 83 4B 00 0F DA 82 7A 00 0D 8E FC 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 80 00 00 0F DA 82 7A 00 10 D9 FD 00 25 7D 86 0F EF 26 03");
            FilterMode_Sat_R_0dB_4.add("00 7C CA 23 0F DB 73 32 00 10 6D CA 00 24 8C CE 0F F2 C8 13");
            FilterMode_Sat_R_0dB_4.add("00 79 8F 61 0F DC 65 59 00 10 00 F1 00 23 9A A7 0F F6 6F AD");
            FilterMode_Sat_R_0dB_4.add("00 76 51 0F 0F DD 58 8B 00 0F 93 A1 00 22 A7 75 0F FA 1B 4F");
            FilterMode_Sat_R_0dB_4.add("00 73 10 89 0F DE 4C 62 00 0F 26 06 00 21 B3 9E 0F FD C9 70");
            FilterMode_Sat_R_0dB_4.add("00 6F CF 2F 0F DF 40 77 00 0E B8 50 00 20 BF 89 00 01 78 80");
            FilterMode_Sat_R_0dB_4.add("00 6C 8E 61 0F E0 34 63 00 0E 4A AC 00 1F CB 9D 00 05 26 F1");

            String[] Sat_right_EQ_10000 = new String[FilterMode_Sat_R_0dB_4.size()];
            Sat_right_EQ_10000 = FilterMode_Sat_R_0dB_4.toArray(Sat_right_EQ_10000);


            // Right satellite table for "16000", the last table built before the database is
            // opened.
            ArrayList<String> FilterMode_Sat_R_0dB_5 = new ArrayList<String>();
            FilterMode_Sat_R_0dB_5.add("00 A1 7A 16 00 2E D9 EB 0F BC 39 C1 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 9B 10 99 00 2E D9 EB 0F C2 A3 3E 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 95 02 EF 00 2E D9 EB 0F C8 B0 E8 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 8F 4B F5 00 2E D9 EB 0F CE 67 E2 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 89 E6 D2 00 2E D9 EB 0F D3 CD 06 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 84 CE F1 00 2E D9 EB 0F D8 E4 E7 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 80 00 00 00 2E D9 EB 0F DD B3 D8 0F D1 26 15 00 22 4C 28");
            FilterMode_Sat_R_0dB_5.add("00 7B 5D 9F 00 2D 27 AD 0F DE F1 BB 0F D2 D8 53 00 25 B0 A5");
            FilterMode_Sat_R_0dB_5.add("00 76 CF 2F 00 2B 7C BA 0F E0 2A 47 0F D4 83 46 00 29 06 8A");
            FilterMode_Sat_R_0dB_5.add("00 72 56 10 00 29 D9 96 0F E1 5D 1D 0F D6 26 6A 00 2C 4C D3");
            FilterMode_Sat_R_0dB_5.add("00 6D F3 86 00 28 3E B5 0F E2 89 E5 0F D7 C1 4B 00 2F 82 95");
            FilterMode_Sat_R_0dB_5.add("00 69 A8 B5 00 26 AC 83 0F E3 B0 52 0F D9 53 7D 00 32 A6 F8");
            FilterMode_Sat_R_0dB_5.add("00 65 76 A3 00 25 23 60 0F E4 D0 1E 0F DA DC A0 00 35 B9 3E");

            String[] Sat_right_EQ_16000 = new String[FilterMode_Sat_R_0dB_5.size()];
            Sat_right_EQ_16000 = FilterMode_Sat_R_0dB_5.toArray(Sat_right_EQ_16000);


            // Get Database
            EQDatabaseManager db = new EQDatabaseManager(context);
            // One EQDatabaseManager is opened and used for all 195 inserts. It must be open before
            // the first insertBand call.
            db.open();

            // Gain label for the current row. It is set to 3 before each table and lowered by 0.5
            // after each insert. String.valueOf on a double always includes a decimal point, so
            // the labels run "3.0", "2.5", ... "0.0", "-0.5", ... "-3.0". Steps of 0.5 are exact
            // in binary, so no value such as "0.49999" appears.
            double index = 3;

            // subwoofer 125
            for (int i = 0; i <= 12; i++) {
                // The arguments are the band label, the gain label, the channel label, the hex
                // row, EQ_TYPE and four empty strings. Row i gets the label 3 - 0.5 * i, so i = 4
                // gives "1.0".
                db.insertBand("125", String.valueOf(index), "subwoofer", Subwoofer_EQ_125[i], EQ_TYPE, "", "", "", "");
                // The decrement comes after the insert, so the first row receives 3.0 rather than
                // 2.5.
                index = index - 0.5;
            }

            // Each table restarts at 3.0. Without this reset, the next table would continue from
            // -3.5, which is 3 minus 13 steps of 0.5.
            index = 3;
            // subwoofer 250
            for (int i = 0; i <= 12; i++) {
                db.insertBand("250", String.valueOf(index), "subwoofer", Subwoofer_EQ_250[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // subwoofer 500
            for (int i = 0; i <= 12; i++) {
                db.insertBand("500", String.valueOf(index), "subwoofer", Subwoofer_EQ_500[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 500
            for (int i = 0; i <= 12; i++) {
                // Left satellite rows are stored with the channel label "satelite_left" exactly as
                // written here, spelling included.
                db.insertBand("500", String.valueOf(index), "satelite_left", Sat_left_EQ_500[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 1k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("1000", String.valueOf(index), "satelite_left", Sat_left_EQ_1000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 2.5k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("2500", String.valueOf(index), "satelite_left", Sat_left_EQ_2500[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 5k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("5000", String.valueOf(index), "satelite_left", Sat_left_EQ_5000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 10k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("10000", String.valueOf(index), "satelite_left", Sat_left_EQ_10000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // left satelite 16k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("16000", String.valueOf(index), "satelite_left", Sat_left_EQ_16000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }


            index = 3;
            // Right satelite 500
            for (int i = 0; i <= 12; i++) {
                // Right satellite rows follow the same labels and gain steps as the left ones,
                // with the channel label "satelite_right".
                db.insertBand("500", String.valueOf(index), "satelite_right", Sat_right_EQ_500[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // Right satelite 1k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("1000", String.valueOf(index), "satelite_right", Sat_right_EQ_1000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // Right satelite 2.5k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("2500", String.valueOf(index), "satelite_right", Sat_right_EQ_2500[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // Right satelite 5k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("5000", String.valueOf(index), "satelite_right", Sat_right_EQ_5000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // Right satelite 10k
            for (int i = 0; i <= 12; i++) {
                db.insertBand("10000", String.valueOf(index), "satelite_right", Sat_right_EQ_10000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }

            index = 3;
            // Right satelite 16k
            for (int i = 0; i <= 12; i++) {
                // Last of the 15 insert loops. Together they add 15 × 13 = 195 rows before the
                // database is closed.
                db.insertBand("16000", String.valueOf(index), "satelite_right", Sat_right_EQ_16000[i], EQ_TYPE, "", "", "", "");
                index = index - 0.5;
            }


            // Reached only when every insert returned without throwing. This line must come before
            // databaseCreated is set to true.
            db.close();
            databaseCreated = true;


        } catch (Exception ex) {
            // A failure while building arrays, opening the database or inserting lands here. Rows
            // inserted before the failure are not removed by this method.
            ex.printStackTrace();
            databaseCreated = false;
        }

        if (databaseCreated) {
            // Uses the app's default shared preferences, so any reader of the flag must use the
            // same default file.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("PEQData_v1.1", true);
            // commit writes synchronously and returns before the method logs success. Its boolean
            // result is not checked.
            editor.commit();
            Log.debug("SbxAppLogic.EQDatabaseHelper", "Database succesful added !!");
        } else {
            Log.debug("SbxAppLogic.EQDatabaseHelper", "Not succesful !!");
        }


    }


    /**
     * Writes the voicing presets. Energetic, Warm and SuperWide each get 20 satellite rows stored
     * as "sat" and 20 subwoofer rows stored as "sub". A reset preset adds 6 satellite and 8
     * subwoofer rows, for 134 rows in all. Each row is one string whose first token is a tag such
     * as "X2A", followed by 20 hex tokens. Unlike populateEqDatabase, this method only logs on
     * success and writes no preference flag.
     */
    public static void populateVoicingDatabase(Context context) {
        boolean databaseCreated = false;

        try {
            // energetic
            ArrayList<String> energeticSatelite = new ArrayList<String>();
            // Rows are inserted in list order, which is not sorted by tag: X29, X30, X2A to X2F,
            // X58, X59, then X31 to X36, X5C, X5D, then X5A, X5B. In each satellite preset, rows
            // X31 to X36 repeat rows X2A to X2F one for one.
            energeticSatelite.add("X29 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X30 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X2A 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            energeticSatelite.add("X2B 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            energeticSatelite.add("X2C 00 9D C5 A8 0E FB 33 1E 00 6F 36 4A 00 CE 51 C8 0F A9 7F 27");
            energeticSatelite.add("X2D 00 A5 05 8A 0F 58 13 1F 00 3B 91 37 00 6E 9B 8B 0F D8 BA 94");
            energeticSatelite.add("X2E 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X2F 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X58 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X59 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            energeticSatelite.add("X31 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            energeticSatelite.add("X32 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            energeticSatelite.add("X33 00 9D C5 A8 0E FB 33 1E 00 6F 36 4A 00 CE 51 C8 0F A9 7F 27");
            energeticSatelite.add("X34 00 A5 05 8A 0F 58 13 1F 00 3B 91 37 00 6E 9B 8B 0F D8 BA 94");
            energeticSatelite.add("X35 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X36 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X5C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X5D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            energeticSatelite.add("X5A 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSatelite.add("X5B 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");


            String[] energeticSat_VOICING = new String[energeticSatelite.size()];
            // The insert loop below iterates over the array length, so rows can be added to or
            // removed from this list without changing the loop.
            energeticSat_VOICING = energeticSatelite.toArray(energeticSat_VOICING);


            // warmth
            ArrayList<String> warmSatelite = new ArrayList<String>();
            // Warm shares X29, X30, X2A, X2B and the unchanged rows with Energetic. It differs in
            // X2C and X33, and its X2D and X34 hold the same unchanged row as the other untouched
            // tags.
            warmSatelite.add("X29 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X30 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X2A 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            warmSatelite.add("X2B 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            warmSatelite.add("X2C 00 5C CE 93 0F 62 4A CC 00 44 94 6B 00 DF 86 EE 0F 9C CB 47");
            warmSatelite.add("X2D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X2E 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X2F 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X58 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X59 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            warmSatelite.add("X31 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            warmSatelite.add("X32 00 79 A5 57 0F 0C B5 51 00 79 A5 57 00 F2 F9 E8 0F 8C 64 8A");
            warmSatelite.add("X33 00 5C CE 93 0F 62 4A CC 00 44 94 6B 00 DF 86 EE 0F 9C CB 47");
            warmSatelite.add("X34 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X35 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X36 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X5C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X5D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            warmSatelite.add("X5A 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSatelite.add("X5B 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");


            String[] warmSat_VOICING = new String[warmSatelite.size()];
            warmSat_VOICING = warmSatelite.toArray(warmSat_VOICING);


            // superWide
            ArrayList<String> superWideSatelite = new ArrayList<String>();
            // SuperWide rows separate tokens with two spaces and are stored that way. A string
            // comparison against a single-spaced row with the same bytes sees them as different.
            // Halving the pairs, as findChangedEntries does for the lines it returns, turns "X29
            // 00  80" into "X29 00 80".
            superWideSatelite.add("X29 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X30 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X2A 00  79  A5  57  0F  0C  B5  51  00  79  A5  57  00  F2  F9  E8  0F  8C  64  8A");
            superWideSatelite.add("X2B 00  79  A5  57  0F  0C  B5  51  00  79  A5  57  00  F2  F9  E8  0F  8C  64  8A");
            // The SuperWide satellite rows differ from the other presets only at X2C and its copy
            // X33. Every other tag matches Warm apart from the spacing.
            superWideSatelite.add("X2C 00  C8  2E  2F  0F  0C  80  4C  00  59  61  42  00  7E  D9  90  0F  D3  16  B2");
            superWideSatelite.add("X2D 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X2E 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X2F 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X58 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X59 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");

            superWideSatelite.add("X31 00  79  A5  57  0F  0C  B5  51  00  79  A5  57  00  F2  F9  E8  0F  8C  64  8A");
            superWideSatelite.add("X32 00  79  A5  57  0F  0C  B5  51  00  79  A5  57  00  F2  F9  E8  0F  8C  64  8A");
            superWideSatelite.add("X33 00  C8  2E  2F  0F  0C  80  4C  00  59  61  42  00  7E  D9  90  0F  D3  16  B2");
            superWideSatelite.add("X34 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X35 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X36 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X5C 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X5D 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");

            superWideSatelite.add("X5A 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSatelite.add("X5B 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");


            String[] superWideSat_VOICING = new String[superWideSatelite.size()];
            superWideSat_VOICING = superWideSatelite.toArray(superWideSat_VOICING);


            // reset
            ArrayList<String> resetSatelite = new ArrayList<String>();
            // The reset satellite preset covers only X2A to X2C and their copies X31 to X33. Each
            // is set to the same "00 80 00 ..." row that fills the unchanged tags of the other
            // presets.
            resetSatelite.add("X2A 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSatelite.add("X2B 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSatelite.add("X2C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            resetSatelite.add("X31 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSatelite.add("X32 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSatelite.add("X33 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");


            String[] resetSat_VOICING = new String[resetSatelite.size()];
            resetSat_VOICING = resetSatelite.toArray(resetSat_VOICING);


            // subwoofer
            // energetic
            ArrayList<String> energeticSubwoofer = new ArrayList<String>();
            // The Energetic and Warm subwoofer lists hold identical rows, and SuperWide holds the
            // same bytes with double spacing. The three subwoofer presets therefore differ only in
            // the type label they are stored with. Unlike the satellite lists, X31 to X36 here do
            // not repeat X2A to X2F.
            energeticSubwoofer.add("X29 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X30 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X2A 00 7F 96 00 0F 00 D4 00 00 7F 96 00 00 FF 2B A8 0F 80 D3 A8");
            energeticSubwoofer.add("X2B 00 7F 4A 7F 0F 01 6B 02 00 7F 4A 7F 00 FE 93 FD 0F 81 6A 01");
            energeticSubwoofer.add("X2C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            // X2D, X2E and X2F carry one shared row in every subwoofer preset, so a change meant
            // for all three tags has to be made on each line.
            energeticSubwoofer.add("X2D 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            energeticSubwoofer.add("X2E 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            energeticSubwoofer.add("X2F 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            energeticSubwoofer.add("X58 00 80 40 C3 0F 00 59 16 00 7F 69 8F 00 FF A6 EA 0F 80 55 AD");
            energeticSubwoofer.add("X59 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            energeticSubwoofer.add("X31 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X32 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X33 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X34 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X35 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X36 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            energeticSubwoofer.add("X5C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            energeticSubwoofer.add("X5D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            // X5A and X5B are the last rows of each subwoofer preset and the only X5x tags here
            // that differ from the unchanged row.
            energeticSubwoofer.add("X5A 00 80 73 BE 0F 00 6E 78 00 7F 21 32 00 FF 91 88 0F 80 6B 0F");
            energeticSubwoofer.add("X5B 00 00 03 1D 00 00 06 3A 00 00 03 1D 00 FC 72 05 0F 83 81 85");

            String[] energeticSub_VOICING = new String[energeticSubwoofer.size()];
            energeticSub_VOICING = energeticSubwoofer.toArray(energeticSub_VOICING);


            // warm
            ArrayList<String> warmSubwoofer = new ArrayList<String>();
            warmSubwoofer.add("X29 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X30 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X2A 00 7F 96 00 0F 00 D4 00 00 7F 96 00 00 FF 2B A8 0F 80 D3 A8");
            warmSubwoofer.add("X2B 00 7F 4A 7F 0F 01 6B 02 00 7F 4A 7F 00 FE 93 FD 0F 81 6A 01");
            warmSubwoofer.add("X2C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X2D 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            warmSubwoofer.add("X2E 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            warmSubwoofer.add("X2F 00 00 21 87 00 00 43 0E 00 00 21 87 00 F4 28 98 0F 8B 51 4B");
            warmSubwoofer.add("X58 00 80 40 C3 0F 00 59 16 00 7F 69 8F 00 FF A6 EA 0F 80 55 AD");
            warmSubwoofer.add("X59 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            warmSubwoofer.add("X31 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X32 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X33 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X34 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X35 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X36 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            warmSubwoofer.add("X5C 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            warmSubwoofer.add("X5D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            warmSubwoofer.add("X5A 00 80 73 BE 0F 00 6E 78 00 7F 21 32 00 FF 91 88 0F 80 6B 0F");
            warmSubwoofer.add("X5B 00 00 03 1D 00 00 06 3A 00 00 03 1D 00 FC 72 05 0F 83 81 85");

            String[] warmSub_VOICING = new String[warmSubwoofer.size()];
            warmSub_VOICING = warmSubwoofer.toArray(warmSub_VOICING);


            // superWide
            ArrayList<String> superWideSubwoofer = new ArrayList<String>();
            superWideSubwoofer.add("X29 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X30 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X2A 00  7F  96  00  0F  00  D4  00  00  7F  96  00  00  FF  2B  A8  0F  80  D3  A8");
            superWideSubwoofer.add("X2B 00  7F  4A  7F  0F  01  6B  02  00  7F  4A  7F  00  FE  93  FD  0F  81  6A  01");
            superWideSubwoofer.add("X2C 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X2D 00  00  21  87  00  00  43  0E  00  00  21  87  00  F4  28  98  0F  8B  51  4B");
            superWideSubwoofer.add("X2E 00  00  21  87  00  00  43  0E  00  00  21  87  00  F4  28  98  0F  8B  51  4B");
            superWideSubwoofer.add("X2F 00  00  21  87  00  00  43  0E  00  00  21  87  00  F4  28  98  0F  8B  51  4B");
            superWideSubwoofer.add("X58 00  80  40  C3  0F  00  59  16  00  7F  69  8F  00  FF  A6  EA  0F  80  55  AD");
            superWideSubwoofer.add("X59 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");

            superWideSubwoofer.add("X31 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X32 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X33 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X34 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X35 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X36 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");

            superWideSubwoofer.add("X5C 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");
            superWideSubwoofer.add("X5D 00  80  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00  00");

            superWideSubwoofer.add("X5A 00  80  73  BE  0F  00  6E  78  00  7F  21  32  00  FF  91  88  0F  80  6B  0F");
            superWideSubwoofer.add("X5B 00  00  03  1D  00  00  06  3A  00  00  03  1D  00  FC  72  05  0F  83  81  85");

            String[] superWideSub_VOICING = new String[superWideSubwoofer.size()];
            superWideSub_VOICING = superWideSubwoofer.toArray(superWideSub_VOICING);


            // reset
            ArrayList<String> resetSubwoofer = new ArrayList<String>();
            // The reset subwoofer preset covers X2A, X2B, X2D to X2F, X58, X5A and X5B. X29, X30,
            // X2C, X31 to X36, X59, X5C and X5D get no reset row.
            resetSubwoofer.add("X2A 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSubwoofer.add("X2B 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            resetSubwoofer.add("X2D 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            resetSubwoofer.add("X2E 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSubwoofer.add("X2F 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");

            resetSubwoofer.add("X58 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSubwoofer.add("X5A 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");
            resetSubwoofer.add("X5B 00 80 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00");


            String[] resetSub_VOICING = new String[resetSubwoofer.size()];
            // Last array built before the database is opened. Every list is turned into an array
            // before the first insert.
            resetSub_VOICING = resetSubwoofer.toArray(resetSub_VOICING);




            // Get Database
            EQDatabaseManager db = new EQDatabaseManager(context);
            // Opened once and used for all 134 voicing inserts that follow.
            db.open();


            // Insert Energetic Sat Voicing
            for (int i = 0; i < energeticSat_VOICING.length; i++) {
                // The band and gain arguments are left empty, because these rows carry no band or
                // gain label. The channel is "sat" or "sub" here, not the "satelite_left" or
                // "subwoofer" labels that populateEqDatabase uses. The fifth argument holds the
                // preset name.
                db.insertBand("", "", "sat", energeticSat_VOICING[i], "Energetic", "", "", "", "");
            }

            // Insert Energetic Sub Voicing
            for (int i = 0; i < energeticSub_VOICING.length; i++) {
                // Presets are written in pairs, satellite before subwoofer: Energetic, then Warm,
                // then SuperWide, then reset.
                db.insertBand("", "", "sub", energeticSub_VOICING[i], "Energetic", "", "", "", "");
            }


            // Insert Warm Sat Voicing
            for (int i = 0; i < warmSat_VOICING.length; i++) {
                // Preset names are stored with the exact capitalization shown: "Energetic",
                // "Warm", "SuperWide" and lowercase "reset".
                db.insertBand("", "", "sat", warmSat_VOICING[i], "Warm", "", "", "", "");
            }

            // Insert Warm Sub Voicing
            for (int i = 0; i < warmSub_VOICING.length; i++) {
                db.insertBand("", "", "sub", warmSub_VOICING[i], "Warm", "", "", "", "");
            }


            // Insert SuperWide Sat Voicing
            for (int i = 0; i < superWideSat_VOICING.length; i++) {
                db.insertBand("", "", "sat", superWideSat_VOICING[i], "SuperWide", "", "", "", "");

            }


            // Insert SuperWide Sub Voicing
            for (int i = 0; i < superWideSub_VOICING.length; i++) {
                // The SuperWide subwoofer rows are inserted with their double spacing unchanged.
                db.insertBand("", "", "sub", superWideSub_VOICING[i], "SuperWide", "", "", "", "");
            }

            // Insert reset Sat Voicing
            for (int i = 0; i < resetSat_VOICING.length; i++) {
                db.insertBand("", "", "sat", resetSat_VOICING[i], "reset", "", "", "", "");

            }


            // Insert reset Sub Voicing
            for (int i = 0; i < resetSub_VOICING.length; i++) {
                // The reset rows go in last, 6 for "sat" and 8 for "sub".
                db.insertBand("", "", "sub", resetSub_VOICING[i], "reset", "", "", "", "");
            }


            // Reaching this line means all 134 inserts returned without throwing.
            databaseCreated = true;


        } catch (Exception ex) {
            // Rows inserted before a failure stay in the database. The method only records the
            // failure in the log.
            ex.printStackTrace();
            databaseCreated = false;
        }

        // Success and failure differ only in the log message. The method returns nothing for a
        // caller to check.
        if (databaseCreated) {
            Log.debug("SbxAppLogic.EQDatabaseHelper", "Database succesful added For voicing!!");
        } else {
            Log.debug("SbxAppLogic.EQDatabaseHelper", "Not succesful !!");
        }


    }


}
