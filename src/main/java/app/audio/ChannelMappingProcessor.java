package app.audio;

import java.nio.ByteBuffer;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.BaseAudioProcessor;
import androidx.media3.common.util.Assertions;

/**
 * Reorders or selects 16-bit PCM channels frame by frame. Output channel i takes input channel
 * indices[i].
 */
final class ChannelMappingProcessor extends BaseAudioProcessor {

  private int[] indices;
  /**
   * Only this mapping is used by queueInput. A new one from setIndices is copied here on flush, so
   * it never switches mid-stream.
   */
  private int[] activeIndices;

  /**
   * Sets the mapping from input to output channel indices. The new mapping takes effect on the
   * next flush.
   *
   * @param outputChannels The mapping from input to output channel indices, or {@code null} to
   *     leave the input unchanged.
   */
  public void setIndices(int[] outputChannels) {
    indices = outputChannels;
  }

  @Override
  public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat)
      throws AudioProcessor.UnhandledAudioFormatException {
    int[] indices = this.indices;
    if (indices == null) {
      return AudioProcessor.AudioFormat.NOT_SET;
    }
    if (inputAudioFormat.encoding != android.media.AudioFormat.ENCODING_PCM_16BIT) {
      throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
    }
    // Active if the channel count changes or any index differs from its position. An identity
    // mapping returns NOT_SET. For example, {1, 0} on stereo swaps the channels.
    boolean active = inputAudioFormat.channelCount != indices.length;
    for (int i = 0; i < indices.length; i++) {
      int channelIndex = indices[i];
      if (channelIndex >= inputAudioFormat.channelCount) {
        throw new AudioProcessor.UnhandledAudioFormatException(inputAudioFormat);
      }
      active |= channelIndex != i;
    }
    return active
        ? new AudioProcessor.AudioFormat(
            inputAudioFormat.sampleRate, indices.length, android.media.AudioFormat.ENCODING_PCM_16BIT)
        : AudioProcessor.AudioFormat.NOT_SET;
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int[] indices = Assertions.checkNotNull(activeIndices);

    // Prepare output buffer.
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    // Example: 8 bytes of stereo 16-bit input is 2 frames of 4 bytes. With indices {0}, the output
    // is 2 frames of 2 bytes, so 4 bytes.
    int numberOfFrames = (limit - position) / inputAudioFormat.bytesPerFrame;
    int outputSize = numberOfFrames * outputAudioFormat.bytesPerFrame;
    ByteBuffer buffer = replaceOutputBuffer(outputSize);

    // Write indexed samples into the output buffer.
    while (position < limit) {
      for (int channelIndex : indices) {
        // The absolute read takes sample channelIndex of the current frame (2 bytes per sample)
        // and leaves the input position unchanged.
        buffer.putShort(inputBuffer.getShort(position + 2 * channelIndex));
      }
      position += inputAudioFormat.bytesPerFrame;
    }

    // Advance the input buffer.
    inputBuffer.position(limit);
    // Makes the written samples readable from position 0.
    buffer.flip();
  }

  @Override
  protected void onFlush() {
    activeIndices = indices;
  }

  @Override
  protected void onReset() {
    activeIndices = null;
    indices = null;
  }
}
