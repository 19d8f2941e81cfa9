package ilog.views.maps.format.midmif;

import ilog.views.maps.IlvAttributeInfoProperty;
import ilog.views.maps.IlvFeatureAttribute;
import ilog.views.maps.IlvFeatureAttributeProperty;
import ilog.views.maps.attribute.IlvBooleanAttribute;
import ilog.views.maps.attribute.IlvDoubleAttribute;
import ilog.views.maps.attribute.IlvIntegerAttribute;
import ilog.views.maps.attribute.IlvStringAttribute;
import ilog.views.maps.internalutil.TextFormat;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This API class allows reading of MID files that are usually part
 * of the MapInfo data set. MID files only contain attribute values
 * associated with geographical locations or shapes. Actual locations
 * or shapes are in MIF files. Reader to consume MIF files 
 * @see ilog.views.maps.format.midmif.IlvMIFReader.
 */
public class IlvMIDReader {
/**
 * Construct an IlvMIDReader, given the name of the MID file.
 * @param midFileName the name of the MID file.
 * @param attributeInfo Attribute descriptions
 * @exception FileNotFoundException The specified MID file does not exist.
 * @exception IOException An I/O error occurred while opening, reading or closing the file.
 */
    public IlvMIDReader(String midFileName,
                        IlvAttributeInfoProperty attributeInfo
                        )
        throws IOException
    {
        // The default delimiter is the tab character and the default charset is the platform one.
        this (midFileName, attributeInfo, (char)0x09, null);
    }

/**
 * Construct an IlvMIDReader, given the name of the MID file.
 * @param midFileName the name of the MID file.
 * @param attributeInfo Attribute descriptions
 * @param delimiter delimiter character to use
 * @param javaCharset charset used to decode strings, or null for the default one
 * @exception FileNotFoundException The specified MID file does not exist.
 * @exception IOException An I/O error occurred while opening, reading or closing the file.
 */
    public IlvMIDReader(String midFileName,
                        IlvAttributeInfoProperty attributeInfo,
                        char delimiter,
                        String javaCharset) 
        throws IOException 
    {
        super();
        this.javaCharset = javaCharset;
        this.attributeInfo = attributeInfo;
        this.delimiter = delimiter;
        input = new FileInputStream(midFileName);
        BufferedInputStream bin = new BufferedInputStream(input);
        new DataInputStream(bin);
        // One decoder is chosen per attribute, in attribute order, to match the field order in
        // each MID line.
        int attrcount = attributeInfo.getAttributesCount();
        IlvFeatureAttribute[] attrs = new IlvFeatureAttribute[attrcount];
        attributeProperty = new IlvFeatureAttributeProperty(attributeInfo, 
                                                            attrs);
        decoders = new AttributeDecoder[attrcount];
        for (int i=0;i<attrcount;i++){
            Class attributeClass = attributeInfo.getAttributeClass(i);
            // The classes are resolved once and cached in static fields. They are compared by
            // identity, so subclasses of these attribute types are rejected below.
            if (attributeClass == (integerAttributeClass == null ? integerAttributeClass = classForName("ilog.views.maps.attribute.IlvIntegerAttribute") : integerAttributeClass)){
                decoders[i] = new IntegerAttributeDecoder();
            }
            else if (attributeClass == (doubleAttributeClass == null ? doubleAttributeClass = classForName("ilog.views.maps.attribute.IlvDoubleAttribute") : doubleAttributeClass)){
                decoders[i] = new DoubleAttributeDecoder();
            }
            else if (attributeClass == (booleanAttributeClass == null ? booleanAttributeClass = classForName("ilog.views.maps.attribute.IlvBooleanAttribute") : booleanAttributeClass)){
                decoders[i] = new BooleanAttributeDecoder();
            }
            else if (attributeClass == (stringAttributeClass == null ? stringAttributeClass = classForName("ilog.views.maps.attribute.IlvStringAttribute") : stringAttributeClass)){
                decoders[i] = new StringAttributeDecoder(this.javaCharset);
            }
            else{
                throw new IllegalArgumentException("Attribute class "+attributeClass+" cannot be produced by this reader");
            }
        }
    }

/**
 * Called once this IlvMIDReader is not used anymore. Calling
 * dispose allow the reader releasing all opened file resources.
 */
    public void dispose() {
        try {
            if (input != null)
                input.close();
        } catch (Exception e) {
        }
    }

/**
 * Releases the resources of this reader when it is garbage collected.
 */
    public void finalize() {
        dispose();
    }
  

/**
 * Returns the {@link ilog.views.maps.IlvAttributeInfoProperty}
 * associated with attributes returned by getNextRecord() method.
 * Do not modify the AttributeInfo returned, modifying it results
 * in undefined behaviour of this reader
 */
    public IlvAttributeInfoProperty getAttributeInfo() {
        // The returned info is the one given to the constructor, shared with the attribute
        // property.
        return attributeProperty.getInfo();
    }

/**
 * Returns the next {@link ilog.views.maps.IlvFeatureAttributeProperty} found in the file.
 * The same returned IlvFeatureAttributeProperty instance wrapping IlvFeatureAttributes is 
 * reused for each calls of this method.
 * @return Next IlvFeatureAttributeProperty. <code>null</code>
 * if there is no more IlvFeatureAttributeProperty
 * @exception IOException If an I/O error has occurred
 */
    public IlvFeatureAttributeProperty getNextRecord()
        throws IOException
    {
        try{
            // End of file is reported as an EOFException from readRecord and turned into null
            // here.
            readRecord();
        }
        catch (java.io.EOFException eof){
        	return null;
        }
        return attributeProperty;
    }

