/*
 * Builds a set of static prefix-code lookup tables once, then decodes one symbol from a bit reader
 * by indexing those tables. Each table is a PicBuffer holding a value array (byte `samples` or
 * short `coeffs`) and a parallel `flags` array. A non-negative flag is the number of bits the
 * symbol uses. A negative flag means "read this many more bits" and its value is the start index
 * of a sub-table later in the same arrays. The table fields stay null until `initialize` has run,
 * so it must be called before any of them is handed to `decodeVlc`.
 */
package decoder.h264;

public final class CavlcTables {

    /**
     * Single 256-slot byte table indexed by 8 peeked bits; it has no negative flags, so
     * `decodeVlc` resolves it in one lookup.
     */
    static PicBuffer chromaDcCoeffToken;
    /**
     * Four tables. Slots 0 to 2 hold short values because their sub-table start indexes (up to
     * 518) do not fit in a byte. Slot 3 holds byte values and has no sub-tables.
     */
    static PicBuffer[] coeffTokenTables;
    /**
     * Fifteen flat 512-slot byte tables, each indexed by 9 peeked bits.
     */
    static PicBuffer[] totalZerosTables;
    /**
     * Three flat 8-slot byte tables indexed by 3 peeked bits.
     */
    static PicBuffer[] chromaDcTotalZerosTables;
    /**
     * Six flat 8-slot byte tables indexed by 3 peeked bits, built the same way as the chroma DC
     * total-zeros tables.
     */
    static PicBuffer[] runBeforeTables;
    /**
     * 64-slot primary region indexed by 6 bits, plus one 32-slot sub-table reached from slot 0.
     */
    static PicBuffer coeffLevelTable;

    /**
     * Set to true before any table is built. If a build step threw, later calls would return at
     * once and leave that field as it was.
     */
    private static boolean initialized = false;

    /**
     * The six builders each write only their own field and read no other, so their order does not
     * matter. Repeated calls are no-ops because of the flag check.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;

        buildChromaDcCoeffToken();
        buildCoeffTokenTables();
        buildChromaDcTotalZeros();
        buildTotalZerosTables();
        buildRunBeforeTables();
        buildCoeffLevelTable();
    }

    /**
     * Layout rule shared by every flat table here: an entry whose code is L bits long fills
     * 2^(size-L) consecutive slots. Whatever bits follow the code inside the peeked window then
     * map to the same value and length.
     */
    private static void buildChromaDcCoeffToken() {
        // The constructor argument matches the index width: 8 bits for 256 slots. `decodeVlc`
        // peeks `table.size` bits, so the primary region must have exactly 2^size slots.
        chromaDcCoeffToken = new PicBuffer(8);
        // Each table in this file sets `readPos` to the length of its arrays.
        chromaDcCoeffToken.readPos = 256;
        chromaDcCoeffToken.samples = new byte[256];
        chromaDcCoeffToken.flags = new byte[256];

        byte[] c = chromaDcCoeffToken.samples;
        byte[] f = chromaDcCoeffToken.flags;

        // Slot 2 has length 8 and fills one slot. Slots 0 and 1 share one length-7 entry (two
        // slots). From slot 8 on, length-6 entries fill four slots each.
        c[0]=19;f[0]=7; c[1]=19;f[1]=7; c[2]=18;f[2]=8; c[3]=17;f[3]=8;
        c[4]=14;f[4]=7; c[5]=14;f[5]=7; c[6]=13;f[6]=7; c[7]=13;f[7]=7;
        c[8]=16;f[8]=6; c[9]=16;f[9]=6; c[10]=16;f[10]=6; c[11]=16;f[11]=6;
        c[12]=12;f[12]=6; c[13]=12;f[13]=6; c[14]=12;f[14]=6; c[15]=12;f[15]=6;
        c[16]=8;f[16]=6; c[17]=8;f[17]=6; c[18]=8;f[18]=6; c[19]=8;f[19]=6;
        c[20]=15;f[20]=6; c[21]=15;f[21]=6; c[22]=15;f[22]=6; c[23]=15;f[23]=6;
        c[24]=9;f[24]=6; c[25]=9;f[25]=6; c[26]=9;f[26]=6; c[27]=9;f[27]=6;
        c[28]=4;f[28]=6; c[29]=4;f[29]=6; c[30]=4;f[30]=6; c[31]=4;f[31]=6;

        // Runs continue from index 32 with the same counter. Length 3 fills 32 slots (2^(8-3)), so
        // any peek from 0b00100000 to 0b00111111 yields 10 and consumes 3 bits.
        int i=32;
        for (; i<64; i++) { c[i]=10; f[i]=3; }
        for (; i<128; i++) { c[i]=0; f[i]=2; }
        // Any window with a leading 1 bit lands here. For example, a peek of 200 returns 5 and
        // consumes only 1 bit.
        for (; i<256; i++) { c[i]=5; f[i]=1; }
    }

