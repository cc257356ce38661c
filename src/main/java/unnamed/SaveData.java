/*
 * Keeps the game's settings, saved game and high-score table in a MIDP record store, mirrored in
 * byte arrays that follow the record layout below. load must run first: it reads every record into
 * the arrays, or, when the store does not exist, fills defaults and adds the sixteen records in
 * layout order. Getters decode the arrays without touching the store. Each save method updates its
 * arrays and rewrites only its own records, opening and closing the store around the write. Store
 * errors are ignored, so a failed write can leave the store behind the arrays.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
    /**
     * Reassigned by every open and closed again once the access succeeds.
     */
    private RecordStore store = null;
    
    /**
     * One byte per boolean; 1 means true.
     */
    private byte[] flags                   = new byte[9];      // 9-boolean
    
    private byte[] smoothRotation          = new byte[1];
    private byte[] savedGame               = new byte[1];
    
    private byte[] level                   = new byte[1];
    /**
     * 16-bit score stored low byte first.
     */
    private byte[] score                   = new byte[2];
    /**
     * 10 by 10 board stored row by row, with cell (i, j) at i*10 + j.
     */
    private byte[] board                   = new byte[100];
    
    /**
     * Nine 16-bit scores, two bytes each, low byte first.
     */
    private byte[] bestScores              = new byte[18];
    /**
     * Nine names of six single-byte chars each, one record per name.
     */
    private byte[][] names                 = new byte[9][6];   // 9 strings with max 6 chars per string
    
    //
    // LAYOUT:
    /*
     * Record 1:    flags
     * Record 2:    smoothRotation flag
     * Record 3:    savedGame flag
     * Record 4:    level
     * Record 5:    score
     * Record 6:    board
     * Record 7:    bestScores
     * 
     * Record 8:    names[0]
     * Record 9:    names[1]
     * Record 10:   names[2]
     * Record 11:   names[3]
     * Record 12:   names[4]
     * Record 13:   names[5]
     * Record 14:   names[6]
     * Record 15:   names[7]
     * Record 16:   names[8]
     */
    //
    
    public final void load() {
        // Opening with create false only checks whether the store exists: a missing store clears
        // exist, while any other error leaves exist true, so the read path is still tried.
        boolean exist = true;
        
        try {
            store = RecordStore.openRecordStore("5ElRData", false);
        }
        catch(RecordStoreNotFoundException e) {
            exist = false;
        }
        catch(RecordStoreException e) {
            
        }
        
        try {
            // The check's handle is closed at once; the read path opens the store again.
            if(exist)  store.closeRecordStore();
        }
        catch(RecordStoreNotOpenException e) {
                
        }
        catch(RecordStoreException e) {
            
        }
        
        if(exist) {     // fetch existing data
            try {
                store = RecordStore.openRecordStore("5ElRData", true);
                // Each getRecord copies a record into its array at offset 0; a store error stops
                // the remaining reads and leaves the later arrays as they were.
                store.getRecord(1, flags, 0);
                store.getRecord(2, smoothRotation, 0);
                store.getRecord(3, savedGame, 0);
                store.getRecord(4, level, 0);
                store.getRecord(5, score, 0);
                store.getRecord(6, board, 0);
                store.getRecord(7, bestScores, 0);
                
                for(int i = 0; i < 9; i++) {
                    store.getRecord(8+i, names[i], 0);
                }
                
                store.closeRecordStore();
            }
            catch(RecordStoreException e) {
                
            }
        }
        else            // create brand new data
        {
            // flags
            for(int i = 0; i < 9; i++) {
                flags[i] = 0;
            }
            // On a first run, flag 0 starts set and the other flags start clear.
            flags[0] = 1;
            
            // smooth rotation, and no saved game
            smoothRotation[0] = 1;
            savedGame[0] = 0;
            
            // level, score and board 
            level[0] = 0;
            score[0] = 0;   score[1] = 0;
            for(int i = 0; i < 100; i++) {
                board[i] = 0;
            }
            
            // 9 top scores
            for(int i = 0; i < 18; i++) {
                bestScores[i] = 0;
            }
            
            // 9 names
            for(int i = 0; i < 9; i++) {
                for(int j = 0; j < 6; j++) {
                    names[i][j] = 0;
                }
            }
            
            try {
                // Records go in in layout order, because a new store gives added records IDs
                // counting up from 1, and the getRecord and setRecord calls depend on those IDs.
                store = RecordStore.openRecordStore("5ElRData", true);
                store.addRecord(flags, 0, flags.length);
                store.addRecord(smoothRotation, 0, smoothRotation.length);
                store.addRecord(savedGame, 0, savedGame.length);
                store.addRecord(level, 0, level.length);
                store.addRecord(score, 0, score.length);
                store.addRecord(board, 0, board.length);
                store.addRecord(bestScores, 0, bestScores.length);
                for(int i = 0; i < 9; i++) {
                    store.addRecord(names[i], 0, names[i].length);
                }
                store.closeRecordStore();
            }
            catch(RecordStoreException e) {
                
            }
        }
    }
    
    // fetch data
    public final boolean[] getFlags() {
        // Only a stored 1 counts as true. The result is a new array, so a caller's changes reach
        // the store only through saveFlags.
        boolean[] ret = new boolean[9];
        
        for(int i = 0; i < 9; i++) {
            if(flags[i] == 1) {
                ret[i] = true;
            }
            else {
                ret[i] = false;
            }
        }
        return ret;
    }
    
    public final boolean isSmoothRotation() {
        boolean ret = false;
        if(smoothRotation[0] == 1) {
            ret = true;
        }
        
        return ret;
    }
    
    public final boolean hasSavedGame() {
        boolean ret = false;
        if(savedGame[0] == 1) {
            ret = true;
        }
        
        return ret;
    }
    
    public final int getLevel() {
        // The level is a signed byte, so its range is -128 to 127.
        return level[0];
    }
    
    public final int getScore() {
        int ret;
        int scoreLo;
        int scoreHi;
        
        // Both bytes are made unsigned before they are joined, so scores 0 to 65535 come back
        // intact; e.g. bytes 0x2C, 0x01 give 300.
        if((scoreLo = score[0]) < 0) scoreLo += 256;
        if((scoreHi = score[1]) < 0) scoreHi += 256;
        
        ret = (scoreHi << 8) | scoreLo;
        
        return ret;
    }
    
    public final byte[][] getBoard() {
        // Unpacks the flat board into a new 10 by 10 array, with row i taken from bytes i*10 to
        // i*10+9.
        byte[][] ret = new byte[10][10];
        
        for(int i = 0; i < 10; i++) {
            for(int j = 0; j < 10; j++) {
                ret[i][j] = board[i*10 + j];
            }
        }
        
        return ret;
    }
    
    public final int[] getBestScores() {
        int[] ret = new int[9];
        
        int lo, hi;
        
        for(int i = 0; i < 9; i++) {
            // Decodes entry i from bytes 2i and 2i+1, low byte first, as getScore does.
            if((lo = bestScores[i * 2]) < 0) lo += 256;
            if((hi = bestScores[(i * 2) + 1]) < 0) hi += 256;
            
            ret[i] = hi << 8;
            ret[i] |= lo;
        }
        
        return ret;
    }
    
    public final String[] getNames() {
        String[] ret = new String[9];
        
        for(int i = 0; i < 9; i++) {
            // Every name comes back six chars long; unused slots are char 0, and sign extension
            // turns bytes above 127 into chars from 0xFF80 upward.
            ret[i] = "";
            for(int j = 0; j < 6; j++) {
                ret[i] += (char) names[i][j];
            }
        }
        
        return ret;
    }
    
    // setter funcs
    public final void resetGame() {
        // Clears the saved-game flag, level, score and board, then rewrites records 3 to 6; flags,
        // best scores and names are left alone.
        savedGame[0] = 0;
        
        level[0] = 0;
        score[0] = 0;   score[1] = 0;
        for(int i = 0; i < 100; i++) {
            board[i] = 0;
        }
                
        try {
            store = RecordStore.openRecordStore("5ElRData", true);
            store.setRecord(3, savedGame, 0, savedGame.length);
            store.setRecord(4, level, 0, level.length);
            store.setRecord(5, score, 0, score.length);
            store.setRecord(6, board, 0, board.length);
            store.closeRecordStore();
        }
        catch(RecordStoreException e) {

        }
    }
    
    public final void save(int _level, int _score, byte[][] _board) {
        // Marks that a saved game exists; this writes records 3 to 6, the same ones resetGame
        // clears.
        savedGame[0] = 1;
        
        // The level is cut to 8 bits and the score to 16 bits; e.g. a score of 70000 is stored as
        // 4464.
        level[0] = (byte) _level;
        score[0] = (byte) ((_score) & 0xFF);
        score[1] = (byte) ((_score >> 8) & 0xFF);
        
        // _board must be at least 10 by 10, and only its first 10 by 10 cells are kept.
        for(int i = 0; i < 10; i++) {
            for(int j = 0; j < 10; j++) {
                board[i*10 + j] = _board[i][j];
            }
        }
                
        try {
            store = RecordStore.openRecordStore("5ElRData", true);
            store.setRecord(3, savedGame, 0, savedGame.length);
            store.setRecord(4, level, 0, level.length);
            store.setRecord(5, score, 0, score.length);
            store.setRecord(6, board, 0, board.length);
            store.closeRecordStore();
        }
        catch(RecordStoreException e) {

        }
    }
    
    public final void saveFlags(boolean[] _flags) {
        // _flags needs at least 9 entries; all nine flags are written to record 1.
        for(int i = 0; i < 9; i++) {
            if(_flags[i]) flags[i] = 1;
            else flags[i] = 0;
        }
        
        try {
            store = RecordStore.openRecordStore("5ElRData", true);
            store.setRecord(1, flags, 0, flags.length);
            store.closeRecordStore();
        }
        catch(RecordStoreException e) {

        }
    }
    
    public final void saveBestScores(int[] _bestScores) {
        int lo, hi;
        
        // Splits each of the nine scores into a low and a high byte, the reverse of getBestScores;
        // bits above 16 are lost.
        for(int i = 0; i < 9; i++) {
            lo = (_bestScores[i]) & 0xFF;
            bestScores[i * 2] = (byte) lo;
            hi = (_bestScores[i] >> 8) & 0xFF;
            bestScores[i * 2 + 1] = (byte) hi;
        }
        
        try {
            store = RecordStore.openRecordStore("5ElRData", true);
            store.setRecord(7, bestScores, 0, bestScores.length);
            store.closeRecordStore();
        }
        catch(RecordStoreException e) {

        }
    }
    
    public final void saveNames(String[] _names) {
        // Each of the nine names needs at least six chars. Only the low byte of each char is kept,
        // so getNames gives back the same char only for values up to 127.
        for(int i = 0; i < 9; i++) {
            for(int j = 0; j < 6; j++) {
                names[i][j] = (byte) _names[i].charAt(j);
            }
        }
        
        try {
            store = RecordStore.openRecordStore("5ElRData", true);
            for(int i = 0; i < 9; i++) {
                store.setRecord(8+i, names[i], 0, names[i].length);
            }
            store.closeRecordStore();
        }
        catch(RecordStoreException e) {

        }
    }
    
}
