/*
 * Reports each APDU exchanged with a card as progress on one file. The listener holds the reader,
 * the file id and the file's expected size. It hands every event, together with itself, to a
 * coroutine launched on the global scope.
 */
package app.passport;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;

import app.runtime.ArgChecks;

import reader.AbstractReader;

import kotlinx.coroutines.GlobalScope;

public final class ApduProgressListener implements APDUListener {
   public final AbstractReader reader;
   public final short fileId;
   public final int totalSize;
   public int progress;

   public ApduProgressListener(AbstractReader reader, short fileId, int totalSize) {
      ArgChecks.requireParameter(reader, "reader");
      this.reader = reader;
      this.fileId = fileId;
      this.totalSize = totalSize;
   }

   @Override
   public final void exchangedAPDU(APDUEvent event) {
      ArgChecks.launch(GlobalScope.INSTANCE, 0, new ApduEventCoroutine(event, this, null), 3);
   }
}