    /**
     * Tables 0 to 2 have 256 primary slots whose first few entries redirect into sub-tables stored
     * after slot 255. Table 3 is a flat byte table that peeks 8 bits but always consumes 6.
     */
    private static void buildCoeffTokenTables() {
        coeffTokenTables = new PicBuffer[4];
        for (int i = 0; i < 4; i++)
            coeffTokenTables[i] = new PicBuffer(8);

        // Table 0
        coeffTokenTables[0].readPos = 520;
        // 520 slots: 256 primary, then sub-tables of 256 (8 bits), 4 (2 bits), 2 (1 bit) and 2 (1
        // bit) entries, which end exactly at 519.
        coeffTokenTables[0].coeffs = new short[520];
        coeffTokenTables[0].flags = new byte[520];
        short[] c0 = coeffTokenTables[0].coeffs;
        byte[] f0 = coeffTokenTables[0].flags;

        // Redirect entries, traced for one case. A peek of 1 gives base 512 and flag -2, so the
        // decoder skips 8 bits and peeks 2 more. If those are 0b11, it reads slot 515 and returns
        // 16 after consuming 2 more bits, 10 bits in all.
        c0[0]=256;f0[0]=-8; c0[1]=512;f0[1]=-2; c0[2]=516;f0[2]=-1; c0[3]=518;f0[3]=-1;
        // From slot 4 on, entries are direct values; length 8 occupies a single slot and length 7
        // a pair.
        c0[4]=27;f0[4]=8; c0[5]=18;f0[5]=8; c0[6]=13;f0[6]=8; c0[7]=8;f0[7]=8;
        c0[8]=23;f0[8]=7; c0[9]=23;f0[9]=7; c0[10]=14;f0[10]=7; c0[11]=14;f0[11]=7;
        c0[12]=19;f0[12]=6; c0[13]=19;f0[13]=6; c0[14]=19;f0[14]=6; c0[15]=19;f0[15]=6;
        c0[16]=9;f0[16]=6; c0[17]=9;f0[17]=6; c0[18]=9;f0[18]=6; c0[19]=9;f0[19]=6;
        c0[20]=4;f0[20]=6; c0[21]=4;f0[21]=6; c0[22]=4;f0[22]=6; c0[23]=4;f0[23]=6;
        { int i=24;
          for (; i<32; i++) { c0[i]=15; f0[i]=5; }
          for (; i<64; i++) { c0[i]=10; f0[i]=3; }
          for (; i<128; i++) { c0[i]=5; f0[i]=2; }
          for (; i<256; i++) { c0[i]=0; f0[i]=1; }
        }
        // These slots carry -1 with length 0, so a lookup landing here returns -1 without
        // consuming the second-level bits.
        c0[256]=-1;f0[256]=0; c0[257]=-1;f0[257]=0;
        c0[258]=53;f0[258]=7; c0[259]=53;f0[259]=7;
        c0[260]=64;f0[260]=8; c0[261]=66;f0[261]=8; c0[262]=65;f0[262]=8; c0[263]=60;f0[263]=8;
        c0[264]=67;f0[264]=8; c0[265]=62;f0[265]=8; c0[266]=61;f0[266]=8; c0[267]=56;f0[267]=8;
        c0[268]=63;f0[268]=8; c0[269]=58;f0[269]=8; c0[270]=57;f0[270]=8; c0[271]=52;f0[271]=8;
        c0[272]=59;f0[272]=7; c0[273]=59;f0[273]=7; c0[274]=54;f0[274]=7; c0[275]=54;f0[275]=7;
        c0[276]=49;f0[276]=7; c0[277]=49;f0[277]=7; c0[278]=48;f0[278]=7; c0[279]=48;f0[279]=7;
        c0[280]=55;f0[280]=7; c0[281]=55;f0[281]=7; c0[282]=50;f0[282]=7; c0[283]=50;f0[283]=7;
        c0[284]=45;f0[284]=7; c0[285]=45;f0[285]=7; c0[286]=44;f0[286]=7; c0[287]=44;f0[287]=7;
        c0[288]=51;f0[288]=6; c0[289]=51;f0[289]=6; c0[290]=51;f0[290]=6; c0[291]=51;f0[291]=6;
        c0[292]=46;f0[292]=6; c0[293]=46;f0[293]=6; c0[294]=46;f0[294]=6; c0[295]=46;f0[295]=6;
        c0[296]=41;f0[296]=6; c0[297]=41;f0[297]=6; c0[298]=41;f0[298]=6; c0[299]=41;f0[299]=6;
        c0[300]=40;f0[300]=6; c0[301]=40;f0[301]=6; c0[302]=40;f0[302]=6; c0[303]=40;f0[303]=6;
        c0[304]=47;f0[304]=6; c0[305]=47;f0[305]=6; c0[306]=47;f0[306]=6; c0[307]=47;f0[307]=6;
        c0[308]=42;f0[308]=6; c0[309]=42;f0[309]=6; c0[310]=42;f0[310]=6; c0[311]=42;f0[311]=6;
        c0[312]=37;f0[312]=6; c0[313]=37;f0[313]=6; c0[314]=37;f0[314]=6; c0[315]=37;f0[315]=6;
        c0[316]=36;f0[316]=6; c0[317]=36;f0[317]=6; c0[318]=36;f0[318]=6; c0[319]=36;f0[319]=6;
        { int i = 320;
          // Entries in the 8-bit sub-table follow the same run rule relative to slot 256: length 5
          // fills 8 slots and length 3 fills 32.
          for (; i < 328; i++) { c0[i]=32; f0[i]=5; }
          for (; i < 336; i++) { c0[i]=38; f0[i]=5; }
          for (; i < 344; i++) { c0[i]=33; f0[i]=5; }
          for (; i < 352; i++) { c0[i]=28; f0[i]=5; }
          for (; i < 360; i++) { c0[i]=43; f0[i]=5; }
          for (; i < 368; i++) { c0[i]=34; f0[i]=5; }
          for (; i < 376; i++) { c0[i]=29; f0[i]=5; }
          for (; i < 384; i++) { c0[i]=24; f0[i]=5; }
          for (; i < 416; i++) { c0[i]=39; f0[i]=3; }
          for (; i < 448; i++) { c0[i]=30; f0[i]=3; }
          for (; i < 480; i++) { c0[i]=25; f0[i]=3; }
          for (; i < 512; i++) { c0[i]=20; f0[i]=3; }
        }
        // Slots 512 to 515 form the 2-bit sub-table reached from primary slot 1. Slots 516 to 517
        // and 518 to 519 are the 1-bit sub-tables reached from slots 2 and 3.
        c0[512]=35;f0[512]=2; c0[513]=26;f0[513]=2; c0[514]=21;f0[514]=2; c0[515]=16;f0[515]=2;
        c0[516]=31;f0[516]=1; c0[517]=22;f0[517]=1; c0[518]=17;f0[518]=1; c0[519]=12;f0[519]=1;

        // Table 1
        coeffTokenTables[1].readPos = 332;
        coeffTokenTables[1].coeffs = new short[332];
        coeffTokenTables[1].flags = new byte[332];
        short[] c1 = coeffTokenTables[1].coeffs;
        byte[] f1 = coeffTokenTables[1].flags;

        // Traced example: peeking 0b00000001 reads base 320 and flag -3. The decoder skips 8 bits,
        // peeks 3. If those are 0b101 it reads slot 325, which returns 34 after 3 more bits.
        c1[0]=256;f1[0]=-6; c1[1]=320;f1[1]=-3; c1[2]=328;f1[2]=-1; c1[3]=330;f1[3]=-1;
        c1[4]=20;f1[4]=8; c1[5]=26;f1[5]=8; c1[6]=25;f1[6]=8; c1[7]=16;f1[7]=8;
        c1[8]=35;f1[8]=7; c1[9]=35;f1[9]=7; c1[10]=22;f1[10]=7; c1[11]=22;f1[11]=7;
        c1[12]=21;f1[12]=7; c1[13]=21;f1[13]=7; c1[14]=12;f1[14]=7; c1[15]=12;f1[15]=7;
        c1[16]=31;f1[16]=6; c1[17]=31;f1[17]=6; c1[18]=31;f1[18]=6; c1[19]=31;f1[19]=6;
        c1[20]=18;f1[20]=6; c1[21]=18;f1[21]=6; c1[22]=18;f1[22]=6; c1[23]=18;f1[23]=6;
        c1[24]=17;f1[24]=6; c1[25]=17;f1[25]=6; c1[26]=17;f1[26]=6; c1[27]=17;f1[27]=6;
        c1[28]=8;f1[28]=6; c1[29]=8;f1[29]=6; c1[30]=8;f1[30]=6; c1[31]=8;f1[31]=6;
        c1[32]=27;f1[32]=6; c1[33]=27;f1[33]=6; c1[34]=27;f1[34]=6; c1[35]=27;f1[35]=6;
        c1[36]=14;f1[36]=6; c1[37]=14;f1[37]=6; c1[38]=14;f1[38]=6; c1[39]=14;f1[39]=6;
        c1[40]=13;f1[40]=6; c1[41]=13;f1[41]=6; c1[42]=13;f1[42]=6; c1[43]=13;f1[43]=6;
        c1[44]=4;f1[44]=6; c1[45]=4;f1[45]=6; c1[46]=4;f1[46]=6; c1[47]=4;f1[47]=6;
        { int i=48;
          // Lengths 5, 4, 3 and 2 fill 8, 16, 32 and 64 slots respectively. Both 2-bit codes
          // (values 5 and 0) take the last 128 primary slots between them.
          for (; i<56; i++) { c1[i]=23; f1[i]=5; }
          for (; i<64; i++) { c1[i]=9; f1[i]=5; }
          for (; i<80; i++) { c1[i]=19; f1[i]=4; }
          for (; i<96; i++) { c1[i]=15; f1[i]=4; }
          for (; i<128; i++) { c1[i]=10; f1[i]=3; }
          for (; i<192; i++) { c1[i]=5; f1[i]=2; }
          for (; i<256; i++) { c1[i]=0; f1[i]=2; }
        }
        // The first 6-bit sub-table begins with two -1, length-0 slots, just as table 0 does.
        c1[256]=-1;f1[256]=0; c1[257]=-1;f1[257]=0;
        c1[258]=63;f1[258]=5; c1[259]=63;f1[259]=5;
        c1[260]=67;f1[260]=6; c1[261]=66;f1[261]=6; c1[262]=65;f1[262]=6; c1[263]=64;f1[263]=6;
        c1[264]=61;f1[264]=6; c1[265]=60;f1[265]=6; c1[266]=62;f1[266]=6; c1[267]=57;f1[267]=6;
        c1[268]=58;f1[268]=5; c1[269]=58;f1[269]=5; c1[270]=56;f1[270]=5; c1[271]=56;f1[271]=5;
        c1[272]=59;f1[272]=5; c1[273]=59;f1[273]=5; c1[274]=54;f1[274]=5; c1[275]=54;f1[275]=5;
        c1[276]=53;f1[276]=5; c1[277]=53;f1[277]=5; c1[278]=52;f1[278]=5; c1[279]=52;f1[279]=5;
        c1[280]=55;f1[280]=5; c1[281]=55;f1[281]=5; c1[282]=50;f1[282]=5; c1[283]=50;f1[283]=5;
        c1[284]=49;f1[284]=5; c1[285]=49;f1[285]=5; c1[286]=48;f1[286]=5; c1[287]=48;f1[287]=5;
        c1[288]=44;f1[288]=4; c1[289]=44;f1[289]=4; c1[290]=44;f1[290]=4; c1[291]=44;f1[291]=4;
        c1[292]=46;f1[292]=4; c1[293]=46;f1[293]=4; c1[294]=46;f1[294]=4; c1[295]=46;f1[295]=4;
        c1[296]=45;f1[296]=4; c1[297]=45;f1[297]=4; c1[298]=45;f1[298]=4; c1[299]=45;f1[299]=4;
        c1[300]=40;f1[300]=4; c1[301]=40;f1[301]=4; c1[302]=40;f1[302]=4; c1[303]=40;f1[303]=4;
        c1[304]=51;f1[304]=4; c1[305]=51;f1[305]=4; c1[306]=51;f1[306]=4; c1[307]=51;f1[307]=4;
        c1[308]=42;f1[308]=4; c1[309]=42;f1[309]=4; c1[310]=42;f1[310]=4; c1[311]=42;f1[311]=4;
        c1[312]=41;f1[312]=4; c1[313]=41;f1[313]=4; c1[314]=41;f1[314]=4; c1[315]=41;f1[315]=4;
        c1[316]=36;f1[316]=4; c1[317]=36;f1[317]=4; c1[318]=36;f1[318]=4; c1[319]=36;f1[319]=4;
        // 3-bit sub-table reached from primary slot 1; each entry has full length 3, so one slot
        // per code.
        c1[320]=47;f1[320]=3; c1[321]=38;f1[321]=3; c1[322]=37;f1[322]=3; c1[323]=32;f1[323]=3;
        c1[324]=43;f1[324]=3; c1[325]=34;f1[325]=3; c1[326]=33;f1[326]=3; c1[327]=28;f1[327]=3;
        // Two 1-bit sub-tables reached from primary slots 2 and 3.
        c1[328]=39;f1[328]=1; c1[329]=30;f1[329]=1; c1[330]=29;f1[330]=1; c1[331]=24;f1[331]=1;

        // Table 2
        coeffTokenTables[2].readPos = 280;
        coeffTokenTables[2].coeffs = new short[280];
        coeffTokenTables[2].flags = new byte[280];
        short[] c2 = coeffTokenTables[2].coeffs;
        byte[] f2 = coeffTokenTables[2].flags;

        // Primary slots 0 to 7 all redirect, so every window beginning with five zero bits goes to
        // a second lookup. Slots 0 to 3 read 2 more bits; slots 4 to 7 read 1.
        c2[0]=256;f2[0]=-2; c2[1]=260;f2[1]=-2; c2[2]=264;f2[2]=-2; c2[3]=268;f2[3]=-2;
        c2[4]=272;f2[4]=-1; c2[5]=274;f2[5]=-1; c2[6]=276;f2[6]=-1; c2[7]=278;f2[7]=-1;
        c2[8]=51;f2[8]=8; c2[9]=46;f2[9]=8; c2[10]=41;f2[10]=8; c2[11]=36;f2[11]=8;
        c2[12]=47;f2[12]=8; c2[13]=42;f2[13]=8; c2[14]=37;f2[14]=8; c2[15]=32;f2[15]=8;
        c2[16]=28;f2[16]=7; c2[17]=28;f2[17]=7; c2[18]=24;f2[18]=7; c2[19]=24;f2[19]=7;
        c2[20]=38;f2[20]=7; c2[21]=38;f2[21]=7; c2[22]=20;f2[22]=7; c2[23]=20;f2[23]=7;
        c2[24]=43;f2[24]=7; c2[25]=43;f2[25]=7; c2[26]=34;f2[26]=7; c2[27]=34;f2[27]=7;
        c2[28]=33;f2[28]=7; c2[29]=33;f2[29]=7; c2[30]=16;f2[30]=7; c2[31]=16;f2[31]=7;
        c2[32]=12;f2[32]=6; c2[33]=12;f2[33]=6; c2[34]=12;f2[34]=6; c2[35]=12;f2[35]=6;
        c2[36]=30;f2[36]=6; c2[37]=30;f2[37]=6; c2[38]=30;f2[38]=6; c2[39]=30;f2[39]=6;
        c2[40]=29;f2[40]=6; c2[41]=29;f2[41]=6; c2[42]=29;f2[42]=6; c2[43]=29;f2[43]=6;
        c2[44]=8;f2[44]=6; c2[45]=8;f2[45]=6; c2[46]=8;f2[46]=6; c2[47]=8;f2[47]=6;
        c2[48]=39;f2[48]=6; c2[49]=39;f2[49]=6; c2[50]=39;f2[50]=6; c2[51]=39;f2[51]=6;
        c2[52]=26;f2[52]=6; c2[53]=26;f2[53]=6; c2[54]=26;f2[54]=6; c2[55]=26;f2[55]=6;
        c2[56]=25;f2[56]=6; c2[57]=25;f2[57]=6; c2[58]=25;f2[58]=6; c2[59]=25;f2[59]=6;
        c2[60]=4;f2[60]=6; c2[61]=4;f2[61]=6; c2[62]=4;f2[62]=6; c2[63]=4;f2[63]=6;
        { int i=64;
          for (; i<72; i++) { c2[i]=21; f2[i]=5; }
          for (; i<80; i++) { c2[i]=22; f2[i]=5; }
          for (; i<88; i++) { c2[i]=17; f2[i]=5; }
          for (; i<96; i++) { c2[i]=18; f2[i]=5; }
          for (; i<104; i++) { c2[i]=13; f2[i]=5; }
          for (; i<112; i++) { c2[i]=35; f2[i]=5; }
          for (; i<120; i++) { c2[i]=14; f2[i]=5; }
          for (; i<128; i++) { c2[i]=9; f2[i]=5; }
          // Lengths 5 and 4 cover the rest of the primary region, 8 and 16 slots per code. No code
          // here is shorter than 4 bits.
          for (; i<144; i++) { c2[i]=31; f2[i]=4; }
          for (; i<160; i++) { c2[i]=27; f2[i]=4; }
          for (; i<176; i++) { c2[i]=23; f2[i]=4; }
          for (; i<192; i++) { c2[i]=19; f2[i]=4; }
          for (; i<208; i++) { c2[i]=15; f2[i]=4; }
          for (; i<224; i++) { c2[i]=10; f2[i]=4; }
          for (; i<240; i++) { c2[i]=5; f2[i]=4; }
          for (; i<256; i++) { c2[i]=0; f2[i]=4; }
        }
        // First slot of the sub-table at 256 returns -1 with no bits consumed.
        c2[256]=-1;f2[256]=0;
        // The 2-bit sub-tables occupy 256 to 259, 260 to 263, 264 to 267 and 268 to 271. Entries
        // stored as length 1 inside a 2-bit sub-table (270, 271) fill two slots, so the second bit
        // is not consumed.
        c2[257]=64;f2[257]=2; c2[258]=67;f2[258]=2; c2[259]=66;f2[259]=2; c2[260]=65;f2[260]=2;
        c2[261]=60;f2[261]=2; c2[262]=63;f2[262]=2; c2[263]=62;f2[263]=2; c2[264]=61;f2[264]=2;
        c2[265]=56;f2[265]=2; c2[266]=59;f2[266]=2; c2[267]=58;f2[267]=2; c2[268]=57;f2[268]=2;
        c2[269]=52;f2[269]=2; c2[270]=53;f2[270]=1; c2[271]=53;f2[271]=1; c2[272]=48;f2[272]=1;
        c2[273]=54;f2[273]=1; c2[274]=49;f2[274]=1; c2[275]=44;f2[275]=1; c2[276]=55;f2[276]=1;
        c2[277]=50;f2[277]=1; c2[278]=45;f2[278]=1; c2[279]=40;f2[279]=1;

        // Table 3 (byte-valued)
        coeffTokenTables[3].readPos = 256;
        coeffTokenTables[3].samples = new byte[256];
        coeffTokenTables[3].flags = new byte[256];
        byte[] c3 = coeffTokenTables[3].samples;
        byte[] f3 = coeffTokenTables[3].flags;

        c3[0]=4;f3[0]=6; c3[1]=4;f3[1]=6; c3[2]=4;f3[2]=6; c3[3]=4;f3[3]=6;
        c3[4]=5;f3[4]=6; c3[5]=5;f3[5]=6; c3[6]=5;f3[6]=6; c3[7]=5;f3[7]=6;
        c3[8]=-1;f3[8]=0; c3[9]=-1;f3[9]=0; c3[10]=-1;f3[10]=0; c3[11]=-1;f3[11]=0;
        c3[12]=0;f3[12]=6; c3[13]=0;f3[13]=6; c3[14]=0;f3[14]=6; c3[15]=0;f3[15]=6;
        c3[16]=8;f3[16]=6; c3[17]=8;f3[17]=6; c3[18]=8;f3[18]=6; c3[19]=8;f3[19]=6;
        c3[20]=9;f3[20]=6; c3[21]=9;f3[21]=6; c3[22]=9;f3[22]=6; c3[23]=9;f3[23]=6;
        c3[24]=10;f3[24]=6; c3[25]=10;f3[25]=6; c3[26]=10;f3[26]=6; c3[27]=10;f3[27]=6;
        c3[28]=-1;f3[28]=0; c3[29]=-1;f3[29]=0; c3[30]=-1;f3[30]=0; c3[31]=-1;f3[31]=0;
        c3[32]=12;f3[32]=6; c3[33]=12;f3[33]=6; c3[34]=12;f3[34]=6; c3[35]=12;f3[35]=6;
        c3[36]=13;f3[36]=6; c3[37]=13;f3[37]=6; c3[38]=13;f3[38]=6; c3[39]=13;f3[39]=6;
        c3[40]=14;f3[40]=6; c3[41]=14;f3[41]=6; c3[42]=14;f3[42]=6; c3[43]=14;f3[43]=6;
        c3[44]=15;f3[44]=6; c3[45]=15;f3[45]=6; c3[46]=15;f3[46]=6; c3[47]=15;f3[47]=6;
        c3[48]=16;f3[48]=6; c3[49]=16;f3[49]=6; c3[50]=16;f3[50]=6; c3[51]=16;f3[51]=6;
        c3[52]=17;f3[52]=6; c3[53]=17;f3[53]=6; c3[54]=17;f3[54]=6; c3[55]=17;f3[55]=6;
        c3[56]=18;f3[56]=6; c3[57]=18;f3[57]=6; c3[58]=18;f3[58]=6; c3[59]=18;f3[59]=6;
        c3[60]=19;f3[60]=6; c3[61]=19;f3[61]=6; c3[62]=19;f3[62]=6; c3[63]=19;f3[63]=6;
        c3[64]=20;f3[64]=6; c3[65]=20;f3[65]=6; c3[66]=20;f3[66]=6; c3[67]=20;f3[67]=6;
        c3[68]=21;f3[68]=6; c3[69]=21;f3[69]=6; c3[70]=21;f3[70]=6; c3[71]=21;f3[71]=6;
        c3[72]=22;f3[72]=6; c3[73]=22;f3[73]=6; c3[74]=22;f3[74]=6; c3[75]=22;f3[75]=6;
        c3[76]=23;f3[76]=6; c3[77]=23;f3[77]=6; c3[78]=23;f3[78]=6; c3[79]=23;f3[79]=6;
        c3[80]=24;f3[80]=6; c3[81]=24;f3[81]=6; c3[82]=24;f3[82]=6; c3[83]=24;f3[83]=6;
        c3[84]=25;f3[84]=6; c3[85]=25;f3[85]=6; c3[86]=25;f3[86]=6; c3[87]=25;f3[87]=6;
        c3[88]=26;f3[88]=6; c3[89]=26;f3[89]=6; c3[90]=26;f3[90]=6; c3[91]=26;f3[91]=6;
        c3[92]=27;f3[92]=6; c3[93]=27;f3[93]=6; c3[94]=27;f3[94]=6; c3[95]=27;f3[95]=6;
        c3[96]=28;f3[96]=6; c3[97]=28;f3[97]=6; c3[98]=28;f3[98]=6; c3[99]=28;f3[99]=6;
        c3[100]=29;f3[100]=6; c3[101]=29;f3[101]=6; c3[102]=29;f3[102]=6; c3[103]=29;f3[103]=6;
        c3[104]=30;f3[104]=6; c3[105]=30;f3[105]=6; c3[106]=30;f3[106]=6; c3[107]=30;f3[107]=6;
        c3[108]=31;f3[108]=6; c3[109]=31;f3[109]=6; c3[110]=31;f3[110]=6; c3[111]=31;f3[111]=6;
        c3[112]=32;f3[112]=6; c3[113]=32;f3[113]=6; c3[114]=32;f3[114]=6; c3[115]=32;f3[115]=6;
        c3[116]=33;f3[116]=6; c3[117]=33;f3[117]=6; c3[118]=33;f3[118]=6; c3[119]=33;f3[119]=6;
        c3[120]=34;f3[120]=6; c3[121]=34;f3[121]=6; c3[122]=34;f3[122]=6; c3[123]=34;f3[123]=6;
        c3[124]=35;f3[124]=6; c3[125]=35;f3[125]=6; c3[126]=35;f3[126]=6; c3[127]=35;f3[127]=6;
        c3[128]=36;f3[128]=6; c3[129]=36;f3[129]=6; c3[130]=36;f3[130]=6; c3[131]=36;f3[131]=6;
        c3[132]=37;f3[132]=6; c3[133]=37;f3[133]=6; c3[134]=37;f3[134]=6; c3[135]=37;f3[135]=6;
        c3[136]=38;f3[136]=6; c3[137]=38;f3[137]=6; c3[138]=38;f3[138]=6; c3[139]=38;f3[139]=6;
        c3[140]=39;f3[140]=6; c3[141]=39;f3[141]=6; c3[142]=39;f3[142]=6; c3[143]=39;f3[143]=6;
        c3[144]=40;f3[144]=6; c3[145]=40;f3[145]=6; c3[146]=40;f3[146]=6; c3[147]=40;f3[147]=6;
        c3[148]=41;f3[148]=6; c3[149]=41;f3[149]=6; c3[150]=41;f3[150]=6; c3[151]=41;f3[151]=6;
        c3[152]=42;f3[152]=6; c3[153]=42;f3[153]=6; c3[154]=42;f3[154]=6; c3[155]=42;f3[155]=6;
        c3[156]=43;f3[156]=6; c3[157]=43;f3[157]=6; c3[158]=43;f3[158]=6; c3[159]=43;f3[159]=6;
        c3[160]=44;f3[160]=6; c3[161]=44;f3[161]=6; c3[162]=44;f3[162]=6; c3[163]=44;f3[163]=6;
        c3[164]=45;f3[164]=6; c3[165]=45;f3[165]=6; c3[166]=45;f3[166]=6; c3[167]=45;f3[167]=6;
        c3[168]=46;f3[168]=6; c3[169]=46;f3[169]=6; c3[170]=46;f3[170]=6; c3[171]=46;f3[171]=6;
        c3[172]=47;f3[172]=6; c3[173]=47;f3[173]=6; c3[174]=47;f3[174]=6; c3[175]=47;f3[175]=6;
        c3[176]=48;f3[176]=6; c3[177]=48;f3[177]=6; c3[178]=48;f3[178]=6; c3[179]=48;f3[179]=6;
        c3[180]=49;f3[180]=6; c3[181]=49;f3[181]=6; c3[182]=49;f3[182]=6; c3[183]=49;f3[183]=6;
        c3[184]=50;f3[184]=6; c3[185]=50;f3[185]=6; c3[186]=50;f3[186]=6; c3[187]=50;f3[187]=6;
        c3[188]=51;f3[188]=6; c3[189]=51;f3[189]=6; c3[190]=51;f3[190]=6; c3[191]=51;f3[191]=6;
        c3[192]=52;f3[192]=6; c3[193]=52;f3[193]=6; c3[194]=52;f3[194]=6; c3[195]=52;f3[195]=6;
        c3[196]=53;f3[196]=6; c3[197]=53;f3[197]=6; c3[198]=53;f3[198]=6; c3[199]=53;f3[199]=6;
        c3[200]=54;f3[200]=6; c3[201]=54;f3[201]=6; c3[202]=54;f3[202]=6; c3[203]=54;f3[203]=6;
        c3[204]=55;f3[204]=6; c3[205]=55;f3[205]=6; c3[206]=55;f3[206]=6; c3[207]=55;f3[207]=6;
        c3[208]=56;f3[208]=6; c3[209]=56;f3[209]=6; c3[210]=56;f3[210]=6; c3[211]=56;f3[211]=6;
        c3[212]=57;f3[212]=6; c3[213]=57;f3[213]=6; c3[214]=57;f3[214]=6; c3[215]=57;f3[215]=6;
        c3[216]=58;f3[216]=6; c3[217]=58;f3[217]=6; c3[218]=58;f3[218]=6; c3[219]=58;f3[219]=6;
        c3[220]=59;f3[220]=6; c3[221]=59;f3[221]=6; c3[222]=59;f3[222]=6; c3[223]=59;f3[223]=6;
        c3[224]=60;f3[224]=6; c3[225]=60;f3[225]=6; c3[226]=60;f3[226]=6; c3[227]=60;f3[227]=6;
        c3[228]=61;f3[228]=6; c3[229]=61;f3[229]=6; c3[230]=61;f3[230]=6; c3[231]=61;f3[231]=6;
        c3[232]=62;f3[232]=6; c3[233]=62;f3[233]=6; c3[234]=62;f3[234]=6; c3[235]=62;f3[235]=6;
        c3[236]=63;f3[236]=6; c3[237]=63;f3[237]=6; c3[238]=63;f3[238]=6; c3[239]=63;f3[239]=6;
        c3[240]=64;f3[240]=6; c3[241]=64;f3[241]=6; c3[242]=64;f3[242]=6; c3[243]=64;f3[243]=6;
        c3[244]=65;f3[244]=6; c3[245]=65;f3[245]=6; c3[246]=65;f3[246]=6; c3[247]=65;f3[247]=6;
        c3[248]=66;f3[248]=6; c3[249]=66;f3[249]=6; c3[250]=66;f3[250]=6; c3[251]=66;f3[251]=6;
        c3[252]=67;f3[252]=6; c3[253]=67;f3[253]=6; c3[254]=67;f3[254]=6; c3[255]=67;f3[255]=6;
    }

