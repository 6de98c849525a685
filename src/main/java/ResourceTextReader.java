import java.io.IOException;
import java.io.InputStream;

/**
 * 读取资源文件中的文本
 */
public class ResourceTextReader {
    /**
     * 读取整个资源文件的文本，失败时返回 null
     */
    public synchronized String readResourceText(String resourcePath) {
        // A single read into a 3500-byte buffer, so only what that one read returns is decoded.
        // Only IOException is caught, so a missing resource or an empty stream ends in a runtime
        // exception, not null.
        System.out.println("?????" + resourcePath);
        String content = null;
        try {
            int length = 3500;
            byte[] buffer = new byte[length];
            InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
            int bytesRead = inputStream.read(buffer);
            System.out.println("len = " + bytesRead);
            content = new String(buffer, 0, bytesRead, "UTF-8");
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
            int maxLength = 3500;
            byte[] readBuffer = new byte[maxLength];
            InputStream inputStream = this.getClass().getResourceAsStream(resourcePath);
            int bytesRead = inputStream.read(readBuffer);
            System.out.println("len = " + bytesRead);
            result = new String(readBuffer, 0, bytesRead, "UTF-8");
            // If targetFieldNumber is past the last $, the loop ends and the text after the last $
            // is returned, minus its final character.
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
        // For "ab$cd$" and field 1: segmentStart is 3 and segmentLength is 2, so substring(3, 4)
        // gives "c".
        return result.substring(segmentStart, segmentStart + segmentLength - 1);
    }

    /**
     * fields must have a slot for every field the resource yields, or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized void readDollarFields(String[] fields, String filePath) {
        System.out.println("?????" + filePath);
        try {
            StringBuffer sb = new StringBuffer();
            int maxLength = 3500;
            byte[] buffer = new byte[maxLength];
            int length = 0;
            InputStream inputStream = this.getClass().getResourceAsStream(filePath);
            length = inputStream.read(buffer);
            System.out.println("len = " + length);
            String allstr = new String(buffer, 0, length, "UTF-8");
            int readIndex = 0;
            int tempStart = 0;
            int tempLen = 0;
            for (int i = 0; i < allstr.length(); i++) {
                if (i == tempStart) {
                    sb.setLength(0);
                    if (sb.append(allstr.substring(tempStart, tempStart + 1)).toString().equals("#")) {
                        tempLen++;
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
            int maxLength = 3500;
            byte[] buffer = new byte[maxLength];
            int length = 0;
            InputStream inputStream = this.getClass().getResourceAsStream(filePath);
            length = inputStream.read(buffer);
            System.out.println("len = " + length);
            String allstr = new String(buffer, 0, length, "UTF-8");
            int readIndex = 0;
            int tempStart = 0;
            int tempLen = 0;
            // Every $ closes a field, and the next field starts just after it.
            for (int i = 0; i < allstr.length(); i++) {
                // Reaching the second-to-last character stores the pending text and stops, so the
                // last two characters are never part of a field.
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
