/*
 * Decodes an ICY stream metadata block into an IcyInfo carrying the raw bytes plus any stream
 * title and URL. The payload is read as UTF-8, with a Latin-1 fallback, and then scanned for
 * key='value'; pairs.
 */
package app.metadata2;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import com.google.common.base.Ascii;
import com.google.common.base.Charsets;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends SimpleMetadataDecoder {

  /**
   * The non-greedy groups end each value at the first quote followed by a semicolon, and DOTALL
   * lets values span line breaks. For StreamTitle='A';StreamUrl='b'; the matches are (StreamTitle,
   * A) and then (StreamUrl, b).
   */
  private static final Pattern streamInfoPattern = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

  private final CharsetDecoder utf8Decoder;
  private final CharsetDecoder latin1Decoder;

  public IcyMetadataDecoder() {
    utf8Decoder = Charsets.UTF_8.newDecoder();
    latin1Decoder = Charsets.ISO_8859_1.newDecoder();
  }

  private String decodeString(ByteBuffer byteBuffer) {
    try {
      return utf8Decoder.decode(byteBuffer).toString();
    } catch (CharacterCodingException e) {
      // Fall back to Latin-1 below.
    } finally {
      // Resets the decoder for reuse and rewinds the buffer, so the next decode attempt and the
      // raw copy in decode both start at position 0.
      utf8Decoder.reset();
      byteBuffer.rewind();
    }
    try {
      return latin1Decoder.decode(byteBuffer).toString();
    } catch (CharacterCodingException e) {
      return null;
    } finally {
      latin1Decoder.reset();
      byteBuffer.rewind();
    }
  }

  @Override
  protected Metadata decode(MetadataInputBuffer input, ByteBuffer buffer) {
    String data = decodeString(buffer);
    // Copies every byte up to the limit, which relies on decodeString having rewound the buffer.
    byte[] rawData = new byte[buffer.limit()];
    buffer.get(rawData);
    if (data == null) {
      return new Metadata(new IcyInfo(rawData, null, null));
    }

    String title = null;
    String url = null;

    Matcher matcher = streamInfoPattern.matcher(data);
    int lastEndIndex = 0;
    while (matcher.find(lastEndIndex)) {
      String value = matcher.group(1);
      String text = matcher.group(2);
      if (value != null) {
        // Keys match case-insensitively; a repeated key overwrites the earlier value, and any
        // other key is ignored.
        switch (Ascii.toLowerCase(value)) {
          case "streamtitle":
            title = text;
            break;
          case "streamurl":
            url = text;
            break;
          default:
            break;
        }
      }
      lastEndIndex = matcher.end();
    }

    return new Metadata(new IcyInfo(rawData, title, url));
  }
}