    /**
     * Three 8-slot tables share one shape; only their contents differ below.
     */
    private static void buildChromaDcTotalZeros() {
        chromaDcTotalZerosTables = new PicBuffer[3];
        for (int t = 0; t < 3; t++) {
            // Size 3 matches the 8 slots each table holds.
            chromaDcTotalZerosTables[t] = new PicBuffer(3);
            chromaDcTotalZerosTables[t].readPos = 8;
            chromaDcTotalZerosTables[t].samples = new byte[8];
            chromaDcTotalZerosTables[t].flags = new byte[8];
        }

        // Table 1 (tzVlcIndex=1)
        byte[] s1 = chromaDcTotalZerosTables[0].samples;
        byte[] f1 = chromaDcTotalZerosTables[0].flags;
        // Trace: a peek of 0b000 gives 3 (3 bits), 0b001 gives 2 (3 bits), 0b01x gives 1 (2 bits),
        // and any 0b1xx gives 0 (1 bit).
        s1[0]=3; f1[0]=3; s1[1]=2; f1[1]=3; s1[2]=1; f1[2]=2; s1[3]=1; f1[3]=2;
        s1[4]=0; f1[4]=1; s1[5]=0; f1[5]=1; s1[6]=0; f1[6]=1; s1[7]=0; f1[7]=1;

        // Table 2 (tzVlcIndex=2)
        byte[] s2 = chromaDcTotalZerosTables[1].samples;
        byte[] f2 = chromaDcTotalZerosTables[1].flags;
        // Here 0b00x and 0b01x are both 2-bit codes, yielding 2 and 1; a leading 1 yields 0.
        s2[0]=2; f2[0]=2; s2[1]=2; f2[1]=2; s2[2]=1; f2[2]=2; s2[3]=1; f2[3]=2;
        s2[4]=0; f2[4]=1; s2[5]=0; f2[5]=1; s2[6]=0; f2[6]=1; s2[7]=0; f2[7]=1;

        // Table 3 (tzVlcIndex=3)
        byte[] s3 = chromaDcTotalZerosTables[2].samples;
        byte[] f3 = chromaDcTotalZerosTables[2].flags;
        // One bit decides: 0 yields 1 and 1 yields 0, both consuming a single bit.
        s3[0]=1; f3[0]=1; s3[1]=1; f3[1]=1; s3[2]=1; f3[2]=1; s3[3]=1; f3[3]=1;
        s3[4]=0; f3[4]=1; s3[5]=0; f3[5]=1; s3[6]=0; f3[6]=1; s3[7]=0; f3[7]=1;
    }

