/*
 * Turns strings into GZIP-compressed, Base64-serialized text and back. compress gzips the UTF-8
 * bytes and passes the byte array to SerializationUtils for Base64. uncompress reverses those
 * steps in the opposite order, so it expects output of compress as its input. Both return input
 * that SWCStringUtils.isEmpty accepts unchanged, and both return null after a caught IOException.
 */
package kd.swc.hsbp.business.encrypt.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CompressUtils {
    private static final Log log = LogFactory.getLog(CompressUtils.class);
    /**
     * 压缩字符串
     */
    public static String compress(String compressData){
        if(SWCStringUtils.isEmpty(compressData)){
            return compressData;
        }
        ByteArrayOutputStream outputStream = null;
        GZIPOutputStream gzipOut = null;
        try{
            outputStream = new ByteArrayOutputStream();
            gzipOut = new GZIPOutputStream(outputStream);
            gzipOut.write(compressData.getBytes(StandardCharsets.UTF_8));
            // Closing the GZIP stream here writes its remaining data and trailer into
            // outputStream; reading the bytes before this close would give an incomplete stream.
            // The second close in finally then has nothing left to write.
            gzipOut.close();
            return SerializationUtils.serializeToBase64(outputStream.toByteArray());
        }catch (IOException ex){
            log.info("compress error : {}",ex.getMessage());
        }finally {
            try{
                if(outputStream != null){
                    outputStream.close();
                }
                if(gzipOut != null){
                    gzipOut.close();
                }
            }catch (IOException ex){
                log.info("compress close error : {}",ex.getMessage());
            }

        }
        // Reached only after an IOException was caught and logged.
        return null;

    }

    /**
     * 解压字符串
     */
    public static String uncompress(String unCompressData){
        if(SWCStringUtils.isEmpty(unCompressData)){
            return unCompressData;
        }
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream ungZip = null;
        try{
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream((byte[]) SerializationUtils.deSerializeFromBase64(unCompressData));
            ungZip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int number;
            // read returns -1 at the end of the GZIP data, which ends the loop. Each pass copies
            // at most 1024 bytes, so a 2500-byte payload needs at least three reads.
            while ((number = ungZip.read(buffer)) >= 0) {
                out.write(buffer, 0, number);
            }
            // The bytes are collected first and decoded once as UTF-8, so a multi-byte character
            // split across buffer edges stays intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }catch (IOException ex){
            log.info("uncompress error : {}",ex.getMessage());
        }finally {
            try{
                if(out != null){
                    out.close();
                }
                if(in != null){
                    in.close();
                }
                if(ungZip != null){
                    ungZip.close();
                }
            }catch (IOException ex){
                log.info("uncompress close error : {}",ex.getMessage());
            }

        }
        return null;
    }
}