    // MIF file information
    private String javaCharset;
    private IlvAttributeInfoProperty attributeInfo;
    private char delimiter;
    private IlvFeatureAttributeProperty attributeProperty;

    private FileInputStream  input  = null;

    private void readRecord()
        throws IOException
    {
       // The line buffer is allocated once and kept across records.
       if (buff == null)
           buff = new byte[100]; 

       idx = 0;
       int b = 0;
       while(b != -1){
           b = input.read();
           // CR and LF both end a line and are never stored. Blank lines and CRLF pairs are
           // skipped because a terminator only ends the record once some byte has been read.
           if (b != 0x0a && b != 0x0d && b != -1){
               ensureBufferCapacity(idx);
               buff[idx++] = (byte)b;
           }
           if ((b == 0x0a || b == 0x0d) && idx != 0){
               break;
           }
       }
       // A final line without a terminator is still returned. Only an empty read at end of file
       // signals the end.
       if (idx == 0){
           throw new EOFException("");
       }

       // Split the string according to delimiter
       int atrIndex = 0;
       int beg=0, end=beg;

       // Only the low 8 bits of the delimiter are compared, so it must be a single-byte character.
       byte bdel = (byte)delimiter;

       // Here end is exclusive. With a tab delimiter, the line "a<TAB>b"<TAB>7 gives the field
       // 0..5: end skips to the closing quote at 4, then stops at the tab at 5.
       while (beg <= idx) {
           // A quoted value may contain the delimiter: skip to the closing quote
           if (end < idx && buff[end] == 0x22){ // it's the "
               end++;
               while (end < idx && buff[end] != 0x22)
                   end++;
           }
           while (end < idx && buff[end] != bdel)
               end++;

           // Two adjacent delimiters give an empty field, for which the decoders return null.
           IlvFeatureAttribute value = decoders[atrIndex].decode(buff,
                                                                 beg,
                                                                 end);
           // The stored values are the decoders' own reused instances, so each record overwrites
           // the previous one.
           attributeProperty.unsafeSetAttribute(atrIndex,value);

           atrIndex++;
           beg = end + 1;
           end=beg;
       }
       // A record with fewer fields than declared attributes is rejected.
       if (atrIndex != attributeInfo.getAttributesCount()){
           throw new IOException("Not enough attributes : "+atrIndex+" attributes found and expected "+attributeInfo.getAttributesCount());
       }
    }