    /**
     * Fifteen 512-slot tables, all indexed by 9 peeked bits, so each code up to 9 bits long
     * resolves in one lookup.
     */
    private static void buildTotalZerosTables() {
        totalZerosTables = new PicBuffer[15];
        for (int t = 0; t < 15; t++) {
            totalZerosTables[t] = new PicBuffer(9);
            totalZerosTables[t].readPos = 512;
            totalZerosTables[t].samples = new byte[512];
            totalZerosTables[t].flags = new byte[512];
        }

        // Table 0: tzVlcIndex=1
        byte[] s0 = totalZerosTables[0].samples;
        byte[] f0 = totalZerosTables[0].flags;
        // An all-zero 9-bit window returns -1 without consuming bits. Slots 1 to 3 are full 9-bit
        // codes; length 8 fills two slots and length 7 four.
        s0[0]=-1;f0[0]=0; s0[1]=15;f0[1]=9; s0[2]=14;f0[2]=9; s0[3]=13;f0[3]=9;
        s0[4]=12;f0[4]=8; s0[5]=12;f0[5]=8; s0[6]=11;f0[6]=8; s0[7]=11;f0[7]=8;
        s0[8]=10;f0[8]=7; s0[9]=10;f0[9]=7; s0[10]=10;f0[10]=7; s0[11]=10;f0[11]=7;
        s0[12]=9;f0[12]=7; s0[13]=9;f0[13]=7; s0[14]=9;f0[14]=7; s0[15]=9;f0[15]=7;
        { int i=16; for(;i<24;i++){s0[i]=8;f0[i]=6;} for(;i<32;i++){s0[i]=7;f0[i]=6;}
          for(;i<48;i++){s0[i]=6;f0[i]=5;} for(;i<64;i++){s0[i]=5;f0[i]=5;}
          for(;i<96;i++){s0[i]=4;f0[i]=4;} for(;i<128;i++){s0[i]=3;f0[i]=4;}
          for(;i<192;i++){s0[i]=2;f0[i]=3;} for(;i<256;i++){s0[i]=1;f0[i]=3;}
          // Half the table: any window with a leading 1 bit returns 0 and consumes that single
          // bit.
          for(;i<512;i++){s0[i]=0;f0[i]=1;} }

        // Table 1: tzVlcIndex=2
        byte[] s1 = totalZerosTables[1].samples;
        byte[] f1 = totalZerosTables[1].flags;
        { int i=0; for(;i<8;i++){s1[i]=14;f1[i]=6;} for(;i<16;i++){s1[i]=13;f1[i]=6;}
          for(;i<24;i++){s1[i]=12;f1[i]=6;} for(;i<32;i++){s1[i]=11;f1[i]=6;}
          for(;i<48;i++){s1[i]=10;f1[i]=5;} for(;i<64;i++){s1[i]=9;f1[i]=5;}
          for(;i<96;i++){s1[i]=8;f1[i]=4;} for(;i<128;i++){s1[i]=7;f1[i]=4;}
          for(;i<160;i++){s1[i]=6;f1[i]=4;} for(;i<192;i++){s1[i]=5;f1[i]=4;}
          for(;i<256;i++){s1[i]=4;f1[i]=3;} for(;i<320;i++){s1[i]=3;f1[i]=3;}
          for(;i<384;i++){s1[i]=2;f1[i]=3;} for(;i<448;i++){s1[i]=1;f1[i]=3;}
          for(;i<512;i++){s1[i]=0;f1[i]=3;} }

        // Table 2: tzVlcIndex=3
        byte[] s2 = totalZerosTables[2].samples;
        byte[] f2 = totalZerosTables[2].flags;
        { int i=0; for(;i<8;i++){s2[i]=13;f2[i]=6;} for(;i<16;i++){s2[i]=11;f2[i]=6;}
          for(;i<32;i++){s2[i]=12;f2[i]=5;} for(;i<48;i++){s2[i]=10;f2[i]=5;}
          for(;i<64;i++){s2[i]=9;f2[i]=5;} for(;i<96;i++){s2[i]=8;f2[i]=4;}
          for(;i<128;i++){s2[i]=5;f2[i]=4;} for(;i<160;i++){s2[i]=4;f2[i]=4;}
          for(;i<192;i++){s2[i]=0;f2[i]=4;} for(;i<256;i++){s2[i]=7;f2[i]=3;}
          for(;i<320;i++){s2[i]=6;f2[i]=3;} for(;i<384;i++){s2[i]=3;f2[i]=3;}
          for(;i<448;i++){s2[i]=2;f2[i]=3;} for(;i<512;i++){s2[i]=1;f2[i]=3;} }

        // Table 3: tzVlcIndex=4
        byte[] s3 = totalZerosTables[3].samples;
        byte[] f3 = totalZerosTables[3].flags;
        { int i=0; for(;i<16;i++){s3[i]=12;f3[i]=5;} for(;i<32;i++){s3[i]=11;f3[i]=5;}
          for(;i<48;i++){s3[i]=10;f3[i]=5;} for(;i<64;i++){s3[i]=0;f3[i]=5;}
          for(;i<96;i++){s3[i]=9;f3[i]=4;} for(;i<128;i++){s3[i]=7;f3[i]=4;}
          for(;i<160;i++){s3[i]=3;f3[i]=4;} for(;i<192;i++){s3[i]=2;f3[i]=4;}
          for(;i<256;i++){s3[i]=8;f3[i]=3;} for(;i<320;i++){s3[i]=6;f3[i]=3;}
          for(;i<384;i++){s3[i]=5;f3[i]=3;} for(;i<448;i++){s3[i]=4;f3[i]=3;}
          for(;i<512;i++){s3[i]=1;f3[i]=3;} }

        // Table 4: tzVlcIndex=5
        byte[] s4 = totalZerosTables[4].samples;
        byte[] f4 = totalZerosTables[4].flags;
        { int i=0; for(;i<16;i++){s4[i]=11;f4[i]=5;} for(;i<32;i++){s4[i]=9;f4[i]=5;}
          for(;i<64;i++){s4[i]=10;f4[i]=4;} for(;i<96;i++){s4[i]=8;f4[i]=4;}
          for(;i<128;i++){s4[i]=2;f4[i]=4;} for(;i<160;i++){s4[i]=1;f4[i]=4;}
          for(;i<192;i++){s4[i]=0;f4[i]=4;} for(;i<256;i++){s4[i]=7;f4[i]=3;}
          for(;i<320;i++){s4[i]=6;f4[i]=3;} for(;i<384;i++){s4[i]=5;f4[i]=3;}
          for(;i<448;i++){s4[i]=4;f4[i]=3;} for(;i<512;i++){s4[i]=3;f4[i]=3;} }

        // Table 5: tzVlcIndex=6
        byte[] s5 = totalZerosTables[5].samples;
        byte[] f5 = totalZerosTables[5].flags;
        { int i=0; for(;i<8;i++){s5[i]=10;f5[i]=6;} for(;i<16;i++){s5[i]=0;f5[i]=6;}
          for(;i<32;i++){s5[i]=1;f5[i]=5;} for(;i<64;i++){s5[i]=8;f5[i]=4;}
          for(;i<128;i++){s5[i]=9;f5[i]=3;} for(;i<192;i++){s5[i]=7;f5[i]=3;}
          for(;i<256;i++){s5[i]=6;f5[i]=3;} for(;i<320;i++){s5[i]=5;f5[i]=3;}
          for(;i<384;i++){s5[i]=4;f5[i]=3;} for(;i<448;i++){s5[i]=3;f5[i]=3;}
          for(;i<512;i++){s5[i]=2;f5[i]=3;} }

        // Table 6: tzVlcIndex=7
        byte[] s6 = totalZerosTables[6].samples;
        byte[] f6 = totalZerosTables[6].flags;
        { int i=0; for(;i<8;i++){s6[i]=9;f6[i]=6;} for(;i<16;i++){s6[i]=0;f6[i]=6;}
          for(;i<32;i++){s6[i]=1;f6[i]=5;} for(;i<64;i++){s6[i]=7;f6[i]=4;}
          for(;i<128;i++){s6[i]=8;f6[i]=3;} for(;i<192;i++){s6[i]=6;f6[i]=3;}
          for(;i<256;i++){s6[i]=4;f6[i]=3;} for(;i<320;i++){s6[i]=3;f6[i]=3;}
          // The final 2-bit code for 5 fills the whole upper half, 256 slots.
          for(;i<384;i++){s6[i]=2;f6[i]=3;} for(;i<512;i++){s6[i]=5;f6[i]=2;} }

        // Table 7: tzVlcIndex=8
        byte[] s7 = totalZerosTables[7].samples;
        byte[] f7 = totalZerosTables[7].flags;
        { int i=0; for(;i<8;i++){s7[i]=8;f7[i]=6;} for(;i<16;i++){s7[i]=0;f7[i]=6;}
          for(;i<32;i++){s7[i]=2;f7[i]=5;} for(;i<64;i++){s7[i]=1;f7[i]=4;}
          for(;i<128;i++){s7[i]=7;f7[i]=3;} for(;i<192;i++){s7[i]=6;f7[i]=3;}
          for(;i<256;i++){s7[i]=3;f7[i]=3;} for(;i<384;i++){s7[i]=5;f7[i]=2;}
          for(;i<512;i++){s7[i]=4;f7[i]=2;} }

        // Table 8: tzVlcIndex=9
        byte[] s8 = totalZerosTables[8].samples;
        byte[] f8 = totalZerosTables[8].flags;
        { int i=0; for(;i<8;i++){s8[i]=1;f8[i]=6;} for(;i<16;i++){s8[i]=0;f8[i]=6;}
          for(;i<32;i++){s8[i]=7;f8[i]=5;} for(;i<64;i++){s8[i]=2;f8[i]=4;}
          for(;i<128;i++){s8[i]=5;f8[i]=3;} for(;i<256;i++){s8[i]=6;f8[i]=2;}
          for(;i<384;i++){s8[i]=4;f8[i]=2;} for(;i<512;i++){s8[i]=3;f8[i]=2;} }

        // Table 9: tzVlcIndex=10
        byte[] s9 = totalZerosTables[9].samples;
        byte[] f9 = totalZerosTables[9].flags;
        { int i=0; for(;i<16;i++){s9[i]=1;f9[i]=5;} for(;i<32;i++){s9[i]=0;f9[i]=5;}
          for(;i<64;i++){s9[i]=6;f9[i]=4;} for(;i<128;i++){s9[i]=2;f9[i]=3;}
          for(;i<256;i++){s9[i]=5;f9[i]=2;} for(;i<384;i++){s9[i]=4;f9[i]=2;}
          for(;i<512;i++){s9[i]=3;f9[i]=2;} }

        // Table 10: tzVlcIndex=11
        byte[] s10 = totalZerosTables[10].samples;
        byte[] f10 = totalZerosTables[10].flags;
        { int i=0; for(;i<32;i++){s10[i]=0;f10[i]=4;} for(;i<64;i++){s10[i]=1;f10[i]=4;}
          for(;i<128;i++){s10[i]=2;f10[i]=3;} for(;i<192;i++){s10[i]=3;f10[i]=3;}
          for(;i<256;i++){s10[i]=5;f10[i]=3;} for(;i<512;i++){s10[i]=4;f10[i]=1;} }

        // Table 11: tzVlcIndex=12
        byte[] s11 = totalZerosTables[11].samples;
        byte[] f11 = totalZerosTables[11].flags;
        { int i=0; for(;i<32;i++){s11[i]=0;f11[i]=4;} for(;i<64;i++){s11[i]=1;f11[i]=4;}
          for(;i<128;i++){s11[i]=4;f11[i]=3;} for(;i<256;i++){s11[i]=2;f11[i]=2;}
          for(;i<512;i++){s11[i]=3;f11[i]=1;} }

        // Table 12: tzVlcIndex=13
        byte[] s12 = totalZerosTables[12].samples;
        byte[] f12 = totalZerosTables[12].flags;
        { int i=0; for(;i<64;i++){s12[i]=0;f12[i]=3;} for(;i<128;i++){s12[i]=1;f12[i]=3;}
          for(;i<256;i++){s12[i]=3;f12[i]=2;} for(;i<512;i++){s12[i]=2;f12[i]=1;} }

        // Table 13: tzVlcIndex=14
        byte[] s13 = totalZerosTables[13].samples;
        byte[] f13 = totalZerosTables[13].flags;
        { int i=0; for(;i<128;i++){s13[i]=0;f13[i]=2;} for(;i<256;i++){s13[i]=1;f13[i]=2;}
          for(;i<512;i++){s13[i]=2;f13[i]=1;} }

        // Table 14: tzVlcIndex=15
        byte[] s14 = totalZerosTables[14].samples;
        byte[] f14 = totalZerosTables[14].flags;
        { int i=0; for(;i<256;i++){s14[i]=0;f14[i]=1;} for(;i<512;i++){s14[i]=1;f14[i]=1;} }
    }

