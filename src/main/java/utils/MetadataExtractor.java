/*
 * Reads the ICY metadata block from the start of a stream URL and splits its StreamTitle into
 * artist and title. getMetadata fetches on first use and caches the parsed map until setStreamUrl
 * clears it or refreshMeta fetches again. isNull marks a URL that could not be parsed, and isError
 * an I/O failure during the fetch.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataExtractor {

    protected String streamUrl;
    private Map<String, String> metadata;
    private boolean isError;
    private boolean isNull;

    /**
     * @param streamUrl les metadonnees se trouvent en debut des flux de diffusion icecast.
     * il s'agit des infos sur le titre en cours de lecture.
     */
    public MetadataExtractor(String streamUrl){
        setStreamUrl(streamUrl);
        isError = false;
        isNull = false;
    }

    /**
     * Splits on ';' and keeps each part shaped key='value' with a letters-only key; for
     * "StreamTitle='A - B';StreamUrl='';" the map holds StreamTitle = "A - B" and StreamUrl = "".
     * Parts that don't match the pattern are skipped.
     */
    public static Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metadata = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern
                .compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find()) {
                metadata.put(m.group(1), m.group(2));
            }
        }
        return metadata;
    }

    /**
     * Requests in-band metadata with the Icy-MetaData header, finds the metadata interval either
     * in the HTTP headers or in header text at the start of the body, then reads past that many
     * audio bytes to one length byte and the metadata block. A malformed URL sets isNull and
     * leaves metadata unchanged; an I/O error sets isError and yields an empty map.
     */
    private void retreiveMetadata() throws IOException{
        String metaString = "";
        URL stream = null;
        try {
            stream = new URL(this.streamUrl);
        } catch (MalformedURLException e1) {
            
            e1.printStackTrace();
        }

        if(stream != null){
            try {
                URLConnection con = stream.openConnection();
                con.setRequestProperty("Icy-MetaData", "1");
                isNull = false;
                Map<String, List<String>> headerFields = con.getHeaderFields();

                InputStream in = con.getInputStream();

                int metaDataOffset = 0;

                if (headerFields.containsKey("icy-metaint")) {
                    // Headers are sent via HTTP
                    metaDataOffset = Integer.parseInt(headerFields.get(
                            "icy-metaint").get(0));
                } else {
                    // Headers are sent within a stream
                    StringBuilder strHeaders = new StringBuilder();
                    char c;
                    while ((c = (char) in.read()) != (char) -1) {
                        if (strHeaders.length() >= 50) {
                            // HTTP headers are too long, it's not a stream
                            break;
                        }
                        strHeaders.append(c);
                        if (strHeaders.length() > 5
                                && (strHeaders.substring((strHeaders.length() - 4),
                                strHeaders.length()).equals("\r\n\r\n"))) {
                            // End of headers
                            break;
                        }
                    }

                    // Match headers to get metadata offset within a stream
                    Pattern p = Pattern
                            .compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                    Matcher m = p.matcher(strHeaders.toString());
                    if (m.find()) {
                        // When no interval is found the offset stays 0, so the first byte read
                        // below is taken as the length byte.
                        metaDataOffset = Integer.parseInt(m.group(2));
                    }
                }

                // Read metadata
                int b;
                // count is the 1-based position of the byte just read. With an interval of 16000,
                // byte 16001 holds the length L and the block is bytes 16002 to 16001 + 16 × L;
                // for L = 2 that is 32 bytes, and the loop stops after storing byte 16033.
                int count = 0;
                int metaDataLength = 4080; // 4080 is the max length
                boolean inData = false;
                byte[] metaData = new byte[4080];
                int metaDataSize = 0;
                // Stream position should be either at the beginning or right after headers
                while ((b = in.read()) != -1) {
                    count++;

                    // Length of the metadata
                    if (count == metaDataOffset + 1) {
                        metaDataLength = b * 16;
                    }

                    inData = count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength);
                    if (inData) {
                        // Zero bytes pad the block to a multiple of 16 and are dropped.
                        if (b != 0) {
                            metaData[metaDataSize] = (byte) b;
                            metaDataSize++;
                        }
                    }
                    if (count > (metaDataOffset + metaDataLength)) {
                        break;
                    }

                }

                // Set the data
                metaString = new String(metaData, 0, metaDataSize, "UTF-8");

                // Close
                in.close();
            } catch (IOException e) {
                isError = true;
                e.printStackTrace();
            }


            metadata = parseMetadata(metaString);
        } else{
            isNull = true;
        }
    }

    /**
     * Returns the text before the first '-', keeping any trailing space: "A - B" gives "A ". A
     * title without '-' throws inside the try and leaves the empty string.
     */
    public String getArtist() throws IOException{
        String artiste = "";
        if (!isNull) {
            Map<String, String> md = getMetadata();
            if (md.containsKey("StreamTitle")) {
                try{
                    String streamTitle = md.get("StreamTitle");
                    artiste = streamTitle.substring(0, streamTitle.indexOf("-"));
                }catch (Throwable t) {
                    
                }
            }
        }
        return artiste;
    }

    /**
     * Fetches over the network on the first call unless the URL was already found malformed; later
     * calls return the cached map.
     */
    public Map<String, String> getMetadata() throws IOException{
        if(this.metadata == null && !isNull){
            refreshMeta();
        }
        return this.metadata;
    }

    public String getStreamUrl(){
        return streamUrl;
    }

    /**
     * Returns the text after the first '-', keeping any leading space: "A - B" gives " B". A title
     * without '-' is returned whole, since indexOf gives -1 and substring starts at 0.
     */
    public String getTitle() throws IOException{
        String title = "";
        if (!isNull) {
            Map<String, String> md = getMetadata();
            if (md.containsKey("StreamTitle")) {
                try{
                    title = md.get("StreamTitle");
                    title = title.substring(title.indexOf("-")+1);
                }catch (Throwable t) {
                    
                }
            }
        }
        return title;
    }

    public boolean isError(){
        return this.isError;
    }

    public void refreshMeta() throws IOException{
        retreiveMetadata();
    }
    
    /**
     * Clears the cached map and both flags, so the next getMetadata fetches from the new URL.
     */
    public void setStreamUrl(String streamUrl){
        this.metadata = null;
        this.streamUrl = streamUrl;
        this.isError = false;
        this.isNull = false;
    }
}
