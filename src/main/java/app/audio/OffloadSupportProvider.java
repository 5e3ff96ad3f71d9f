/*
 * Answers the media3 audio sink's question of whether a format can be played through the
 * platform's offloaded audio path, and with which extras. getAudioOffloadSupport first rejects
 * formats it cannot express as a platform AudioFormat. It then hands that AudioFormat and the
 * platform audio attributes to one of two nested helpers, chosen by SDK level. A lazily filled
 * cache records whether the device reports variable-rate offload, and that flag becomes the
 * speed-change capability of any supported result.
 */
package app.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.audio.AudioOffloadSupport;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class OffloadSupportProvider implements DefaultAudioSink.AudioOffloadSupportProvider {

  /**
   * Null until first queried; once set, it holds the cached answer and the AudioManager is not
   * asked again by this instance.
   */
  private Boolean offloadVariableRateSupported;

  private final Context context;

  public OffloadSupportProvider(Context context) {
    this.context = context;
  }

  /**
   * A missing Context or AudioManager is cached as false, so later calls do not retry the lookup.
   */
  private boolean isOffloadVariableRateSupported(Context context) {
    if (offloadVariableRateSupported != null) {
      return offloadVariableRateSupported;
    }
    if (context == null) {
      offloadVariableRateSupported = false;
      return offloadVariableRateSupported;
    }

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager == null) {
      offloadVariableRateSupported = false;
      return offloadVariableRateSupported;
    }

    // getParameters answers in key=value form; only the exact string with value 1 counts as
    // support, so an empty or different reply yields false.
    String parameter = audioManager.getParameters("offloadVariableRateSupported");
    offloadVariableRateSupported = parameter != null && parameter.equals("offloadVariableRateSupported=1");
    return offloadVariableRateSupported;
  }

  @Override
  public AudioOffloadSupport getAudioOffloadSupport(Format format, androidx.media3.common.AudioAttributes audioAttributes) {
    Assertions.checkNotNull(format);
    Assertions.checkNotNull(audioAttributes);

    // Offload queries need API 29 or later, and a sample rate of -1 (unset in media3) cannot build
    // an AudioFormat.
    if (Util.SDK_INT < 29 || format.sampleRate == -1) {
      return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    // This is queried before the format checks below, so the first call reads the device parameter
    // even if the format is then rejected.
    boolean isOffloadVariableRateSupported = isOffloadVariableRateSupported(context);

    String sampleMimeType = Assertions.checkNotNull(format.sampleMimeType);
    int encoding = MimeTypes.getEncoding(sampleMimeType, format.codecs);
    // An encoding of 0 means the MIME type and codecs map to no known encoding; an encoding newer
    // than the running SDK is rejected too.
    if (encoding == 0 || Util.SDK_INT < Util.getApiLevelThatAudioFormatIntroducedAudioEncoding(encoding)) {
      return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }
    int channelMask = Util.getAudioTrackChannelConfig(format.channelCount);
    if (channelMask == 0) {
      // No channel mask for this channel count.
      return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    AudioFormat audioFormat;
    try {
      audioFormat = Util.getAudioFormat(format.sampleRate, channelMask, encoding);
    } catch (IllegalArgumentException e) {
      return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }

    // From API 31 the platform reports a support level that can include gapless; on API 29 and 30
    // it only gives a yes or no answer.
    if (Util.SDK_INT >= 31) {
      return OffloadSupportApi31.getOffloadSupport(
          audioFormat, audioAttributes.getAudioAttributesV21().audioAttributes, isOffloadVariableRateSupported);
    }
    return OffloadSupportApi29.getOffloadSupport(
        audioFormat, audioAttributes.getAudioAttributesV21().audioAttributes, isOffloadVariableRateSupported);
  }

  private abstract static class OffloadSupportApi31 {

    public static AudioOffloadSupport getOffloadSupport(
        AudioFormat format, AudioAttributes attributes, boolean isOffloadParameterSupported) {
      int offloadSupport = AudioManager.getPlaybackOffloadSupport(format, attributes);
      if (offloadSupport == AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED) {
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
      }

      // Gapless is reported only above API 32, so a gapless answer on API 31 or 32 still yields a
      // result without gapless support.
      boolean isGaplessSupported = Util.SDK_INT > 32
          && offloadSupport == AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED;

      return new AudioOffloadSupport.Builder()
          .setIsFormatSupported(true)
          .setIsGaplessSupported(isGaplessSupported)
          .setIsSpeedChangeSupported(isOffloadParameterSupported)
          .build();
    }
  }

  private abstract static class OffloadSupportApi29 {

    public static AudioOffloadSupport getOffloadSupport(
        AudioFormat format, AudioAttributes attributes, boolean isOffloadParameterSupported) {
      if (!AudioManager.isOffloadedPlaybackSupported(format, attributes)) {
        return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
      }

      // Gapless support is not set here, so it keeps the builder's default.
      return new AudioOffloadSupport.Builder()
          .setIsFormatSupported(true)
          .setIsSpeedChangeSupported(isOffloadParameterSupported)
          .build();
    }
  }
}