    /**
     * Six 8-slot tables indexed by 3 peeked bits; the slot count of 8 matches the size passed to
     * the constructor.
     */
    private static void buildRunBeforeTables() {
        runBeforeTables = new PicBuffer[6];
        for (int t = 0; t < 6; t++) {
            runBeforeTables[t] = new PicBuffer(3);
            runBeforeTables[t].readPos = 8;
            runBeforeTables[t].samples = new byte[8];
            runBeforeTables[t].flags = new byte[8];
        }

        // Table 0: zerosLeft=1
        byte[] s0 = runBeforeTables[0].samples;
        byte[] f0 = runBeforeTables[0].flags;
        // One bit decides: a leading 0 yields 1 and a leading 1 yields 0.
        s0[0]=1; f0[0]=1; s0[1]=1; f0[1]=1; s0[2]=1; f0[2]=1; s0[3]=1; f0[3]=1;
        s0[4]=0; f0[4]=1; s0[5]=0; f0[5]=1; s0[6]=0; f0[6]=1; s0[7]=0; f0[7]=1;

        // Table 1: zerosLeft=2
        byte[] s1 = runBeforeTables[1].samples;
        byte[] f1 = runBeforeTables[1].flags;
        s1[0]=2; f1[0]=2; s1[1]=2; f1[1]=2; s1[2]=1; f1[2]=2; s1[3]=1; f1[3]=2;
        s1[4]=0; f1[4]=1; s1[5]=0; f1[5]=1; s1[6]=0; f1[6]=1; s1[7]=0; f1[7]=1;

        // Table 2: zerosLeft=3
        byte[] s2 = runBeforeTables[2].samples;
        byte[] f2 = runBeforeTables[2].flags;
        // Every code here is 2 bits, so each value fills two slots; 0b00 yields 3 and 0b11 yields
        // 0.
        s2[0]=3; f2[0]=2; s2[1]=3; f2[1]=2; s2[2]=2; f2[2]=2; s2[3]=2; f2[3]=2;
        s2[4]=1; f2[4]=2; s2[5]=1; f2[5]=2; s2[6]=0; f2[6]=2; s2[7]=0; f2[7]=2;

        // Table 3: zerosLeft=4
        byte[] s3 = runBeforeTables[3].samples;
        byte[] f3 = runBeforeTables[3].flags;
        // Slots 0 and 1 are 3-bit codes for 4 and 3; the rest are 2-bit codes filling two slots
        // each.
        s3[0]=4; f3[0]=3; s3[1]=3; f3[1]=3; s3[2]=2; f3[2]=2; s3[3]=2; f3[3]=2;
        s3[4]=1; f3[4]=2; s3[5]=1; f3[5]=2; s3[6]=0; f3[6]=2; s3[7]=0; f3[7]=2;

        // Table 4: zerosLeft=5
        byte[] s4 = runBeforeTables[4].samples;
        byte[] f4 = runBeforeTables[4].flags;
        s4[0]=5; f4[0]=3; s4[1]=4; f4[1]=3; s4[2]=3; f4[2]=3; s4[3]=2; f4[3]=3;
        s4[4]=1; f4[4]=2; s4[5]=1; f4[5]=2; s4[6]=0; f4[6]=2; s4[7]=0; f4[7]=2;

        // Table 5: zerosLeft=6
        byte[] s5 = runBeforeTables[5].samples;
        byte[] f5 = runBeforeTables[5].flags;
        // The six 3-bit codes 0b000 to 0b101 map to 1, 2, 4, 3, 6 and 5 in that order. 0b11x
        // yields 0 in 2 bits.
        s5[0]=1; f5[0]=3; s5[1]=2; f5[1]=3; s5[2]=4; f5[2]=3; s5[3]=3; f5[3]=3;
        s5[4]=6; f5[4]=3; s5[5]=5; f5[5]=3; s5[6]=0; f5[6]=2; s5[7]=0; f5[7]=2;
    }

