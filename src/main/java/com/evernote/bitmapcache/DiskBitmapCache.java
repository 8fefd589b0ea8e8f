/*
 * Stores byte records and Android bitmaps on disk under byte-array keys, using one memory-mapped
 * index file and a series of fixed-size memory-mapped data files that are only ever appended to.
 * Every put appends an entry header to the index and a record to the current data file, rolling
 * over to a new numbered data file when it fills. An in-memory HashMap from key to IndexEntry
 * locates each record and is rebuilt from the index on open. Deleting or overwriting a key only
 * sets a deleted flag on both copies; compact copies the surviving records into tmp_ files, swaps
 * them in and reopens. With a map limit set, data files are mapped lazily and the least recently
 * used one is unmapped to make room; the public operations are synchronized on the instance.
 */
package com.evernote.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * disk image cache
 * maintains an in memory table of keys with pointers into the index and data files
 *
 */
public class DiskBitmapCache implements BitmapCache {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(DiskBitmapCache.class);

    /**
     * Construction settings. Both sizes are fixed mapping lengths in bytes that the files are
     * never grown past. A maxMemoryMaps of -1 maps every data file at open and never unloads any;
     * any other value limits how many data files stay mapped.
     */
    public static class Settings2 {
        public String directory;
        public String prefix;
        public int indexFileSize;
        public int dataFileSize;
        public short maxMemoryMaps = -1;
    }

    /**
     * Thrown when free space cannot be confirmed before creating the index or a new data file (see
     * hasSpace).
     */
    public static class NoSpaceException extends Exception {
        public NoSpaceException(String msg) {
            super(msg);
        }
    }

    /**
     * Ordinals of the platform's Bitmap.Config values, matched against the config ordinal stored
     * in a bitmap record's trailer to rebuild the bitmap in getBitmap.
     */
    private static final int ARGB_8888_ORDINAL = Bitmap.Config.ARGB_8888.ordinal();
    private static final int RGB_565_ORDINAL = Bitmap.Config.RGB_565.ordinal();
    private static final int ARGB_4444_ORDINAL = Bitmap.Config.ARGB_4444.ordinal();
    private static final int ALPHA_8_ORDINAL = Bitmap.Config.ALPHA_8.ordinal();

    /**
     * In-memory locator for one live record, built either while scanning the index on open or when
     * a record is written.
     */
    private static class IndexEntry {
        /**
         * Numeric id of the data file holding the record, as in prefix_data_<id>.dat, read back
         * from its single stored byte as unsigned.
         */
        int mapId;
        /**
         * Byte offset of the record's EVD header inside that data file.
         */
        int dataPos;
        /**
         * Byte offset of this entry's EVI header inside the index file; its flags byte sits at +3
         * and its access time at +4.
         */
        int indexPos;
        long lastAccessTime; //last access time of image
        /**
         * The key bytes wrapped as a ByteBuffer, which is also the HashMap key, so lookups compare
         * key contents rather than array identity.
         */
        ByteBuffer key;
    }

    /**
     * Details of a record that readRecord may be asked to report; every caller passes none.
     */
    private static class RecordInfo {
    }

    /**
     * One mapped data file plus the uptime-clock time it was last used, which unloadOldestMap
     * compares to pick the map to drop.
     */
    private static class MemoryMap {
        protected MappedByteBuffer buffer;
        protected long lastAccessTime; //last memory map access time
    }

    private final String directory;
    private final String prefix;
    private final int indexFileSize;
    private final int dataFileSize;
    /**
     * Either -1 for no limit or the most data files kept mapped at once.
     */
    private final short maxMemoryMaps;

    /**
     * Mapping of the live index file; its position is the append point for the next entry header.
     */
    private MappedByteBuffer indexBuffer;
    /**
     * Live, non-deleted records by key; deleted entries are not added back when the index is
     * scanned on reopen.
     */
    private HashMap<ByteBuffer, IndexEntry> entries = new HashMap<ByteBuffer, IndexEntry>();
    /**
     * Offset of the flags byte (entry start + 3) of the index entry that currently carries the
     * last-entry bit, or -1 before any entry is known.
     */
    private int lastEntryPos = -1; //flags position of the last index entry
    /**
     * Mapped data files by id; without a limit it holds every data file, otherwise only those
     * currently loaded.
     */
    private HashMap<Integer, MemoryMap> memoryMaps = new HashMap<Integer, MemoryMap>();
    /**
     * Mapping of the data file currently being appended to; its position is where the next record
     * goes, so readers must restore it after seeking.
     */
    private MappedByteBuffer dataBuffer;
    /**
     * Id of the data file dataBuffer maps; written into each new index entry as its map index.
     */
    private Integer currentMapIndex = -1;
    /**
     * Id the next created data file will take.
     */
    private int nextMapId = 1;
    /**
     * Flags-byte offset (record start + 3) of the last record in the current data file, or -1 when
     * that file is still empty.
     */
    private int lastDataPos = -1; //flags position of the last data record

    /**
     * Number of data files as tracked here; used by compact's space estimate and by getStats when
     * a map limit is set.
     */
    private int dataFileCount;
    /**
     * Count of deleted entries, mirrored into the index header at byte offset 3 on each delete.
     */
    private int deletedCount;

    //header layouts
    private static class IndexHeader {
        /**
         * The header occupies 39 bytes: magic at 0, deletedCount at 3, mapCount at 7, nextMapId at
         * 11, lastEntryPos at 15, lastDataPos at 19, createdTime at 23 and modifiedTime at 31, so
         * the first entry starts at offset 39.
         */
        byte[] magic = new byte[3];
        int deletedCount;
        int mapCount;
        int nextMapId;
        int lastEntryPos;
        int lastDataPos;
        long createdTime;
        long modifiedTime;

        /**
         * Writes the header at the buffer's current position, which is 0 for a freshly mapped
         * index; afterwards only deletedCount is rewritten in place, by deleteEntry.
         */
        void write(MappedByteBuffer buf) throws IOException {
                magic[0] = 'E';
                magic[1] = 'V';
                magic[2] = 'M';
                buf.put(magic);
                buf.putInt(deletedCount);
                buf.putInt(mapCount);
                buf.putInt(nextMapId);
                buf.putInt(lastEntryPos);
                buf.putInt(lastDataPos);
                buf.putLong(createdTime);
                buf.putLong(modifiedTime);
        }
    }

    /**
     * An entry header takes 19 bytes plus the key: magic, flags, access time, one-byte map index,
     * data position and a two-byte key length, at the offsets noted beside each field. One
     * instance is reused as scratch by readIndexEntries and writeRecord.
     */
    private static class EntryHeader {
        //magic EVI     (3 bytes) 0
        byte[] magic = new byte[3]  ;//the magic marker
        //flags   (1 byte)  3
        byte flags;//bit 0 = last entry,bit 5 = deleted, other bits not used
        //lastaccesstime  (8 bytes) 4
        long lastAccessTime;//last access time of the entry, will be overwritten for every access
        //mapindex (1 bytes)   12
        byte mapIndex = -1;//index of data file
        //datapos  (4 bytes)   13
        int dataPos = -1;//location of data record
        //keysize  (2 bytes)  17
        byte[] key;

