/*
 * Loads a classpath resource as UTF-8 text and splits it on $ separators. Every public method
 * first calls readAll, which opens the resource relative to this class, drains it through
 * readFully and decodes it. The splitting methods then scan the string one character at a time,
 * tracking the start and length of the current segment. The public methods are synchronized on the
 * instance, so calls on one reader run one at a time, and each logs the requested path to standard
 * output first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取资源文件中的文本
 */
public class ResourceTextReader {
    /**
     * The whole resource as UTF-8 text, read until its end and then closed; null if there is no
     * such resource.
     */
    private String readAll(String resourcePath) throws IOException {
        InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
        if (inputStream == null) {
            return null;
        }
        byte[] text = readFully(inputStream);
        System.out.println("len = " + text.length);
        return new String(text, "UTF-8");
    }

    /**
     * Every byte of the stream, read until its end; the stream is then closed.
     */
    static byte[] readFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer only sets the chunk size; each chunk is copied into out, so a resource of any
        // length is collected. read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[3500];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) > 0) {
            out.write(buffer, 0, bytesRead);
        }
        inputStream.close();
        return out.toByteArray();
    }

    /**
     * 读取整个资源文件的文本，失败时返回 null
     */
    public synchronized String readResourceText(String resourcePath) {
        System.out.println("?????" + resourcePath);
        String content = null;
        try {
            // UnsupportedEncodingException is an IOException, so a read failure and a bad encoding
            // name both end up in the catch below and return null.
            content = readAll(resourcePath);
        } catch (IOException e) {
            System.out.println("loed error");
            content = null;
        }
        return content;
    }

    /**
     * 返回以 $ 分隔的第 targetFieldNumber 段文本，读取失败时返回 null
     */
    public synchronized String readDelimitedField(String resourcePath, int targetFieldNumber) {
        System.out.println("?????" + resourcePath);
        String result = "";
        int currentFieldNumber = 0;
        int segmentStart = 0;
        int segmentLength = 0;
        try {
            result = readAll(resourcePath);
            // Counts $ separators starting from field 0 and stops at the $ that closes the target
            // field, leaving segmentStart and segmentLength on that field. Example: for a$bc$d and
            // target 1, the first $ moves to field 1 with start 2, b and c raise the length to 2,
            // the second $ breaks, and substring(2, 3) returns b, the field without its last
            // character.
            for (int i = 0; i < result.length(); i++) {
                String currentChar = result.substring(i, i + 1);
                if (currentChar.equals("$")) {
                    if (currentFieldNumber == targetFieldNumber) {
                        break;
                    }
                    currentFieldNumber++;
                    segmentStart = i + 1;
                    segmentLength = 0;
                } else {
                    segmentLength++;
                }
            }
        } catch (IOException e) {
            System.out.println("loed error");
            return null;
        }
        // When the target field has no closing $, the loop runs to the end and the last field
        // scanned is used, again one character short.
        return result.substring(segmentStart, segmentStart + segmentLength - 1);
    }

    /**
     * Stores the $-terminated segments of the resource in fields, in order, and skips any segment
     * whose first character is #. It then prints every entry of fields. fields needs room for each
     * stored segment. Text after the last $ is not stored.
     */
    public synchronized void readDollarFields(String[] fields, String filePath) {
        System.out.println("?????" + filePath);
        try {
            StringBuffer sb = new StringBuffer();
            String allstr = readAll(filePath);
            int readIndex = 0;
            int tempStart = 0;
            int tempLen = 0;
            for (int i = 0; i < allstr.length(); i++) {
                // i equals tempStart only at the first character of a segment, which is where the
                // # check is made.
                if (i == tempStart) {
                    sb.setLength(0);
                    if (sb.append(allstr.substring(tempStart, tempStart + 1)).toString().equals("#")) {
                        tempLen++;
                        // Skips a # segment up to and including its closing $. tempLen ends as
                        // that segment's length, so tempStart lands on the next segment's first
                        // character, which the loop's i++ reaches next. Example: #x$ at 0 gives
                        // tempLen 3 and tempStart 3.
                        while (!allstr.substring(i, i + 1).equals("$")) {
                            i++;
                            tempLen++;
                        }
                        tempStart = tempStart + tempLen;
                        tempLen = 0;
                    } else {
                        tempLen++;
                    }
                } else {
                    tempLen++;
                    if (allstr.substring(i, i + 1).equals("$")) {
                        // tempLen counts the $ too, so subtracting 2 drops both the $ and the
                        // character before it. Example: abc$ starting at 0 gives tempLen 4 and
                        // stores ab.
                        fields[readIndex] = allstr.substring(tempStart, tempStart + tempLen - 2);
                        tempStart = tempStart + tempLen;
                        tempLen = 0;
                        readIndex++;
                    }
                }
            }
            sb.setLength(0);
            sb = null;
            System.gc();
            for (int i = 0; i < fields.length; i++) {
                System.out.println(fields[i]);
            }
        } catch (IOException e) {
            System.out.println("loed error");
            return;
        }
    }

    /**
     * 按 $ 切分资源文本，依次存入 fields
     */
    public synchronized void readFieldsLenient(String[] fields, String filePath, boolean lenient) {
        System.out.println("?????" + filePath);
        try {
            StringBuffer sb = new StringBuffer();
            String allstr = readAll(filePath);
            int readIndex = 0;
            int tempStart = 0;
            int tempLen = 0;
            for (int i = 0; i < allstr.length(); i++) {
                // Each $ stores the text since tempStart and moves tempStart past the $. At the
                // second-to-last character, a non-empty open segment is stored without that
                // character and the scan stops. Example: ab$cde stores ab, then stores c at i 4.
                if (i == allstr.length() - 2 && tempLen != 0) {
                    fields[readIndex] = allstr.substring(tempStart, tempStart + tempLen);
                    break;
                } else if (allstr.substring(i, i + 1).compareTo("$") != 0) {
                    tempLen++;
                } else {
                    fields[readIndex] = allstr.substring(tempStart, tempStart + tempLen);
                    readIndex++;
                    tempStart = tempStart + tempLen + 1;
                    tempLen = 0;
                }
            }
            sb.setLength(0);
            sb = null;
            System.gc();
            for (int i = 0; i < fields.length; i++) {
                System.out.println(fields[i]);
            }
        } catch (IOException e) {
            System.out.println("loed error");
            return;
        }
    }
}