    /**
     * 96 slots: a 64-slot primary region for 6 peeked bits plus a 32-slot sub-table for 5 more
     * bits. Both start indexes fit in a byte, so byte samples suffice.
     */
    private static void buildCoeffLevelTable() {
        coeffLevelTable = new PicBuffer(6);
        coeffLevelTable.readPos = 96;
        coeffLevelTable.samples = new byte[96];
        coeffLevelTable.flags = new byte[96];
        byte[] s = coeffLevelTable.samples;
        byte[] f = coeffLevelTable.flags;

        // Slot 0 redirects. Six zero bits send the decoder to base 64, where it peeks 5 more bits;
        // slot 1 is a full 6-bit code for 9.
        s[0]=64;f[0]=-5; s[1]=9;f[1]=6; s[2]=8;f[2]=5; s[3]=8;f[3]=5;
        s[4]=7;f[4]=4; s[5]=7;f[5]=4; s[6]=7;f[6]=4; s[7]=7;f[7]=4;
        { int i=8; for(;i<16;i++){s[i]=6;f[i]=3;} for(;i<24;i++){s[i]=5;f[i]=3;}
          for(;i<32;i++){s[i]=4;f[i]=3;} for(;i<40;i++){s[i]=3;f[i]=3;}
          for(;i<48;i++){s[i]=2;f[i]=3;} for(;i<56;i++){s[i]=1;f[i]=3;}
          for(;i<64;i++){s[i]=0;f[i]=3;} }
        // Sub-table relative to 64. An all-zero 5-bit tail returns -1 with nothing more consumed;
        // tail 0b00001 returns 14 after 5 bits, 11 bits in all.
        s[64]=-1;f[64]=0; s[65]=14;f[65]=5;
        s[66]=13;f[66]=4; s[67]=13;f[67]=4;
        s[68]=12;f[68]=3; s[69]=12;f[69]=3; s[70]=12;f[70]=3; s[71]=12;f[71]=3;
        { int i=72; for(;i<80;i++){s[i]=11;f[i]=2;} for(;i<96;i++){s[i]=10;f[i]=1;} }
    }

