/*
 * Holds shared singleton instances and helpers that implement several small callback interfaces.
 * decodeLoop repeatedly passes buffered data to the emitter's current handler until it is consumed
 * or no handler is left. feedBytes copies a byte array into a buffer object and starts a writer on
 * it. ensureContext folds a context and adds a dispatcher when none is present. The interface
 * methods mostly delegate or return their input unchanged.
 */
package app.launch;

import b9.m_2;

import ch.f_2;
import ch.g_2;

import com.google.firebase.iid.Registrar;

import d2.b0_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import m2.h_2;

import m6.s7_2;
import m6.v7_2;

import m9.o_2;
import m9.p_2;
import m9.r_2;
import m9.z_2;

import p2.w_2;

import q6.k2_2;
import q6.q;

import sh.g0_2;
import sh.i0_2;
import sh.i1_2;
import sh.j1_2;
import sh.u_2;
import sh.v;

import v6.i_2;

import wa.t_2;

public class MiscHelper implements b3.d_2, t8.d_2, b0_2, k2_2, v6.d_2, oj.d_2 {
  /**
   * The four instances share no state; each is simply a separate object of this class.
   */
  public static final MiscHelper instanceH = new MiscHelper();

  public static final MiscHelper instanceI = new MiscHelper();

  public static final MiscHelper instanceL = new MiscHelper();

  public static final MiscHelper instanceJ = new MiscHelper();

  public static final int[] recyclerViewAttrs = {android.R.attr.orientation, android.R.attr.clipToPadding,
      android.R.attr.descendantFocusability, com.karumi.dexter.R.attr.fastScrollEnabled,
      com.karumi.dexter.R.attr.fastScrollHorizontalThumbDrawable,
      com.karumi.dexter.R.attr.fastScrollHorizontalTrackDrawable,
      com.karumi.dexter.R.attr.fastScrollVerticalThumbDrawable,
      com.karumi.dexter.R.attr.fastScrollVerticalTrackDrawable, com.karumi.dexter.R.attr.layoutManager,
      com.karumi.dexter.R.attr.reverseLayout, com.karumi.dexter.R.attr.spanCount,
      com.karumi.dexter.R.attr.stackFromEnd};

  // Hands the buffered data to the emitter's handler until it is consumed or no handler remains.
  public static void decodeLoop(final p_2 emitter, final o_2 data) {
    // Declared outside the loop so the diagnostics after the loop can print the last handler seen.
    n9.c_2 handler = null;

    while (!emitter.i()) {
      handler = emitter.k();

      if (handler == null) {
        break;
      }

      // Snapshot of the remaining count, taken before the handler runs, so progress can be
      // detected afterwards.
      int remaining = data.c;

      if (remaining <= 0) {
        break;
      }

      handler.e(emitter, data);

      // If the count is unchanged, the same handler is still installed, and the emitter is still
      // open, then another pass would spin forever, so the data is cleared and the loop aborts
      // with an exception.
      if (remaining == data.c && handler == emitter.k() && !emitter.i()) {
        System.out.println("handler: " + handler);
        data.k();
        throw new RuntimeException("mDataHandler failed to consume data, yet remains the mDataHandler.");
      }
    }

    // Leftover data on an open emitter is logged and then cleared through data.k().
    if (data.c != 0 && !emitter.i()) {
      System.out.println("handler: " + handler);
      System.out.println("emitter: " + emitter);
      data.k();
    }
  }

  public static final f_2 ensureContext(f_2 context) {
    Object original = context;
    f_2 empty = g_2.h;
    Boolean initial = Boolean.FALSE;
    v foldOperation = v.h;
    boolean initialValue = initial;
    // The fold starts from false; only when it yields true is the context rebuilt by folding again
    // from the empty context with u_2.h.
    boolean folded = (Boolean) context.fold(initial, foldOperation);

    if (initialValue || folded) {
      context = (f_2) (folded ? context.fold(empty, u_2.h) : original);
      empty.plus(context);
    }

    xh.c_2 dispatcher = i0_2.a;

    // The dispatcher is added only when the context is not that dispatcher itself and lacks an
    // entry under ch.e_2.a_2.h.
    return context != dispatcher && context.get(ch.e_2.a_2.h) == null ? context.plus(dispatcher) : context;
  }

  public static final i1_2 findJobParent(
      final ch.d_2 continuation, final f_2 context) {
    // Returns null early unless the continuation is an eh.d_2 and the context holds an entry under
    // j1_2.h.
    if (!(continuation instanceof eh.d_2)) {
      return null;
    }

    boolean hasMarker;

    if (context.get(j1_2.h) != null) {
      hasMarker = true;
    } else {
      hasMarker = false;
    }

    if (!hasMarker) {
      return null;
    }

    eh.d_2 frame = (eh.d_2) continuation;
    i1_2 found;

    while (true) {
      if (!(frame instanceof g0_2)) {
        frame = frame.b();

        if (frame != null) {
          if (frame instanceof i1_2) {
            found = (i1_2) frame;
            break;
          }

          continue;
        }
      }

      found = null;
      break;
    }

    if (found != null) {
      throw null;
    }

    return found;
  }

  public static void feedBytes(final r_2 server, final byte[] bytes, final n9.a_2 completion) {
    // flip() sets the limit to the written length and the position to zero, so the bytes can be
    // read from the start.
    ByteBuffer buffer = o_2.g(bytes.length);
    buffer.put(bytes);
    ((Buffer) buffer).flip();
    o_2 data = new o_2();
    data.a(buffer);
    // The writer is registered with the server through e() before a() is called on it.
    z_2 writer = new z_2(server, data, completion);
    server.e(writer);
    writer.a();
  }

  @Override
  public Object a() {
    List values = q.a;
    return (int) ((v7_2) s7_2.i.a()).s();
  }

  @Override
  public void c(final i_2 task) {
    // Only when task.m() is true is the token read from the task's result and passed on to
    // wa.p_2.c.
    if (task.m()) {
      String token = ((m_2) task.i()).a();
      wa.p_2.c(new t_2(token));
    }
  }

  @Override
  public Object d(final e2.c_2 reader, final float scale) {
    // A token of 1 makes the two numbers be read between reader.a() and reader.m(); any extra
    // values are skipped by the h0() loop.
    int token = reader.V();
    int isArray;

    if (token == 1) {
      isArray = 1;
    } else {
      isArray = 0;
    }

    if (isArray != 0) {
      reader.a();
    }

    float x = (float) reader.O();
    float y = (float) reader.O();

    while (reader.C()) {
      reader.h0();
    }

    if (isArray != 0) {
      reader.m();
    }

    float percent = 100.0F;
    // Values are treated as percentages of scale; for example, 50 and 20 with scale 2 give 1.0 and
    // 0.4.
    return new g2.d_2(x / percent * scale, y / percent * scale);
  }

  @Override
  public Object g(final Object value) {
    Throwable error = (Throwable) value;
    xj.i_2.e.c().getClass();
    return error;
  }

  @Override
  public w_2 b(final w_2 resource, final h_2 options) {
    // Returns the resource as is; the options are not used.
    return resource;
  }

  @Override
  public Object e(t8.q container) {
    return Registrar._lambda$getComponents$0$Registrar(container);
  }
}
