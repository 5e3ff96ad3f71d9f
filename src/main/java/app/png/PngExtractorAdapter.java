package app.png;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

/**
 * Every extractor call is forwarded to one SingleSampleExtractor built for a two-byte PNG signature and the
 * "image/png" type. This class holds no state of its own.
 */
public final class PngExtractorAdapter implements Extractor {

  private final SingleSampleExtractor delegate;

  public PngExtractorAdapter() {
    // 35152 == 0x8950, the first two bytes of the PNG file signature.
    delegate = new SingleSampleExtractor(35152, 2, "image/png");
  }

  @Override
  public boolean sniff(
      ExtractorInput input)
      throws IOException {
    return delegate.sniff(input);
  }

  @Override
  public void init(ExtractorOutput output) {
    delegate.init(output);
  }

  @Override
  public void seek(long position, long timeUs) {
    delegate.seek(position, timeUs);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException {
    return delegate.read(input, seekPosition);
  }

  @Override
  public void release() {}

  @Override
  public Extractor getUnderlyingImplementation() {
    // Answers with this adapter, not the delegate.
    return Extractor.super.getUnderlyingImplementation();
  }
}