    private byte[] buff;
    private int idx;
    private AttributeDecoder[] decoders;
    private void ensureBufferCapacity(int idx){
        if (buff.length <= idx){
            // The buffer doubles, for example 100 to 200 bytes. Only the idx bytes read so far are
            // copied.
            int len = buff.length * 2;
            if (len <= idx)
                len = idx;
            byte[] newBuff = new byte[len];
            if (this.idx>0)
                System.arraycopy(buff,0,newBuff,0,this.idx);
            buff = newBuff;
        }        
    }

    static Class integerAttributeClass;
    static Class doubleAttributeClass;
    static Class booleanAttributeClass;
    static Class stringAttributeClass;
    /**
     * A missing attribute class is reported as an error rather than a checked exception.
     */
    static Class classForName(String className){
        try{
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex){
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    private abstract class AttributeDecoder {
    	public abstract ilog.views.maps.IlvFeatureAttribute decode(byte buff[], int beg, int end) throws IOException;
    }
    
    private class IntegerAttributeDecoder extends AttributeDecoder {
        IlvIntegerAttribute attribute;
        IntegerAttributeDecoder(){
            super();
            attribute = new IlvIntegerAttribute(0);
        }
        public IlvFeatureAttribute decode(byte buff[], int beg, int end) throws IOException{
            if (beg > end-1)
                return null;
            // end is exclusive, so end-1 is the last byte of the field.
            int v = TextFormat.IntValue(buff,beg,end-1);
            attribute.setValue(v);
            return attribute;
        }
    }

    private class DoubleAttributeDecoder extends AttributeDecoder {
        IlvDoubleAttribute attribute;
        DoubleAttributeDecoder(){
            super();
            attribute = new IlvDoubleAttribute(0.0);
        }
        public IlvFeatureAttribute decode(byte buff[], int beg, int end) throws IOException{
            if (beg > end-1)
                return null;
            double v = TextFormat.DoubleValue(buff,beg,end-1);
            attribute.setValue(v);
            return attribute;
        }
    }

    private class BooleanAttributeDecoder extends AttributeDecoder {
        IlvBooleanAttribute attribute;
        Boolean lastValue;
        public BooleanAttributeDecoder(){
            super();
            attribute = new IlvBooleanAttribute(true);
            lastValue = null;
        }
        public IlvFeatureAttribute decode(byte buff[], int beg, int end) throws IOException{
            // A field shorter than two bytes yields null. Any letter other than t or T after the
            // quote, as in "F", gives false.
            if (beg >= end-1)
                return null;
            // the value is quoted: the letter follows the opening quote
            boolean v = buff[beg+1] == 't' || buff[beg+1] == 'T';
            attribute.setValue(v);
            return attribute;
        }
    }

    private class StringAttributeDecoder extends AttributeDecoder {
        IlvStringAttribute attribute;
        String charset = null;
        public StringAttributeDecoder(String cs){
            super();
            attribute = new IlvStringAttribute();
            charset = cs;
        }
        public IlvFeatureAttribute decode(byte buff[], int beg, int end) throws IOException{
            if (beg > end-1)
                return null;

            // Remove quotes right now
            int bIdx = beg;
            int eIdx = end-1;
            // At most one quote is stripped at each end. For "ab" at 0..4, bytes 1..2 are decoded.
            if (buff[bIdx] == 0x22) // "
                bIdx++;
            if (buff[eIdx] == 0x22) // "
                eIdx--;
            // Decode according to the charset if charset is specified
            String js = charset!=null?new String(buff,bIdx,eIdx-bIdx+1,charset):new String(buff,bIdx,eIdx-bIdx+1);
            attribute.setString(js);
            return attribute;
        }
    }
}