    /**
     * Reads one symbol through a lookup table, following negative lengths
     * into sub-tables for up to {@code cycles} levels, and consumes its bits.
     */
    public static int decodeVlc(BitReader br, PicBuffer table, int cycles) {
        // Primary index is the next `table.size` bits. The table's primary region must therefore
        // span 2^size slots, or the lookup leaves the arrays.
        int vl0 = br.peekBits(table.size);

        short coeff;
        byte flag;

        // A table stores its values in exactly one array: short `coeffs` when sub-table bases
        // exceed the byte range, otherwise byte `samples`. A null `coeffs` picks the byte branch.
        if (table.coeffs == null) {
            // byte-valued table
            coeff = (short) table.samples[vl0];
            flag = table.flags[vl0];

            // A redirect is followed only when the caller allows more than one level. Only then
            // are the first `size` bits consumed here, because a direct hit consumes its own
            // length at the end instead.
            if (cycles > 1 && flag < 0) {
                br.skipBits(table.size);
                // The base is an absolute index into the same array. With `len1` more bits peeked,
                // the sub-table spans slots base to base+2^len1-1.
                int base = coeff;
                int len1 = -flag;
                int vl1 = br.peekBits(len1);
                coeff = (short) table.samples[base + vl1];
                flag = table.flags[base + vl1];

                // Third level works the same way, starting from the second-level slot. It is taken
                // only when `cycles` is above 2 and that slot's flag is again negative.
                if (cycles > 2 && flag < 0) {
                    br.skipBits(len1);
                    int base2 = coeff;
                    int len2 = -flag;
                    int vl2 = br.peekBits(len2);
                    coeff = (short) table.samples[base2 + vl2];
                    flag = table.flags[base2 + vl2];
                }
            }
        } else {
            // Short-valued branch, identical in structure to the byte branch. For coeff-token
            // table 1, a peek of 0 reads base 256 and flag -6.
            coeff = table.coeffs[vl0];
            flag = table.flags[vl0];

            // Following the example, 8 bits are skipped and 6 more peeked; a tail of 0b000010
            // reads slot 258, which holds 63 with length 5.
            if (cycles > 1 && flag < 0) {
                br.skipBits(table.size);
                int base = coeff;
                int len1 = -flag;
                int vl1 = br.peekBits(len1);
                coeff = table.coeffs[base + vl1];
                flag = table.flags[base + vl1];

                if (cycles > 2 && flag < 0) {
                    br.skipBits(len1);
                    int base2 = coeff;
                    int len2 = -flag;
                    int vl2 = br.peekBits(len2);
                    coeff = table.coeffs[base2 + vl2];
                    flag = table.flags[base2 + vl2];
                }
            }
        }

        // Consumes only the length of the final entry, so the total read equals the skipped prefix
        // widths plus this length. A length-0 entry leaves the reader where the last skip put it.
        br.skipBits(flag);
        // The value is returned as an int; a -1 entry yields -1, which callers can tell apart from
        // the non-negative symbol values in these tables.
        return coeff;
    }
}
