/*
 * Holds the saved state of a suspended PACE authentication in PassportReader.doPace. The key spec,
 * PACE info, reader and passport service stay in fields between suspensions. invokeSuspend
 * re-enters doPace with this object so that it continues from where it paused.
 */
package app.passport;

import java.security.GeneralSecurityException;

import org.jmrtd.PACEKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.PACEInfo;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class PaceAuthContinuation extends ContinuationImpl {
   public Object result;
   public int stateLabel;
   public PACEKeySpec keySpec;
   public PassportReader readerState;
   public PACEInfo paceInfo;
   public PassportService passportService;
   public final PassportReader reader;

   public PaceAuthContinuation(PassportReader reader, Continuation completion) {
      super(completion);
      this.reader = reader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the top bit tells doPace that this is a resumption and not a first call.
      this.stateLabel |= Integer.MIN_VALUE;
      return this.reader.doPace(null, this);
   }
}