        /**
         * Appends the entry at the buffer's position and leaves the position just past the key,
         * where the next entry will go; the key length is stored as a short.
         */
        void write(MappedByteBuffer buf) throws IOException {
            magic[0] = 'E';
            magic[1] = 'V';
            magic[2] = 'I';
            buf.put(magic);
            buf.put(flags);
            buf.putLong(lastAccessTime);
            buf.put(mapIndex);
            buf.putInt(dataPos);
            buf.putShort((short)key.length);
            buf.put(key);
        }

        /**
         * Reads one entry at the buffer's position and advances past it; for the first entry, the
         * IOException on a wrong magic is what readIndexEntries treats as an index holding only
         * its header.
         */
        void read(MappedByteBuffer buf) throws IOException {
            buf.get(magic);
            if (magic[0] != 'E'|| magic[1] != 'V' || magic[2] != 'I') {
                throw new IOException("invalid header");
            }
            flags = buf.get();
            lastAccessTime = buf.getLong();
            mapIndex = buf.get();
            dataPos = buf.getInt();
            int keyLen = buf.getShort();
            key = new byte[keyLen];
            buf.get(key);
        }
   }

    //data file header
    private static class DataHeader {
        //magic EVD  (3 bytes) 0
        byte[] magic = new byte[3]  ;//the magic marker
        //flags   (1 byte)  3
        byte flags;//bit 0 = last record,bit 5 = deleted, other bits not used
        //keysize  (2 bytes)  4
        byte[] key;
        //data length  (4 bytes) after the key
        int dataLength;

        /**
         * A data record is this header, 10 bytes plus the key, followed by dataLength payload
         * bytes; the flags byte at record start + 3 carries the last-record bit 0x01 and the
         * deleted bit 0x20.
         */
        void write(MappedByteBuffer buf) throws IOException {
            magic[0] = 'E';
            magic[1] = 'V';
            magic[2] = 'D';
            buf.put(magic);
            buf.put(flags);
            buf.putShort((short)key.length);
            buf.put(key);
            buf.putInt(dataLength);
        }

        /**
         * Header length only, excluding the payload; for an 8-byte key it is 3 + 1 + 2 + 8 + 4 =
         * 18.
         */
        public int size() {
            return 3 + 1 + 2 + key.length + 4;
        }
    }

    /**
     * Shared scratch headers; writeRecord resets their flags and positions before each use, so no
     * values carry over between records.
     */
    private EntryHeader entryHeader = new EntryHeader();//header for entry in index file
    private DataHeader dataHeader = new DataHeader();//header for entry in data file
    private IndexHeader indexHeader = new IndexHeader();

    /**
     * Compressed records are decoded with RGB_565 as the preferred config, set in the constructor.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * State of the compaction target files, mirroring the live fields above; filled by writeRecord
     * in compact mode and cleared by resetState(true).
     */
    private HashMap<ByteBuffer, IndexEntry> compactEntries = new HashMap<ByteBuffer, IndexEntry>();
    private int compactLastEntryPos = -1; //flags position of the last index entry
    private Integer compactMapIndex = -1;
    private int compactNextMapId = 1;
    private int compactLastDataPos = -1; //flags position of the last data record
    private MappedByteBuffer compactDataBuffer;
    private MappedByteBuffer compactIndexBuffer;

