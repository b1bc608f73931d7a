package app.passport;

import net.sf.scuba.smartcards.CardServiceException;

import org.jmrtd.PassportService;

import continuations.BaseContinuation;

import app.coroutines.Continuation;

/**
 * Holds the state kept for PassportReader.readTagList; finished survives across suspensions.
 */
public final class FileSelectContinuation extends BaseContinuation {
   public Object result;
   public int stateLabel;
   public boolean finished;
   public PassportReader readerState;
   public PassportService passportService;
   public final PassportReader reader;

   public FileSelectContinuation(PassportReader reader, Continuation completion) {
      super(completion);
      this.reader = reader;
   }

   @Override
   public final Object invokeSuspend(Object result) throws CardServiceException {
      this.result = result;
      // The sign bit marks this call as a resumption; readTagList is static and takes the reader
      // explicitly.
      this.stateLabel |= Integer.MIN_VALUE;
      return PassportReader.readTagList(this.reader, null, this);
   }
}
