/*
 * Keeps reference-counted images and recoloured bitmap fonts in one list keyed by name. Fonts are
 * stored as entries too, since loadFont casts a cache hit to BitmapFont. A font load reads metrics
 * from a ".ini" text resource, then reads the font's PNG bytes. It rewrites the first palette
 * entry with the requested colour, recomputes that chunk's CRC-32 as the PNG format needs, and
 * decodes the patched bytes. The CRC helpers keep a shared lookup table that is built once on
 * first use.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageCache{
    private static Vector cache=new Vector();   
    public static long[] crcTable=new long[256];   
    public static boolean crcReady=false;   

    private static void addEntry(final ImageEntry imageEntry){
        imageEntry.refCount=1;
        cache.addElement(imageEntry);
    }

    /**
     * Each hit raises refCount, so every successful lookup must be matched by a releaseImage call.
     */
    private static ImageEntry findEntry(final String name){
        final Enumeration elements=cache.elements();
        ImageEntry entry;
        do{
            if (!elements.hasMoreElements()){
                return null;
            }
            entry=(ImageEntry)elements.nextElement();
        }
        while(entry.name.compareTo(name)!=0);
        ++entry.refCount;
        return entry;
    }

    public static Image loadImage(final String name){
        final ImageEntry entry=findEntry(name);
        Image image=null;
        if(entry!=null){
            return entry.image;
        }
        try{
             // If decoding throws, nothing is cached and null is returned.
             image=Image.createImage(name);
            final ImageEntry newEntry=new ImageEntry();
            newEntry.name=name;
            newEntry.image=image;
            addEntry(newEntry);
        }catch(Exception ex){}
        return image;
    }

    public static void releaseImage(final Image image) {
        for (Enumeration elements = ImageCache.cache.elements(); elements.hasMoreElements();) {
            final ImageEntry entry = (ImageEntry) elements.nextElement();
            if (entry.image == image) {
                --entry.refCount;
                // An entry is dropped only when its count reaches zero and caching is enabled.
                // Otherwise it stays listed at zero.
                if (entry.refCount == 0 && GameConfig.cacheEnabled) {
                    cache.removeElement(entry);
                }
            }
        }
    }

    public static BitmapFont loadFont(final String path, final int color){
        // The colour is part of the key, so "/res/f" with 16711680 is cached apart from the same
        // font in any other colour.
        final String key=path+"_"+color;
        final ImageEntry entry=findEntry(key);
        if(entry!=null){
            return (BitmapFont)entry;
        }
        final BitmapFont font=new BitmapFont();
        font.color=color;
        font.name=key;
        DataBuffer byteBuffer=new DataBuffer();
        try{
            DataUtil.loadResourceLines(path+".ini",0,byteBuffer,0,false);
            font.fileSize=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.glyphCount=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.columns=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.rows=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.lineSpacing=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.letterSpacing=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            font.glyphs=new Glyph[font.glyphCount];
            for(int i=0;i<font.glyphCount;++i){
                font.glyphs[i]=new Glyph();
                font.glyphs[i].character=DataUtil.readString(byteBuffer,9).charAt(0);
                font.glyphs[i].advance=Integer.parseInt(DataUtil.readString(byteBuffer,9));
            }
            final byte[] data=new byte[font.fileSize];
            final InputStream resourceAsStream=data.getClass().getResourceAsStream(path);
            int total=0;
            int count=0;
            while(total<data.length&&count!=-1){
                total+=(count=resourceAsStream.read(data,total,data.length-total));
            }
            // walk the PNG chunks that follow the 8-byte signature
            int pos=7;
            while (pos < total) {
                int chunkLength = (data[++pos] & 0xFF) << 24;
                chunkLength += (data[++pos] & 0xFF) << 16;
                chunkLength += (data[++pos] & 0xFF) << 8;
                chunkLength += data[++pos] & 0xFF;
                int chunkType = data[++pos] << 24;
                chunkType += data[++pos] << 16;
                chunkType += data[++pos] << 8;
                chunkType += data[++pos];
                // 1347179589 is the PLTE chunk type
                if (chunkType != 1347179589) {
                    // The skip covers the chunk data plus its 4-byte CRC.
                    pos += chunkLength + 4;
                    continue;
                }
                buildCrcTable();
                // The CRC covers the type bytes and the data, so the type is copied into the first
                // four slots.
                final byte[] chunkData = new byte[chunkLength + 4];
                for (int j = 0; j < 4; ++j) {
                    chunkData[j] = data[pos - 3 + j];
                }
                // the first palette entry is replaced by the requested colour
                for (int k = 0; k < chunkLength; ++k) {
                    // 999 cannot be a byte value, so it marks palette bytes that are copied
                    // through unchanged. Colour 0xFF8000 writes 255, 128, 0 into the first entry.
                    int value = 999;
                    switch (k) {
                        case 0:
                            value = (font.color >> 16) & 0xFF;
                            break;
                        case 1:
                            value = (font.color >> 8) & 0xFF;
                            break;
                        case 2:
                            value = (font.color >> 0) & 0xFF;
                            break;
                    }
                    if (value == 999) {
                        chunkData[k + 4] = (byte)(value = data[++pos]);
                    }
                    else {
                        data[++pos] = (byte)value;
                        chunkData[k + 4] = (byte)value;
                    }
                }
                final long crc = computeCrc(chunkData, chunkData.length);
                // The new CRC overwrites the old one big-endian. The break stops after the first
                // palette chunk.
                data[++pos] = (byte)((crc >> 24) & 0xFF);
                data[++pos] = (byte)((crc >> 16) & 0xFF);
                data[++pos] = (byte)((crc >> 8) & 0xFF);
                data[++pos] = (byte)(crc & 0xFF);
                break;
            }
            try{
                font.image=Image.createImage(data,0,data.length);
                addEntry(font);
            }catch(Exception ex2){}
        }catch(Exception ex3){}
        // If any step throws, the font is still returned, but it is not cached and may lack its
        // image.
        return font;
    }

    public static void buildCrcTable() {
        // The table is shared, so it is built only once.
        if (crcReady) {
            return;
        }
        final long polynomial = 3988292384L;
        for (int i = 0; i < 256; ++i) {
            long value = i;
            for (int j = 0; j < 8; ++j) {
                if ((value & 0x1L) > 0L) {
                    value = ((value >> 1) ^ polynomial);
                }
                else {
                    value >>= 1;
                }
            }
            crcTable[i] = value;
        }
        crcReady = true;
    }

    public static long updateCrc(final long crc, final byte[] data, final int length) {
        long value = crc;
        if (!crcReady) {
            buildCrcTable();
        }
        for (int i = 0; i < length; ++i) {
            // This is the table-driven form of the CRC: one lookup per byte, indexed by the low 8
            // bits of value XOR byte.
            value = (crcTable[(int)(value ^ data[i]) & 0xFF] ^ value >> 8);
        }
        return value;
    }

    public static long computeCrc(final byte[] data, final int length) {
        // The register starts at all ones and is XORed with all ones at the end, as CRC-32
        // requires.
        return updateCrc(4294967295L, data, length) ^ 0xFFFFFFFFL;
    }
}
