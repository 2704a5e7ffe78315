/*
 * Static helpers that forward to the platform MediaParser API, covering parser parameters, input
 * reading, input length, parsing steps and the R SDK extension version.
 */
package unnamed;

import android.media.MediaParser;
import android.os.Build;
import android.os.ext.SdkExtensions;

import java.io.IOException;

public abstract class MediaParserCompat {

  /** Enables eager exposure of track types on the given parser instance. */
  public static void enableEagerTrackType(MediaParser parser) {
    parser.setParameter("android.media.mediaparser.eagerlyExposeTrackType", true);
  }

  /** Enables in-band crypto info on the given parser instance. */
  public static void enableInBandCryptoInfo(MediaParser parser) {
    parser.setParameter("android.media.mediaparser.inBandCryptoInfo", true);
  }

  public static int getExtensionVersion() {
    // Returns the installed extension level for the R SDK.
    return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
  }

  public static int readInput(MediaParser.InputReader inputReader, byte[] buffer, int offset,
                              int size) throws IOException {
    return inputReader.read(buffer, offset, size);
  }

  public static long getInputLength(MediaParser.InputReader inputReader) {
    // Returns the reader's length unchanged, including any value the reader uses for unknown.
    return inputReader.getLength();
  }

  public static MediaParser.InputReader toInputReader(Object object) {
    // Throws ClassCastException if the object is not an InputReader.
    return (MediaParser.InputReader) object;
  }

  public static void advanceParser(MediaParser parser, MediaParser.SeekableInputReader inputReader)
          throws IOException {
    parser.advance(inputReader);
  }
}
