/*
 * Reads the EF.CardAccess file from a passport service as a suspendable two-argument function, so
 * a coroutine builder can run it in a scope. create makes a fresh instance with the same service,
 * bound to the given completion. invoke chains create and invokeSuspend, and invokeSuspend does
 * the read.
 */
package app.passport;

import org.jmrtd.PassportService;
import org.jmrtd.lds.CardAccessFile;

import app.runtime.ArgChecks;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class CardAccessFileLoader extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PassportService service;

   public CardAccessFileLoader(PassportService service, Continuation completion) {
      super(2, completion);
      this.service = service;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new CardAccessFileLoader(this.service, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CardAccessFileLoader)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         // A failure carried in the resume value is rethrown here, before any card I/O starts.
         ArgChecks.throwOnFailure(result);
         return new CardAccessFile(this.service.getInputStream(PassportService.EF_CARD_ACCESS));
      } catch (Throwable thrown) {
         // Checked exceptions from the card read, such as I/O failures, propagate unwrapped and
         // undeclared instead of being wrapped in a runtime exception.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