    /**
     * Rejects a null directory or prefix, creates the directory if missing, then opens or creates
     * the index, which in turn opens or creates the data files.
     */
    public DiskBitmapCache(Settings2 settings) throws Exception {

        LOG.debug("ctor", null);
        if (settings.directory == null ||
                settings.prefix == null) {
            throw new IllegalArgumentException();
        }

        File file = new File(settings.directory);

        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            throw new IllegalArgumentException("not a directory");
        }

        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        directory = settings.directory;
        prefix = settings.prefix;
        indexFileSize = settings.indexFileSize;
        dataFileSize = settings.dataFileSize;
        maxMemoryMaps = settings.maxMemoryMaps;
        // For directory /c and prefix img the index is /c/img_index.dat.
        File indexFile = new File(directory + File.separator + prefix + "_" + "index.dat");
        openIndexFile(indexFile, false);
    }

    /**
     * Data file path for an id; for directory /c, prefix img and id 2 this is /c/img_data_2.dat,
     * or /c/tmp_img_data_2.dat for a compaction target.
     */
    protected String dataFileName(Integer mapIndex, boolean compact) {
        if (!compact) {
            return directory + File.separator + prefix + "_data_" + mapIndex +".dat";
        } else {
            return directory + File.separator + "tmp_" + prefix + "_data_" + mapIndex +".dat";
        }
    }

    /**
     * Final step of compaction: removes this cache's live .dat files, then renames every tmp_*.dat
     * file in the directory by stripping the tmp_ prefix, so tmp_img_index.dat becomes
     * img_index.dat. Failures are logged, not thrown.
     */
    private void promoteTempFiles() {
        try {
            // Deleting first frees the target names, since the renames reuse them.
            deleteStaleFiles();
            File dir = new File(directory);
            if (!dir.exists()) {
                return;
            }
            File[] stales = dir.listFiles();
            for (File stale : stales) {
                String fileName = stale.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".dat")) {
                    if (fileName.startsWith("tmp_")) {
                        String newFileName = fileName.substring(4);
                        String fullPath = stale.getParent() + File.separatorChar + newFileName;
                        boolean ret = stale.renameTo(new File(fullPath));
                        LOG.debug("switched file " + fileName + " to " + fullPath + " ret = " + ret, null);
                    }
                }
            }
        } catch(Throwable t) {
            LOG.error("deleteTempKeystore", t);
        }
    }

    //deletes all non-temporary data and index files of this cache
    private void deleteStaleFiles() {
        try {
            File dir = new File(directory);
            if (!dir.exists()) {
                return;
            }
            File[] stales = dir.listFiles();
            for (File stale : stales) {
                String fileName = stale.getName();
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".dat")) {
                    // Matches by substring, so any .dat file whose name contains the prefix
                    // anywhere counts as part of this cache.
                    if (fileName.indexOf(prefix) != -1) {
                        if (!fileName.startsWith("tmp_")) {
                            boolean ret = stale.delete();
                            LOG.debug("deleted:" + ret + " :" + stale.getAbsolutePath(), null);
                        }
                    }
                }
            }
        } catch(Throwable t) {
            LOG.error("deleteKeystore", t);
        }
    }

    /**
     * Maps the index file at indexFileSize bytes, either the live one or, when compact is set, the
     * tmp_ target. A live index that already exists is scanned into memory; a new one, which every
     * compact target is, gets a fresh header and a first data file.
     */
    private void openIndexFile(File indexFile, boolean compact) throws Exception {

        boolean indexFileExisted = false;
        if (!compact) {
            if (indexFile.exists()) {
                LOG.debug("index file exists", null);
                indexFileExisted = true;
            } else {
                LOG.debug("index file does not exist", null);
                // With no index, leftover data files cannot be located, so they are removed before
                // starting over; the space check then guards the new files.
                deleteStaleFiles();
                if (!hasSpace()) {
                    LOG.error("disk space not available", null);
                    throw new NoSpaceException("openIndexfile: no space left");
                }
            }
        } else {
            // A compaction target always starts from scratch, so tmp_ files left by an earlier
            // compaction are deleted first.
            try {
                File dir = new File(directory);
                if (dir.exists()) {
                    File[] stales = dir.listFiles();
                    for (File stale : stales) {
                        String fileName = stale.getName();
                        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".dat")) {
                            if (fileName.startsWith("tmp_")) {
                                boolean ret = stale.delete();
                                LOG.debug("deleted tmp:" + ret + " :" + stale.getAbsolutePath(), null);
                            }
                        }
                    }
                }
            } catch(Throwable t) {
                LOG.error("deleteTempKeystore", t);
            }
        }
        LOG.debug("opening index file compact = " + compact, null);

        // Open the file and then get a channel from the stream
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            // Mode rw creates the file if absent; mapping READ_WRITE over indexFileSize bytes
            // grows the file to that size.
            randomAccessFile = new RandomAccessFile(indexFile.getAbsolutePath(), "rw");
            fileChannel = randomAccessFile.getChannel();

            if (!compact) {
                indexBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE,
                        0, indexFileSize);
            } else {
                compactIndexBuffer = fileChannel.map(FileChannel.MapMode.READ_WRITE,
                        0, indexFileSize);
            }

            // Closing the file and channel right after mapping is fine because a mapping stays
            // valid independently of the channel that created it.
            randomAccessFile.close();
            randomAccessFile = null;
            fileChannel.close();
            fileChannel = null;
        } catch (Exception e) {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
            if (fileChannel != null) {
                fileChannel.close();
                fileChannel = null;
            }
            if (!compact) {
                indexBuffer = null;
            } else {
                compactIndexBuffer = null;
            }
            throw e;
        }
        LOG.debug("index file opened", null);
        if (!indexFileExisted) {
            // A new index starts with no deletions; the header's other fields are written as they
            // currently stand in indexHeader.
            indexHeader.deletedCount = 0;
            if (!compact) {
                indexHeader.write(indexBuffer);
                indexBuffer.force();
            } else {
                indexHeader.write(compactIndexBuffer);
                compactIndexBuffer.force();
            }
            LOG.debug("creating new data file compact = " + compact, null);
            // Writing the header left the buffer at offset 39, which is where the first entry
            // header will be appended.
            createDataFile(compact);
        } else {
            LOG.debug("reading existing entries", null);
            readIndexEntries();
        }
    }

    /**
     * Requires free space above one data file plus the index plus 1 MiB; for an 8 MiB data file
     * and a 1 MiB index that is more than 10 MiB.
     */
    private boolean hasSpace() {
        long reqd = (dataFileSize + indexFileSize + 1*1024*1024);
        //space is assumed to be available when it cannot be determined
        boolean spaceAvailable = true;
        try {
            StatFs fs = new StatFs(directory);
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            long available = blockSize * availableBlocks;
            if (available > reqd) {
                LOG.debug("space available = " + available + " directory = " + directory, null);
                spaceAvailable = true;
            } else {
                spaceAvailable = false;
            }
        } catch(Exception e) {
        }
        return spaceAvailable;
    }

    /**
     * Rebuilds memory state from an existing index: validates the header, walks entries from
     * offset 39 until one carries the last-entry bit, records live entries and the ids of data
     * files they use, then maps data files and positions the current one after its last record. It
     * leaves indexBuffer just past the last entry, the append point for writeRecord.
     */
    private void readIndexEntries() throws Exception {
        //read previous entries
        LOG.debug("readIndexEntries", null);
        EntryHeader entryHeader = this.entryHeader;
        boolean begin = true;
        boolean lastEntry = false;
        int lastMapIndex = 0;

        indexBuffer.get(indexHeader.magic);
        if (indexHeader.magic[0] != 'E'|| indexHeader.magic[1] != 'V' || indexHeader.magic[2] != 'M') {
            throw new IOException("invalid info header");
        }
        indexHeader.deletedCount = indexBuffer.getInt();
        indexHeader.mapCount = indexBuffer.getInt();
        indexHeader.nextMapId = indexBuffer.getInt();
        indexHeader.lastEntryPos = indexBuffer.getInt();
        indexHeader.lastDataPos = indexBuffer.getInt();
        indexHeader.createdTime = indexBuffer.getLong();
        indexHeader.modifiedTime = indexBuffer.getLong();

        // Only the deleted count is taken from the header; positions and map ids are recovered
        // from the entries themselves.
        deletedCount = indexHeader.deletedCount;

        loop:
            while (!lastEntry) {
                entryHeader.flags = 0;
                entryHeader.mapIndex = -1;
                entryHeader.dataPos = -1;
                int entryPos = indexBuffer.position();
                try {
                    entryHeader.read(indexBuffer);
                } catch(Exception e) {
                    // A bad first entry means the index holds only its header, as right after it
                    // was created; a bad later entry means the chain is broken, so the open fails.
                    if (!begin) {
                        LOG.error("NOT-BEGIN", e);
                        throw e;
                    } else {
                        LOG.error("BEGIN", e);
                        // Registers nextMapId, which is 1 on a fresh instance or after resetState
                        // and is the id createDataFile gave the first file, as the current data
                        // file, and rewinds so the next entry is written at the header's end.
                        memoryMaps.put(nextMapId, null);
                        currentMapIndex = nextMapId++;
                        indexBuffer.position(entryPos);
                        break loop;//no valid first entry, start over in a new data file
                    }
                }

                // Bit 0x01 marks the chain's last entry and bit 0x20 a deleted one, as set by
                // writeRecord and deleteEntry.
                lastEntry = (entryHeader.flags & 0x01) == 0x01;
                boolean deleted = (entryHeader.flags & 0x20) == 0x20;
                if (deleted) {
                    // A deleted last entry is skipped as a record but still fixes the append
                    // state: its flags offset, data file id and data record position.
                    if (lastEntry) {
                        // entryPos + 3 is the flags byte that writeRecord will toggle when it
                        // appends after this entry.
                        lastEntryPos = entryPos + 3;
                        currentMapIndex = entryHeader.mapIndex & 0xFF;
                        lastMapIndex = currentMapIndex;
                        lastDataPos = entryHeader.dataPos;
                        nextMapId = currentMapIndex + 1;
                        memoryMaps.put(currentMapIndex, null);
                        LOG.debug("last index+deleted entry pos:" + lastEntryPos + " current memory map index:"
                                + currentMapIndex + " data_last_header_pos:" + lastDataPos + " next memory map id:" + nextMapId, null);
                    }
                } else {

                    IndexEntry newEntry = new IndexEntry();

                    ByteBuffer buf = ByteBuffer.wrap(entryHeader.key);
                    // The map index is one signed byte on disk; masking with 0xFF restores ids
                    // above 127, so a stored -56 reads back as 200.
                    newEntry.mapId = entryHeader.mapIndex & 0xFF;
                    newEntry.dataPos = entryHeader.dataPos;
                    newEntry.indexPos = entryPos;
                    newEntry.lastAccessTime = entryHeader.lastAccessTime;
                    newEntry.key = buf;

                    this.entries.put(buf, newEntry);
                    // Only the id is noted here, with a null placeholder; the files are mapped
                    // after the scan.
                    memoryMaps.put(newEntry.mapId, null);
                    if (lastEntry) {
                        lastEntryPos = entryPos + 3;
                        currentMapIndex = newEntry.mapId;
                        lastDataPos = newEntry.dataPos;
                        nextMapId = currentMapIndex + 1;
                        LOG.debug("last index entry pos:" + lastEntryPos + " current memory map index:" + currentMapIndex
                                + " data_last_header_pos:" + lastDataPos + " next memory map id:" + nextMapId, null);
                        lastMapIndex = currentMapIndex;
                    }
                }
                begin = false;
            }
        // Maps the noted data files into a new table: all of them with no limit, only the current
        // one with a limit, leaving the rest for loadMemoryMap. A file chosen for mapping that is
        // missing on disk fails the open.
        Iterator<Integer> iterMaps = memoryMaps.keySet().iterator();
        HashMap<Integer, MemoryMap> newMemoryMaps = new HashMap<Integer, MemoryMap>();
        boolean foundMap = true;
        while (iterMaps.hasNext()) {
            Integer index = iterMaps.next();
            if (maxMemoryMaps != -1) {
                foundMap = (currentMapIndex == index);
            }
            if (foundMap) {
                String dataFilePath = dataFileName(index, false);
                File dataFile = new File(dataFilePath);
                if (!dataFile.exists()) {
                    LOG.error("data file:" + dataFilePath +" does not exist", null);
                    throw new IOException("data file:" + dataFilePath + " does not exist");
                } else {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(dataFilePath, "rw");
                    FileChannel channel = randomAccessFile.getChannel();
                    MappedByteBuffer mapBuf = channel.map(FileChannel.MapMode.READ_WRITE, 0, dataFileSize);
                    randomAccessFile.close();
                    channel.close();
                    MemoryMap newMap = new MemoryMap();
                    newMap.buffer = mapBuf;
                    newMap.lastAccessTime = SystemClock.uptimeMillis();
                    newMemoryMaps.put(index, newMap);
                    LOG.debug("datafile opened:" + dataFilePath  + " mappedbuffer:" + mapBuf, null);
                    if (currentMapIndex == index) {
                        dataBuffer = mapBuf;
                        // With no record yet in the current file, the buffer stays at position 0,
                        // where the next record goes.
                        if (lastDataPos == -1) {
                            LOG.debug("last data[" + index + "] entry pos:" + lastDataPos, null);
                            break;
                        }
                        // Skips over the last record (header, key, payload) so dataBuffer's
                        // position becomes the append point; a record at 100 with a 5-byte key and
                        // 40 data bytes ends at 100 + 10 + 5 + 40 = 155.
                        mapBuf.position(lastDataPos);
                        byte[] magic = new byte[3];
                        dataBuffer.get(magic);
                        if (magic[0] != 'E' || magic[1] != 'V' || magic[2] != 'D') {
                            throw new IOException("invalid header");
                        }
                        dataBuffer.get(); //flags
                        int keyLen = dataBuffer.getShort();
                        dataBuffer.position(dataBuffer.position() + keyLen);
                        int dataLen = dataBuffer.getInt();
                        dataBuffer.position(dataBuffer.position() + dataLen);
                        // Converts the record start into its flags-byte offset, the form
                        // writeRecord expects.
                        lastDataPos += 3;
                        LOG.debug("last data[" + index + "] entry pos:" + lastDataPos, null);
                    }
                }
            }
        }
        // Ids that were only noted, not mapped, drop out here, so with a limit the table holds
        // just the current file.
        memoryMaps.clear();
        memoryMaps = newMemoryMaps;
        // The data file count is taken as the last entry's data file id, ids being handed out
        // upward from 1.
        dataFileCount = lastMapIndex;
        // No current data file was mapped, so a new one is created and becomes the append target.
        if (dataBuffer == null) {
            createDataFile(false);
        }
    }

    /**
     * Creates and maps the next data file at dataFileSize bytes. In live mode it becomes the
     * append target with an empty last-record position and is added to the loaded maps; in compact
     * mode it replaces compactDataBuffer after the previous one is flushed.
     */
    private void createDataFile(boolean compact) throws Exception {
        File dataFile;

        LOG.debug("createDatafile: compact =" + compact, null);
        if (!compact) {
            dataFile = new File(dataFileName(nextMapId, compact));
        } else {
            if (compactDataBuffer != null) {
                compactDataBuffer.force();
                compactDataBuffer = null;
            }
            dataFile = new File(dataFileName(compactNextMapId, compact));
        }

        // A leftover file under the new id is deleted so the new file does not carry old contents;
        // the space check runs only when no file is being replaced.
        boolean fileExists = dataFile.exists();
        if (fileExists) {
            boolean ret = dataFile.delete();
            LOG.debug("data file already existed:" + dataFile.getAbsolutePath() + " ret = " + ret, null);
        } else {
            if (!hasSpace()) {
                throw new NoSpaceException("data file:no space left");
            }
        }
        LOG.debug("createDatafile:" + dataFile.getAbsolutePath(), null);
        RandomAccessFile randomAccessFile = null;
        FileChannel channel = null;
        try {
            randomAccessFile = new RandomAccessFile(dataFile, "rw");
            channel = randomAccessFile.getChannel();
            MappedByteBuffer mapBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, dataFileSize);
            randomAccessFile.close();
            channel.close();

            //add to our list
            if (!compact) {
                // The id counters advance only after the mapping succeeds, so a failed creation is
                // retried under the same id.
                currentMapIndex = nextMapId;
                lastDataPos = -1;
                dataBuffer = mapBuffer;
                MemoryMap newMap = new MemoryMap();
                newMap.buffer = dataBuffer;
                newMap.lastAccessTime = SystemClock.uptimeMillis();
                memoryMaps.put(nextMapId, newMap);
                nextMapId++;
                dataFileCount++;
            } else {
                compactMapIndex = compactNextMapId;
                compactLastDataPos = -1;
                compactDataBuffer = mapBuffer;
                compactNextMapId++;
            }
        } catch(Exception e) {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
            if (channel != null) {
                channel.close();
                channel = null;
            }
            throw e;
        }

        if (!compact) {
            LOG.debug("created new datafile:" + dataFile + " next memory map counter:" + nextMapId, null);
        } else {
            LOG.debug("compact:created new datafile:" + dataFile + " next memory map counter:" + compactNextMapId, null);
        }
    }

    /**
     * Used only when a map limit is set. Once the loaded maps reach that limit, it unmaps the one
     * with the oldest lastAccessTime, never the current append target, after forcing its changes
     * to disk. It does nothing when the current file is the only candidate.
     */
    private void unloadOldestMap() {
        if (memoryMaps.size() >= maxMemoryMaps) {
            Set<Map.Entry<Integer, MemoryMap>> entries = memoryMaps.entrySet();
            int oldestMapIndex = -1;
            long time = -1;
            for(Map.Entry<Integer, MemoryMap> entry : entries) {
                if (oldestMapIndex == -1) {
                    MemoryMap mapBuffer = entry.getValue();
                    // Identity comparison with dataBuffer excludes the file receiving appends.
                    if (mapBuffer.buffer == dataBuffer) {
                        continue;
                    }

                    oldestMapIndex = entry.getKey();
                    time = mapBuffer.lastAccessTime;
                } else {
                    MemoryMap mapBuffer = entry.getValue();
                    if (mapBuffer.buffer == dataBuffer) {
                        continue;
                    }

                    long lastAccessTime = mapBuffer.lastAccessTime;
                    if (lastAccessTime < time) {
                        time = lastAccessTime;
                        oldestMapIndex = entry.getKey();
                    }
                }
            }
            if (oldestMapIndex == -1) {
                return;
            }
            MemoryMap mapBuffer = memoryMaps.get(oldestMapIndex);
            // Flushes pending writes before the map is dropped; a later access remaps it through
            // loadMemoryMap.
            mapBuffer.buffer.force();
            mapBuffer.buffer = null;
            memoryMaps.remove(oldestMapIndex);
        }

    }

    /**
     * Stores already-encoded image bytes in the bitmap record layout: the data, then its length in
     * the width slot, 0 for the height and 1000 as the config marker. A 500-byte input becomes a
     * 512-byte record; a null data array stores nothing.
     */
    @Override
    synchronized public void putCompressed(byte[] key, byte[] data) throws Exception {
        if (data != null) {
            int byteCount = data.length + 4 + 4 + 4;
            byte[] record = new byte[byteCount];
            ByteBuffer imageBuffer = ByteBuffer.wrap(record);
            imageBuffer.put(data);
            imageBuffer.putInt(data.length);
            imageBuffer.putInt(0);
            imageBuffer.putInt(1000);
            LOG.debug("store compressed bitmap bytes written = " + byteCount, null);
            put(key, record);
        }
    }

    /**
     * Marks the key's record deleted on disk and drops it from memory; returns false for a null,
     * empty or unknown key.
     */
    @Override
    synchronized public boolean delete(byte[] key) throws Exception {
        LOG.debug("delete", null);
        boolean deleted = false;
        if (key == null || key.length == 0) {
            return deleted;
        }

        ByteBuffer keyBuf = ByteBuffer.wrap(key);
        IndexEntry indexEntry = this.entries.get(keyBuf);
        if (indexEntry == null) {
            return deleted;
        }

        deleteEntry(indexEntry, keyBuf);
        deleted = true;
        return deleted;
    }

    /**
     * Sets the deleted bit 0x20 on both the data record and the index entry and persists the new
     * deleted count; the space stays used until compact rewrites the files. With a limit set, the
     * data file is loaded first if it is not mapped.
     */
    private void deleteEntry(IndexEntry indexEntry, ByteBuffer keyBuf) throws Exception {
        this.entries.remove(keyBuf);

        deletedCount++;
        MemoryMap memoryMap = memoryMaps.get(indexEntry.mapId);
        if (memoryMap == null && maxMemoryMaps != -1) {
            loadMemoryMap(indexEntry.mapId);
        }

        memoryMap = memoryMaps.get(indexEntry.mapId);
        MappedByteBuffer buffer = memoryMap.buffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        // The flags byte of a data record is 3 bytes past its start; absolute get and put leave
        // the buffer's append position alone.
        byte dataFlag = buffer.get(indexEntry.dataPos + 3);
        dataFlag |= 0x20;
        buffer.put(indexEntry.dataPos + 3, dataFlag);
        buffer.force();


        byte flag = indexBuffer.get(indexEntry.indexPos + 3);
        flag |= 0x20; //setdeleted bit
        // Offset 3 of the index header is deletedCount, which a reopen reads back and compact mode
        // 2 checks.
        indexBuffer.putInt(3, deletedCount);
        indexBuffer.put(indexEntry.indexPos + 3, flag);
        indexBuffer.force();
    }

    /**
     * Rewrites the live records into tmp_ files, swaps them in and reopens. Mode 1 keeps the
     * newSize most recently accessed entries, where newSize is the entry count divided by factor;
     * any other mode keeps all live entries and runs only after some deletions. Returns true when
     * the swap finished and false when it was skipped or failed; errors are reported rather than
     * thrown.
     */
    @Override
    synchronized public boolean compact(int mode, float factor) throws Exception {
        LOG.debug("compact:", null);
        try {
            StatFs fs = new StatFs(directory);
            long blockSize = fs.getBlockSize();
            long availableBlocks = fs.getAvailableBlocks();
            long available = blockSize * availableBlocks;
            // The copy can need as much room as all current files; with 3 data files of 4 MiB and
            // a 1 MiB index the requirement is 3 × 4 + 1 + 1 = 14 MiB.
            long reqd = dataFileCount*((long)dataFileSize) +  ((long)indexFileSize) + 1*1024*1024;

            if (available < reqd) {
                LOG.debug("compact: space not available = " + available + " reqd = " + reqd + " directory = " + directory, null);
                return false;
            }

            Iterator<Map.Entry<ByteBuffer, IndexEntry>> iter = null;
            long now = 0;
            List<IndexEntry> sortedEntries = null;

            int total = entries.size();
            int newSize;
            if (mode == 1) { //keep only the most recently used entries
                long sortStart = System.nanoTime();
                if (total < 10) {
                    LOG.debug("compact:not compacting too few items:" + total + " min =10", null);
                    return false;
                }

                // The cast truncates: with 105 entries and factor 2.0 the top 52 are kept, while
                // factor 20 gives 5 and the call returns false.
                newSize = (int)(total / factor);
                if (newSize < 10) {
                    LOG.debug("compact:not compacting too few items: newSize = " + newSize + " min =10" +" factor = " + factor, null);
                    return false;
                }

                sortedEntries = new ArrayList( entries.values());
                //sort on lastAccessTime, most recent first
                Collections.sort(sortedEntries, new Comparator() {
                    @Override
                    public int compare(Object entry1Obj, Object entry2Obj) {
                        IndexEntry entry1 = (IndexEntry) entry1Obj;
                        IndexEntry entry2 = (IndexEntry) entry2Obj;
                        // Arguments are reversed so larger, more recent times sort first.
                        return Long.compare(entry2.lastAccessTime, entry1.lastAccessTime);
                    }
                });

                //after this we write all entries to temp files
                now = System.nanoTime();
                LOG.debug("compact: time to sort = " + (now - sortStart)/(1000*1000)
                        + " total size = " + total + " new size = " + newSize, null);

            } else { //mode 2 full compact only if needs it
                if (deletedCount == 0) {
                    LOG.debug("compact:not compacting no entries deleted", null);
                    return false;
                }
                now = System.nanoTime();
                // Every live entry is copied in iteration order; deleted records are left behind
                // because they are no longer in entries.
                newSize = entries.size();
                iter = entries.entrySet().iterator();
            }

            //open the tmp files
            File indexFile = new File(directory + File.separator + "tmp_" + prefix + "_" + "index.dat");
            // Opens the tmp_ index fresh, clearing older tmp_ files and creating tmp_ data file 1
            // as the first target.
            openIndexFile(indexFile, true);

            for (int i = 0; i < newSize; i++) {
                IndexEntry lastEntry = null;
                String keyStr = null;
                if (mode == 1 ) {
                    lastEntry = sortedEntries.get(i);
                } else {
                    Map.Entry<ByteBuffer, IndexEntry> item = iter.next();
                    lastEntry = item.getValue();
                }
                ByteBuffer key = lastEntry.key;
                byte[] keyArray = key.array();
                keyStr = new String(keyArray);
                LOG.debug("compact:item alive:" + keyStr + " lastAccessTime:" + lastEntry.lastAccessTime, null);
                // Reading with compact true uses the live maps but leaves access times unchanged,
                // and the copy keeps the original access time, so mode 1 ordering survives
                // compaction.
                byte[] data = readRecord(keyArray, null, true);
                if (data == null) {
                    LOG.error("compact:could not find key:" + keyStr, null);
                } else {
                    writeRecord(keyArray, data, true, lastEntry.lastAccessTime);
                    LOG.debug("compact:item written" + keyStr + " lastAccessTime:" + lastEntry.lastAccessTime, null);
                }
            }
            // Clears both sets of in-memory state before the files are swapped, then reopens the
            // live files.
            resetState(false);
            // Live state must be dropped before promoteTempFiles replaces the files it refers to;
            // the reopen then rebuilds entries, maps and positions from the new index, whose
            // header carries a deleted count of 0.
            resetState(true);
            promoteTempFiles();
            openIndexFile(new File(directory + File.separator + prefix + "_" + "index.dat"), false);
            // Entries past newSize were not copied, so they are gone once the new files are live;
            // this loop only logs them.
            if (mode == 1) {
                for (int i = newSize; i < total; i++) {
                    String keyStr = null;
                    IndexEntry entry = sortedEntries.get(i);
                    byte[] keyArray = entry.key.array();
                    keyStr = new String(keyArray);
                    LOG.debug("compact:item discarding:" + keyStr + " lastAccessTime:" + entry.lastAccessTime, null);
                }
            }
            long end = System.nanoTime();
            LOG.debug("compact: time to compact = " + (end - now)/(1000*1000), null);
            return true;
        } catch(Throwable t) {
            LOG.error("compact:err compaction", t);
            ErrorReporter.reportException(t);
            // Only the compaction state is cleared on failure; the live state is left as it was.
            resetState(true);
            return false;
        }
    }

    /**
     * Clears one set of in-memory state, live or compaction, back to its initial values;
     * deletedCount and dataFileCount are not touched here.
     */
    private void resetState(boolean compact) {
        if (!compact) {
            indexBuffer = null;
            entries.clear();
            lastEntryPos = -1;
            memoryMaps.clear();
            dataBuffer = null;
            currentMapIndex = -1;
            nextMapId = 1;
            lastDataPos = -1;
        } else {
            compactIndexBuffer = null;
            compactEntries.clear();
            compactLastEntryPos = -1;
            compactDataBuffer = null;
            compactMapIndex = -1;
            compactNextMapId = 1;
            compactLastDataPos = -1;
        }
    }

    /**
     * Forces the index and every loaded data file to disk, then drops all mappings and entries;
     * the instance holds no open index afterwards.
     */
    @Override
    synchronized public void close() throws IOException {
        LOG.debug("close()", null);
        if (indexBuffer != null ) {
            indexBuffer.force();
            indexBuffer = null;
        }

        Set<Integer> keys = memoryMaps.keySet();
        for (Integer index : keys) {
            MemoryMap buf = memoryMaps.get(index);
            buf.buffer.force();
        }
        dataBuffer = null;
        entries.clear();
        memoryMaps.clear();
        currentMapIndex = -1;
    }

    /**
     * Reports data file, loaded-map, deleted and entry counts, with total size as index size plus
     * data file count times data file size, e.g. 1 MiB + 3 × 4 MiB = 13 MiB. Without a limit the
     * data file count is the number of loaded maps.
     */
    @Override
    synchronized public CacheStats getStats() {
        int mapCount = 0;
        int mapLoadedCount = 0;
        int deleted = 0;

        if (maxMemoryMaps == -1) {
            mapCount = memoryMaps.size();
        } else {
            mapCount = dataFileCount;
        }

        mapLoadedCount = memoryMaps.size();
        deleted = deletedCount;
        int entryCount = entries.size();
        int indexSize = indexFileSize;
        int dataSize = mapCount * dataFileSize;
        int totalSize = indexSize + dataSize;

        return new CacheStats(mapCount, mapLoadedCount, deleted, entryCount, totalSize);
    }

    /**
     * Maps data file index and adds it to the loaded maps, making room first through
     * unloadOldestMap; a missing file is an error. Callers reach this only when a map limit is set
     * and the file is not loaded.
     */
    private void loadMemoryMap(int index) throws Exception{
        //unload the oldest map to make room
        LOG.debug("loadUnloadMemoryMap:" + index, null);
        unloadOldestMap();
        // Open the file and then get a channel from the stream
        LOG.debug("loadMemoryMap:" + index, null);
        File dataFile = new File(dataFileName(index, false));
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        if (!dataFile.exists()) {
            LOG.debug("loadMemoryMap: data file does not exist" + dataFile.getAbsolutePath(), null);
            throw new Exception("loadMemoryMap:data file not found," + dataFile.getAbsolutePath());
        }
        try {
            randomAccessFile = new RandomAccessFile(dataFile, "rw");
            fileChannel = randomAccessFile.getChannel();

            MappedByteBuffer mapBuf = fileChannel.map(FileChannel.MapMode.READ_WRITE,
                    0, dataFileSize);
            randomAccessFile.close();
            fileChannel.close();

            LOG.debug("loadMemoryMap: loadedMap in memory" + dataFile.getAbsolutePath(), null);
            MemoryMap newMap = new MemoryMap();
            newMap.buffer = mapBuf;
            newMap.lastAccessTime = SystemClock.uptimeMillis();
            memoryMaps.put(index, newMap);
        } catch(Exception e) {
            if (randomAccessFile != null) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
            if (fileChannel != null) {
                fileChannel.close();
                fileChannel = null;
            }

            throw e;
        }
    }

    /**
     * Stores raw bytes under key, replacing any existing record; the access time is set to now.
     */
    synchronized public void put(byte[] key, byte[] data) throws Exception {
        writeRecord(key, data, false, 0L);
    }

    /**
     * Appends one record. In live mode an existing record for the key is deleted first, the entry
     * goes to indexBuffer and the data to the current data file, rolling to a new file when it
     * would not fit. In compact mode the same layout goes to the tmp_ files, the caller's access
     * time is kept and the entry lands in compactEntries. A null or empty key or data is rejected.
     */
    synchronized public void writeRecord(byte[] key, byte[] bitmapBytes, boolean compact, long lastAccessTime) throws Exception {
        if (key == null || bitmapBytes == null || key.length == 0 || bitmapBytes.length == 0) {
            throw new IllegalArgumentException();
        }

        //update of an existing entry is currently handled like a new entry, old data is deleted
        ByteBuffer keyBuf = ByteBuffer.wrap(key);
        if (!compact) {
            IndexEntry indexEntry = this.entries.get(keyBuf);
            if (indexEntry != null) {
                LOG.debug(keyBuf.toString() + " exists, deleted old entry", null);
                deleteEntry(indexEntry, keyBuf);
            }
        }
        EntryHeader entryHeader = this.entryHeader;
        entryHeader.flags = 0;
        entryHeader.mapIndex = -1;
        entryHeader.dataPos = -1;
        entryHeader.key = key;

        //the index file is not resized, fail when it is full
        if (!compact) {
            // An entry needs 19 header bytes plus the key; with a 1024-byte index, position 1000
            // and a 5-byte key, 1000 + 5 + 19 = 1024 is rejected, so an entry never reaches the
            // end of the file.
            if (indexBuffer.position() + entryHeader.key.length + 19 >= indexFileSize) {
                throw new IOException("please increase size of index file,no space left");
            }
        } else{
            if (compactIndexBuffer.position() + entryHeader.key.length + 19 >= indexFileSize) {
                throw new IOException("compact please increase size of index file,no space left");
            }
        }
        //create the datafile if needed
        DataHeader dataHeader = this.dataHeader;
        dataHeader.flags = 0;
        dataHeader.dataLength = -1;
        dataHeader.key = key;
        int reqdSize = dataHeader.size() + bitmapBytes.length;
        // A record that cannot fit into an empty data file is rejected outright.
        if (reqdSize >=  dataFileSize) {
            throw new IOException("please increase size of data, key + data >" +  dataFileSize);
        }
        if (!compact) {
            // Rolls over when the record would reach the end of the current file; with a limit,
            // one map is unloaded first so the new one fits under it.
            if (dataBuffer.position() + bitmapBytes.length + dataHeader.size() >= dataFileSize) {
                if (maxMemoryMaps != -1) {
                    unloadOldestMap();
                }
                createDataFile(false);
            }
        } else {
            if (compactDataBuffer.position() + bitmapBytes.length + dataHeader.size() >= dataFileSize) {
                createDataFile(true);
            }
        }

        int indexPos;
        int dataPos;

        if (!compact) {
            //clear the last entry bit of the previous index entry
            if (lastEntryPos != -1) {
                // XOR clears bit 0x01 on the previous last entry, which has it set, so only the
                // new entry carries the last-entry mark that the reopen scan stops at.
                byte flag = indexBuffer.get(lastEntryPos);
                flag = (byte)(flag ^ 0x1);
                indexBuffer.put(lastEntryPos, flag);
            }
            // Captured before the data record is written, since writing advances the position to
            // the next append point.
            entryHeader.dataPos = dataBuffer.position();
            // The file id is stored in a single byte, read back unsigned (ids up to 255).
            entryHeader.mapIndex = (byte)(int)currentMapIndex;
            entryHeader.flags |= 0x01;
            entryHeader.lastAccessTime = System.currentTimeMillis();
            indexPos = indexBuffer.position();
            entryHeader.write(indexBuffer);
            indexBuffer.force();
            // An entry at 39 with an 8-byte key spans 27 bytes, so its flags byte is 42 and the
            // next entry starts at 66.
            lastEntryPos = indexPos + 3;

            //clear the last record bit of the previous data record
            if (lastDataPos != -1) {
                byte flag = dataBuffer.get(lastDataPos);
                flag = (byte)(flag ^ 0x1);
                dataBuffer.put(lastDataPos, flag);
            }

            dataHeader.dataLength = bitmapBytes.length;
            dataHeader.flags |= 0x01;
            dataPos = dataBuffer.position();
            dataHeader.write(dataBuffer);
            // lastDataPos is the new record's flags byte, record start + 3, so the next write can
            // clear its last-record bit.
            lastDataPos = dataPos + 3;
            dataBuffer.put(bitmapBytes);//width and height are already in the bytes
            dataBuffer.force();
            // Refreshes the current map's use time; unloadOldestMap skips it anyway while it is
            // the append target.
            if (maxMemoryMaps != -1) {
                MemoryMap map = memoryMaps.get(currentMapIndex);
                map.lastAccessTime = SystemClock.uptimeMillis();
            }
        } else {
            if (compactLastEntryPos != -1) {
                byte flag = compactIndexBuffer.get(compactLastEntryPos);
                flag = (byte)(flag ^ 0x1);
                compactIndexBuffer.put(compactLastEntryPos, flag);
            }
            entryHeader.dataPos = compactDataBuffer.position();
            entryHeader.mapIndex = (byte)(int)compactMapIndex;
            entryHeader.flags |= 0x01;
            // Compact copies keep the access time read from the live entry instead of now.
            entryHeader.lastAccessTime = lastAccessTime;
            indexPos = compactIndexBuffer.position();
            entryHeader.write(compactIndexBuffer);
            compactIndexBuffer.force();
            compactLastEntryPos = indexPos + 3;

            //clear the last record bit of the previous data record
            if (compactLastDataPos != -1) {
                byte flag = compactDataBuffer.get(compactLastDataPos);
                flag = (byte)(flag ^ 0x1);
                compactDataBuffer.put(compactLastDataPos, flag);
            }

            dataHeader.dataLength = bitmapBytes.length;
            dataHeader.flags |= 0x01;
            dataPos = compactDataBuffer.position();
            dataHeader.write(compactDataBuffer);
            compactLastDataPos = dataPos + 3;
            compactDataBuffer.put(bitmapBytes);//width and height are already in the bytes
            compactDataBuffer.force();
        }

        IndexEntry newEntry = new IndexEntry();

        // Masking restores the unsigned id from the stored byte, matching what readIndexEntries
        // computes on reopen.
        newEntry.mapId = entryHeader.mapIndex & 0xFF;
        newEntry.dataPos = dataPos;
        newEntry.indexPos = indexPos;
        newEntry.key = keyBuf;
        if (!compact) {
            newEntry.lastAccessTime = System.currentTimeMillis();
            this.entries.put(keyBuf, newEntry);
        } else {
            newEntry.lastAccessTime = lastAccessTime;
            this.compactEntries.put(keyBuf, newEntry);
        }
    }

    /**
     * Stores a bitmap's raw pixels followed by a 12-byte trailer of width, height and config
     * ordinal, -1 when the config is null. A 100 × 50 ARGB_8888 bitmap gives 20000 pixel bytes and
     * a 20012-byte record; zero width or height is rejected.
     */
    @Override
    synchronized public void putBitmap(byte[] key, Bitmap bitmap) throws Exception {
        int byteCount = bitmap.getByteCount();// +4 +4 + 4 width height config
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap.Config config = bitmap.getConfig();
        if (width == 0 || height == 0) {
            throw new IOException("invalid bitmap ht =" + height + " width=" + width);
        }
        byteCount += 4 + 4 + 4; //for width height config
        byte[] bitmapBytes = new byte[byteCount];
        ByteBuffer imageBuffer = ByteBuffer.wrap(bitmapBytes);
        // Copying the pixels advances the buffer, so the trailer lands right after them.
        bitmap.copyPixelsToBuffer(imageBuffer);
        imageBuffer.putInt(width);
        imageBuffer.putInt(height);
        imageBuffer.putInt(config != null ? config.ordinal() : -1);
        LOG.debug("store bitmap bytes written = " + byteCount + " width =" + width + " ht = " + height, null);
        put(key, bitmapBytes);
    }

    /**
     * Returns null for a null, empty or unknown key; otherwise records the access in memory and in
     * the index entry, then rebuilds the bitmap from the record's trailer. Config 1000 means the
     * payload is encoded image bytes whose length sits in the width slot; any other value means
     * raw pixels of that config, with unknown ordinals read as ARGB_8888.
     */
    @Override
    synchronized public Bitmap getBitmap(byte[] key) throws Exception {
        if (key == null || key.length == 0) {
            //cannot have zero bytes keys
            return null;
        }
        ByteBuffer keyBuf = ByteBuffer.wrap(key);
        IndexEntry indexEntry = this.entries.get(keyBuf);
        if (indexEntry == null) {
            return null;
        }

        indexEntry.lastAccessTime = System.currentTimeMillis();
        // Absolute write to the entry's lastAccessTime field at offset 4, so indexBuffer's append
        // position is unchanged; it is not forced here.
        indexBuffer.putLong(indexEntry.indexPos + 4, indexEntry.lastAccessTime);

        MemoryMap memoryMap = memoryMaps.get(indexEntry.mapId);
        if (memoryMap == null && maxMemoryMaps != -1) {
            loadMemoryMap(indexEntry.mapId);
        }
        memoryMap = memoryMaps.get(indexEntry.mapId);
        MappedByteBuffer buffer = memoryMap.buffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        Bitmap bitmap = null;
        // The map may be the current append target, so its position is saved here and restored in
        // finally to keep the next write in place.
        int pos = buffer.position();
        try {
            buffer.position(indexEntry.dataPos);
            byte[] magic = new byte[3];
            buffer.get(magic);
            if (magic[0] != 'E' || magic[1] != 'V' || magic[2] != 'D') {
                throw new IOException("invalid header");
            }

            buffer.get(); //flags
            int keyLen = buffer.getShort();
            buffer.position(buffer.position() + keyLen);
            int bitmapLen = buffer.getInt();
            // The trailer is the last 12 bytes of the payload; a 20012-byte payload has 20000
            // image bytes followed by width, height and config.
            int imageLen = bitmapLen - (3*4);
            int pos1 = buffer.position();
            buffer.position(pos1 + imageLen);
            int width = buffer.getInt();
            int ht = buffer.getInt();
            int configOrdinal = buffer.getInt();

            // Checks the trailer before allocating: raw pixels need positive width and height,
            // encoded data a positive length.
            if (configOrdinal != 1000) { //uncompressed
                if (width <= 0 || ht <= 0) {
                    throw new Exception("corruption_uncompressed:invalid byte count width =" + width + " ht = " + ht + " config = " + configOrdinal);
                }
            } else if (width <= 0) {
                throw new Exception("corruption_compressed:invalid byte count width =" + width + " ht = " + ht + " config = " + configOrdinal);
            }
            // Back to the payload start for the actual read.
            buffer.position(pos1);

            if (configOrdinal == 1000) { //the ordinal is out of range for android bitmap so we use that to indicate a compressed bitmapbyte array
                byte[]  bitmapBytes = new byte[width];
                buffer.get(bitmapBytes);
                bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, decodeOptions);
            } else {
                Bitmap.Config config = (
                        configOrdinal == ARGB_8888_ORDINAL ? Bitmap.Config.ARGB_8888 :
                        configOrdinal == RGB_565_ORDINAL ? Bitmap.Config.RGB_565 :
                        configOrdinal == ARGB_4444_ORDINAL ? Bitmap.Config.ARGB_4444 :
                        configOrdinal == ALPHA_8_ORDINAL ? Bitmap.Config.ALPHA_8 :
                                Bitmap.Config.ARGB_8888);
                bitmap = Bitmap.createBitmap(width, ht, config);
                bitmap.copyPixelsFromBuffer(buffer);
            }
        } finally {
            buffer.position(pos);
        }
        return bitmap;
    }

    /**
     * Returns the whole stored payload, including any bitmap trailer, or null when the key is
     * absent.
     */
    @Override
    synchronized public byte[] getBytes(byte[] key) throws Exception {
        return readRecord(key, null, false);
    }

    /**
     * Looks up key in the live entries, loads its data file if needed and copies out the payload
     * bytes, restoring the buffer position as getBitmap does. compact true is used while copying
     * records during compaction and skips the access-time update; recordInfo is not read.
     */
    private byte[] readRecord(byte[] key, RecordInfo recordInfo, boolean compact) throws Exception {
        if (key == null || key.length == 0) {
            //cannot have zero bytes keys
            return null;
        }
        ByteBuffer keyBuf = ByteBuffer.wrap(key);
        IndexEntry indexEntry = this.entries.get(keyBuf);
        if (indexEntry == null) {
            return null;
        }

        if (!compact) {
            indexEntry.lastAccessTime = System.currentTimeMillis();
            indexBuffer.putLong(indexEntry.indexPos + 4, indexEntry.lastAccessTime);
        }
        MemoryMap memoryMap = memoryMaps.get(indexEntry.mapId);
        if (memoryMap == null && maxMemoryMaps != -1) {
            loadMemoryMap(indexEntry.mapId);
        }
        memoryMap = memoryMaps.get(indexEntry.mapId);
        MappedByteBuffer buffer = memoryMap.buffer;
        memoryMap.lastAccessTime = SystemClock.uptimeMillis();
        byte[] bitmapBytes = null;
        int pos = buffer.position();
        try {
            buffer.position(indexEntry.dataPos);
            byte[] magic = new byte[3];
            buffer.get(magic);
            if (magic[0] != 'E' || magic[1] != 'V' || magic[2] != 'D') {
                throw new IOException("invalid header");
            }

            buffer.get(); //flags
            int keyLen = buffer.getShort();
            buffer.position(buffer.position() + keyLen);
            // The stored length gives the exact payload size, so only this record's bytes are
            // copied.
            int bitmapLen = buffer.getInt();
            bitmapBytes = new byte[bitmapLen];
            buffer.get(bitmapBytes, 0, bitmapLen);
        } finally {
            buffer.position(pos);
        }
        return bitmapBytes;
    }
}
