package app.png;

import c3.l0_2;
import c3.o0_2;
import c3.r_2;
import c3.s_2;
import c3.t_2;
import c3.u_2;

import j2.c_2;
import j2.o;
import j2.q_2;
import j2.v_2;
import j2.y_2;

import java.io.EOFException;
import java.io.InterruptedIOException;

/**
 * Every extractor call is forwarded to one o0_2 built for a two-byte PNG signature and the
 * "image/png" type. This class holds no state of its own.
 */
public final class PngExtractorAdapter implements s_2 {

  private final o0_2 delegate;

  public PngExtractorAdapter() {
    // 35152 == 0x8950, the first two bytes of the PNG file signature.
    delegate = new o0_2(35152, 2, "image/png");
  }

  @Override
  public boolean c(
      t_2 input)
      throws j2.a_2.a_3, c_2.a_2, o.b_2, q_2, v_2.a_2, y_2.a_2, EOFException,
      InterruptedIOException {
    return delegate.c(input);
  }

  @Override
  public void h(u_2 output) {
    delegate.h(output);
  }

  @Override
  public void b(long position, long timeUs) {
    delegate.b(position, timeUs);
  }

  @Override
  public int g(t_2 input, l0_2 seekPosition)
      throws j2.a_2.a_3, c_2.a_2, o.b_2, q_2, v_2.a_2, y_2.a_2, EOFException,
      InterruptedIOException {
    return delegate.g(input, seekPosition);
  }

  @Override
  public void release() {}

  @Override
  public s_2 d() {
    // Passes this adapter to r_2.a, not the delegate.
    return r_2.a(this);
  }
}
