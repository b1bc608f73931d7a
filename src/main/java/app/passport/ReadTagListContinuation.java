/*
 * Keeps the state of PassportReader.readTagList across suspensions: the finished flag, the reader
 * and the passport service stay in fields while the coroutine waits. invokeSuspend stores the
 * resume value and calls readTagList again with this object, so the method picks up where it
 * paused.
 */
package app.passport;

import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PassportService;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class ReadTagListContinuation extends ContinuationImpl {
   public Object result;
   public int stateLabel;
   public boolean finished;
   public PassportReader readerState;
   public PassportService passportService;
   public final PassportReader reader;

   public ReadTagListContinuation(PassportReader reader, Continuation completion) {
      super(completion);
      this.reader = reader;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks this call as a resumption.
      this.stateLabel |= Integer.MIN_VALUE;
      return this.reader.readTagList(null, this);
   }
}
