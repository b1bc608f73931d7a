/*
 * Saves the state of PassportReader.retryPace between suspensions, including a start time, the
 * reader and the passport service. invokeSuspend records the resume value, flags a resumption and
 * re-enters retryPace with this object.
 */
package app.passport;

import org.jmrtd.PassportService;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class RetryPaceContinuation extends ContinuationImpl {
   public Object result;
   public int stateLabel;
   public long startTime;
   public PassportReader readerState;
   public PassportService passportService;
   public final PassportReader reader;

   public RetryPaceContinuation(PassportReader reader, Continuation completion) {
      super(completion);
      this.reader = reader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.stateLabel |= Integer.MIN_VALUE;
      return this.reader.retryPace(null, this);
   }
}
